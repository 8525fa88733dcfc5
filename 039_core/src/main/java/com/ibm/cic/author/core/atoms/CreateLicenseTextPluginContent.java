/*
 * Builds a plugin that carries a license text file bound to an offering, and writes its files
 * under a root folder. The constructor only stores the inputs. execute sets up a plugin from the
 * factory, adds a license text extension tied to that plugin, and fills a plugin.xml document from
 * it. It then writes that document, the manifest and the plugin properties to the root. A
 * TransformerException while writing the XML is wrapped in an error CoreException, and the
 * manifest and properties are not written in that case.
 */
package com.ibm.cic.author.core.atoms;

import com.ibm.cic.author.core.model.plugin.AuthorPluginFactory;
import com.ibm.cic.author.core.model.plugin.IAuthorPlugin;
import com.ibm.cic.author.core.model.plugin.ICICLicenseTextFileExtension;

import java.io.File;

import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;
import org.w3c.dom.Document;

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

	
	public CreateLicenseTextPluginContent(File root, String pluginId, Version ver, String pluginName, String vendor, String offerId, VersionRange offerTolerance, String offerName, String licPath) {
				fPluginId = pluginId;
				fPluginVer = ver;
				fOfferingId = offerId;
				fOfferingTol = offerTolerance;
				fLicPath = licPath;
				fVendor = vendor;
				fOffName = offerName;
				fPluginName = pluginName;
				fRoot = root;
	}
	
	public void execute() throws CoreException  {
		//create plugin
		AuthorPluginFactory creator = new AuthorPluginFactory();
		IAuthorPlugin plugin = creator.createPlugin();
		plugin.setVendor(fVendor);
		plugin.setId(fPluginId);
		// fPluginVer must not be null, since toString is called on it here.
		plugin.setVersion(fPluginVer.toString());
		plugin.setName(fPluginName);
		// The offering name is stored as a plugin property so the binding below can refer to it
		// through the "%offering.Name" key instead of the literal name.
		plugin.addPluginPropertyValue("offering.Name", fOffName); //$NON-NLS-1$
		plugin.addDependency("com.ibm.cic.common.core"); //$NON-NLS-1$
		
		//add license text extension
		ICICLicenseTextFileExtension licTxtExt = creator.createLicenseTextExtension(plugin);
		// The license file name comes from the plugin id, so id "a.b" gives "a.b.license". The
		// same string is passed again on the next line, and both must stay equal.
		licTxtExt.setLicenseFileInfo(fLicPath, fPluginId + ".license"); //$NON-NLS-1$
		licTxtExt.setOfferingBindingInfo(fPluginId + ".license", fOfferingId, "%offering.Name", fOfferingTol); //$NON-NLS-1$ //$NON-NLS-2$
		 
		//write content
		Document doc = creator.createPluginXMLDocument();
		// The document is filled from the plugin before it is written, so this call must come
		// before writePluginXML.
		plugin.toElement(doc);
		try {
			creator.writePluginXML(doc, fRoot);
		} catch (TransformerException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.author.core", 0, "Error writing plugin.xml", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		plugin.writeManifest(fRoot);
		plugin.writePluginProperties(fRoot);
	} 
}
