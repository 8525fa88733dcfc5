/*
 * Builds an in-memory plugin model that binds a license text file to an offering, then writes its
 * plugin.xml, manifest and plugin properties into the root folder. The constructor only stores
 * values and execute does all the work: it sets the plugin identity, adds a license text extension
 * keyed by the plugin id plus ".license", and passes the model to the factory and plugin writers.
 */
package com.ibm.cic.dev.core.atoms;

import com.ibm.cic.dev.core.model.plugin.AuthorPluginFactory;
import com.ibm.cic.dev.core.model.plugin.IAuthorPlugin;
import com.ibm.cic.dev.core.model.plugin.ICICLicenseTextFileExtension;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;
import org.w3c.dom.Document;

/**
 * Fills the target plugin with plugin.xml, the manifest and the plugin
 * properties for a license text plugin.
 */
public class CreateLicenseTextPluginContent {
	private String fPluginId;
	private Version fPluginVer;
	private String fPluginName;
	private String fOfferingId;
	private VersionRange fOfferingTol;
	private String fLicPath;
	private String fVendor;
	private String fOffName;
	private File fRoot;

	public CreateLicenseTextPluginContent(File root, String pluginId,
			Version ver, String pluginName, String vendor, String offerId,
			VersionRange offerTolerance, String offerName, String licPath) {
		this.fPluginId = pluginId;
		this.fPluginVer = ver;
		this.fOfferingId = offerId;
		this.fOfferingTol = offerTolerance;
		this.fLicPath = licPath;
		this.fVendor = vendor;
		this.fOffName = offerName;
		this.fPluginName = pluginName;
		this.fRoot = root;
	}

	/**
	 * Replaces every backslash with a forward slash and leaves other characters unchanged, so
	 * "lic\en.txt" becomes "lic/en.txt". A null path throws NullPointerException.
	 */
	private String pathToNix(String path) {
		// use forward slashes in the license path
		return path.replace('\\', '/');
	}

	public void execute() throws CoreException {
		AuthorPluginFactory factory = new AuthorPluginFactory();
		IAuthorPlugin plugin = factory.createPlugin();

		// plugin properties
		plugin.setVendor(fVendor);
		plugin.setId(fPluginId);
		plugin.setVersion(fPluginVer.toString());
		plugin.setName(fPluginName);
		// The offering binding below refers to this key as "%offering.Name". The offering name is
		// therefore looked up from the plugin properties rather than written literally into
		// plugin.xml.
		plugin.addPluginPropertyValue("offering.Name", fOffName);//$NON-NLS-1$
		plugin.addDependency("com.ibm.cic.common.core");//$NON-NLS-1$
		// extension contents
		ICICLicenseTextFileExtension ext = factory
				.createLicenseTextExtension(plugin);
		// The license id is the plugin id plus ".license", so plugin "a.b" gives "a.b.license".
		// The offering binding on the next statement builds the same id again.
		ext
				.setLicenseFileInfo(
						pathToNix(fLicPath),
						new StringBuilder().append(fPluginId).append(".license").toString());//$NON-NLS-1$
		ext.setOfferingBindingInfo(new StringBuilder().append(fPluginId)
				.append(".license").toString(), fOfferingId, "%offering.Name", fOfferingTol);//$NON-NLS-1$//$NON-NLS-2$

		// Output file on disk(s)
		Document doc = factory.createPluginXMLDocument();
		// The model must be written into the document before the document is saved. All three
		// writes target the same root folder.
		plugin.toElement(doc);
		factory.writePluginXML(doc, fRoot);
		plugin.writeManifest(fRoot);
		plugin.writePluginProperties(fRoot);
	}
}
