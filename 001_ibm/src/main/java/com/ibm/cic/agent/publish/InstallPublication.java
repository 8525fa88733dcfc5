/*
 * Writes the install registry as an XML file named installed.xml in the registry file's parent
 * directory, and places a localized XSL stylesheet beside it. publish gets the target from
 * getPublicationLocation, which also calls ensureXSL, so the stylesheet is refreshed each time a
 * location is resolved. The nested XML class then builds the document through the write callback.
 * Each profile registry becomes a location element holding offering packages, with nested feature
 * and fix packages, and the agent profile's registry is emitted last.
 */
package com.ibm.cic.agent.publish;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.InstallRegistry.ProfileInstallRegistry;
import com.ibm.cic.agent.internal.core.ProfileRegistry;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helper class to publish the Install Registry to XML.
 * 
 */
public class InstallPublication {
	private static final Logger log = Logger.getLogger(InstallPublication.class);
	private InstallRegistry installRegistry;
	private ProfileRegistry profileRegistry;

	public InstallPublication(InstallRegistry registry, ProfileRegistry profileRegistry) {
		this.installRegistry = registry;
		this.profileRegistry = profileRegistry;
	}

	public void publish() throws IOException {
		File xmlFile = getPublicationLocation(installRegistry);
		// The anonymous override receives the output stream, and the trailing write() call starts
		// the update; all XML is produced inside the callback.
		new FileUtil.SafeUpdate(xmlFile) {
			public void write(FileOutputStream fos) throws IOException {
				final XMLWriter writer = new XMLWriter(fos, XML.getProcessingInstructions());
				XML.write(installRegistry, profileRegistry, writer);
				writer.flush();
				// flush must come first, so the writer's buffered text reaches the stream before
				// sync forces the file's bytes to the device.
				fos.getFD().sync();
				writer.close();
			}
		}.write();
	}

	/**
	 * Has a side effect: each call rewrites the stylesheet in the target directory. For example, a
	 * registry location of /a/b/reg yields /a/b/installed.xml and /a/b/installed.xsl.
	 */
	public static File getPublicationLocation(InstallRegistry registry) {
		File registryLocation = registry.getLocation();
		File dir = registryLocation.getParentFile();
		ensureXSL(dir, InstallPublicationXML.PI.STYLESHEET_TARGET);
		return new File(dir, "installed.xml"); //$NON-NLS-1$
	}

	/**
	 * Failures to find, read or write the stylesheet are only logged and the method returns, so
	 * publishing still proceeds without a stylesheet.
	 */
	public static void ensureXSL(File dir, String fileName) {
		File dstFile = new File(dir, fileName);
		dstFile.exists();
		ClassLoader cl = InstallPublication.class.getClassLoader();
		// The package name has its dots turned into slashes and the file name is appended; package
		// a.b.c with installed.xsl gives a/b/c/installed.xsl.
		String resourceName = new StringBuffer(InstallPublication.class.getPackage().getName().replace('.', '/')).append('/').append(fileName).toString();
		// A null class loader means the class came from the bootstrap loader, so the system loader
		// is asked instead.
		InputStream is = null;
		if (cl == null)
			is = ClassLoader.getSystemResourceAsStream(resourceName);
		else
			is = cl.getResourceAsStream(resourceName);
		if (is == null) {
			log.warning(Messages.FileLog_Failed_To_Find_Resource, resourceName);
			return;
		}
		String stylesheet = null;
		try {
			stylesheet = FileUtil.readStream(is);
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Reading_Resource, resourceName, e.getMessage());
			return;
		} finally {
			// Closing happens in finally, so the resource stream is released whether reading
			// succeeded or not; close errors are ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// Each %InstallPublication_ placeholder in the stylesheet text is replaced by its
		// localized message; any other text passes through unchanged.
		stylesheet = stylesheet.replaceAll("%InstallPublication_Title", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Title); //$NON-NLS-1$
		stylesheet = stylesheet.replaceAll("%InstallPublication_Installation_Location", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Installation_Location); //$NON-NLS-1$
		stylesheet = stylesheet.replaceAll("%InstallPublication_Shared_Resources_Location", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Shared_Resources_Location); //$NON-NLS-1$
		stylesheet = stylesheet.replaceAll("%InstallPublication_Version", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Version); //$NON-NLS-1$
		stylesheet = stylesheet.replaceAll("%InstallPublication_Package_Group_Name", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Package_Group_Name); //$NON-NLS-1$
		stylesheet = stylesheet.replaceAll("%InstallPublication_Package_Group_Location", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Package_Group_Location); //$NON-NLS-1$
		stylesheet = stylesheet.replaceAll("%InstallPublication_Packages", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Packages); //$NON-NLS-1$
		stylesheet = stylesheet.replaceAll("%InstallPublication_Features", com.ibm.cic.agent.internal.core.Messages.InstallPublication_Features); //$NON-NLS-1$

		try {
			FileUtil.writeFile(dstFile, stylesheet);
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Writing, dstFile, e.getMessage());
		}
	}

	/**
	 * Implements the constants interface so that Elements, Attrs, Values, Keys and PI can be used
	 * without qualification.
	 */
	private static class XML implements InstallPublicationXML {
		public static XMLWriter.ProcessingInstruction[] getProcessingInstructions() {
			XMLWriter.ProcessingInstruction metaInfo = new XMLWriter.ProcessingInstruction(Elements.INSTALL_PUBLICATION, MetaInfo.formatVersion(MetaInfo.INSTALL_REGISTRY_VERSION));
			// The href is the same file name that ensureXSL writes, so the stylesheet resolves
			// next to installed.xml.
			XMLWriter.ProcessingInstruction xslt = new XMLWriter.ProcessingInstruction(PI.INSTALL_STYLESHEET, new String[] { PI.STYLESHEET_TYPE, PI.STYLESHEET_HREF }, new String[] { PI.STYLESHEET_TEXT, PI.STYLESHEET_TARGET });
			return new XMLWriter.ProcessingInstruction[] { metaInfo, xslt };
		}

		/**
		 * The root element always gets the namespace attributes. When the registry is empty, it
		 * gets empty=true and no child elements.
		 */
		public static void write(InstallRegistry installRegistry, ProfileRegistry profileRegistry, XMLWriter writer) {
			writer.start(Elements.INSTALL_PUBLICATION);
			writer.attribute(Attrs.XML_SCHEMA_DEF, Values.NAMESPACE_DEF);
			writer.attribute(Attrs.INSTALLED_NAMESPACE, Values.NAMESPACE_DEF);
			writer.attribute(Attrs.SCHEMA_LOCATION, Values.NAMESPACE_DEF);
			if (!InstallRegistry.getInstance().isEmpty()) {
				// write out the properties
				writer.write(profileRegistry.getProperties());
				// Let's order the registries properly.
				Collection profileRegistries = installRegistry.getProfileInstallRegistries();

				// The agent profile's registry is held back and written after all others; if
				// several are seen, only the last one is kept.
				ProfileInstallRegistry agent = null;
				for (Iterator iter = profileRegistries.iterator(); iter.hasNext();) {
					ProfileInstallRegistry reg = (ProfileInstallRegistry) iter.next();
					Profile profile = reg.getProfile();
					// Registries without a profile are skipped entirely.
					if (profile != null) {
						if (!profile.isAgentProfile()) {
							emit(reg, writer);
						} else {
							agent = reg;

						}
					}
				}
				if (agent != null)
					emit(agent, writer);
			} else {
				writer.attribute(Attrs.EMPTY, true);
			}
			writer.end(Elements.INSTALL_PUBLICATION);
		}

		/**
		 * Emits a profile registry
		 * @param profileRegistry
		 * @param writer
		 */
		private static void emit(ProfileInstallRegistry profileRegistry, XMLWriter writer) {
			// An empty profile registry produces no location element at all.
			if (!profileRegistry.isEmpty()) {

				Profile profile = profileRegistry.getProfile();
				writer.start(Elements.LOCATION);
				writer.attribute(Attrs.ID, profile.getProfileId());
				writer.attribute(Attrs.KIND, profile.getProfileKind());
				writer.attribute(Attrs.PATH, profile.getInstallLocation());

				// The profile's data is written before the offering packages, so it precedes them
				// inside the location element.
				writer.write(profile.getAllData());

				IOffering[] offerings = profileRegistry.getInstalledOfferings();
				for (int i = 0; i < offerings.length; i++)
					emit(profileRegistry, offerings[i], writer);
				writer.end(Elements.LOCATION);
			}

		}

		/**
		 * The offering's package element contains its info properties and its own properties,
		 * followed by one nested package each for its installed features and fixes.
		 */
		private static void emit(ProfileInstallRegistry profileRegistry, IOffering offering, XMLWriter writer) {
			writer.start(Elements.PACKAGE);
			writer.attribute(Attrs.KIND, Values.OFFERING_KIND);
			writer.attribute(Attrs.NAME, offering.getName());
			writer.attribute(Attrs.ID, offering.getIdentity());
			writer.attribute(Attrs.VERSION, offering.getVersion());
			emit(offering.getInformation(), writer);
			writer.write(offering.getProperties());
			IFeature[] features = profileRegistry.getInstalledFeaturesAsArray(offering);
			for (int i = 0; i < features.length; i++)
				emit(features[i], writer);
			IFix[] fixes = profileRegistry.getInstalledFixes(offering);
			for (int i = 0; i < fixes.length; i++)
				emit(fixes[i], writer);
			writer.end(Elements.PACKAGE);
		}

		/**
		 * Features carry only kind and id attributes, with their feature kind recorded as a
		 * property rather than an attribute.
		 */
		private static void emit(IFeature feature, XMLWriter writer) {
			writer.start(Elements.PACKAGE);
			writer.attribute(Attrs.KIND, Values.FEATURE_KIND);
			writer.attribute(Attrs.ID, feature.getIdentity());
			emit(feature.getInformation(), writer);
			emitProperty(Keys.FEATURE_KIND, feature.getKind().toString(), writer);
			writer.end(Elements.PACKAGE);
		}

		private static void emit(IFix fix, XMLWriter writer) {
			writer.start(Elements.PACKAGE);
			writer.attribute(Attrs.KIND, Values.FIX_KIND);
			writer.attribute(Attrs.NAME, fix.getName());
			writer.attribute(Attrs.ID, fix.getIdentity());
			writer.attribute(Attrs.VERSION, fix.getVersion());
			emit(fix.getInformation(), writer);
			writer.write(fix.getProperties());
			writer.end(Elements.PACKAGE);
		}

		/**
		 * A null Information writes nothing, and each of its null fields is skipped by
		 * emitProperty.
		 */
		private static void emit(Information info, XMLWriter writer) {
			if (info != null) {
				emitProperty(Keys.INFO_NAME, info.getName(), writer);
				emitProperty(Keys.INFO_VERSION, info.getVersion(), writer);
				emitProperty(Keys.INFO_PROVIDER, info.getProvider(), writer);
			}
		}

		/**
		 * Null values are dropped, so no property is written without a value.
		 */
		private static void emitProperty(String key, String value, XMLWriter writer) {
			if (value != null) {
				writer.writeProperty(key, value);
			}
		}
	}

}
