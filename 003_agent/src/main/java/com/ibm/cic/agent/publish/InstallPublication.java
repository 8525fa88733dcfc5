/*
 * Writes an XML report of installed profiles, offerings, features and fixes to installed.xml in
 * the parent directory of the install registry's location, alongside a stylesheet and schema
 * copied from class resources. publish gets the target directory through getPublicationLocation,
 * which rewrites installed.xsl and installed.xsd as a side effect, then passes the output stream
 * to the nested XML writer. XML.write walks the registry's per-profile registries, and the emit
 * overloads nest location, offering, feature and fix elements with their property entries.
 * ensureXSL fills localized text placeholders, including an architecture table row that
 * getPackageGroupArchXsl and getArchTest build only on multi-bit-mode platforms.
 */
package com.ibm.cic.agent.publish;

import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.ProfileRegistry;
import com.ibm.cic.common.core.definitions.ProfileArch;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IProblemResolved;
import com.ibm.cic.common.core.model.IProblemsResolved;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Set;

public class InstallPublication {

	/** the actual publish operation */
	private static class XML implements InstallPublicationXML {

		/**
		 * Two processing instructions: one carrying the formatted publication version, and an
		 * xml-stylesheet one whose attribute names and values arrays pair up by position, giving
		 * type="text/xsl" and href="installed.xsl".
		 */
		public static XMLWriter.ProcessingInstruction[] getProcessingInstructions() {
			return new XMLWriter.ProcessingInstruction[] {
					new XMLWriter.ProcessingInstruction(PI.INSTALL_PUBLICATION, MetaInfo
							.formatVersion(MetaInfo.INSTALL_PUBLICATION_VERSION)),
					/*
					 * The href here must only contained the target file name since the file will be
					 * stored in the same directory as this reference
					 */
					new XMLWriter.ProcessingInstruction(PI.INSTALL_STYLESHEET, new String[] { PI.STYLESHEET_TYPE, PI.STYLESHEET_HREF }, new String[] { PI.STYLESHEET_TEXT, PI.STYLESHEET_TARGET }), };
		}

		/**
		 * The root element always gets its namespace attributes. An empty install registry yields
		 * a root marked empty="true" with no children; otherwise the profile registry properties,
		 * an optional cacheLocation property and one location per profile follow.
		 */
		public static void write(InstallRegistry installRegistry,
								 ProfileRegistry profileRegistry,
								 XMLWriter writer) {
			writer.start(Elements.INSTALL_PUBLICATION);
			writer.attribute(Attrs.XML_SCHEMA_DEF, Values.NAMESPACE_DEF);
			writer.attribute(Attrs.INSTALLED_NAMESPACE, Values.NAMESPACE_DEF);
			writer.attribute(Attrs.SCHEMA_LOCATION, Values.NAMESPACE_DEF);
			if (!installRegistry.isEmpty()) {
                
				writer.write(profileRegistry.getProperties());
				if (installRegistry.getCacheLocation() != null) {
                    writer.writeProperty("cacheLocation", installRegistry
							.getCacheLocation());
				}
                
                // The agent's own profile is held back so that it is written after every other
                // profile. If several agent profiles appear, only the last one is emitted because
                // each overwrites self. Registries whose profile is null are skipped.
                InstallRegistry.ProfileInstallRegistry self = null;
				for (InstallRegistry.ProfileInstallRegistry piReg : installRegistry.getProfileInstallRegistries()) {
					Profile profile = piReg.getProfile();
					if (profile != null) {
                        if (!profile.isAgentProfile()) {
							emit(piReg, writer);
                        } else {
                            self = piReg;
                        }
                    }
                }
                
                if (self != null) {
                    emit(self, writer);
                }
			} else {
				// Added right after start and before any child content, so it lands on the
				// still-open root element.
				writer.attribute(Attrs.EMPTY, true);
			}
			writer.end(Elements.INSTALL_PUBLICATION);
		}

		/**
		 * An empty profile registry writes nothing, not even an empty location element. Otherwise
		 * the location carries the profile id, kind and install path, then every profile data
		 * entry except keys the profile reports as sensitive user data, then one package element
		 * per installed offering.
		 */
		private static void emit(InstallRegistry.ProfileInstallRegistry registry, XMLWriter writer) {
			if (registry.isEmpty()) {
				return;
			}

			Profile profile = registry.getProfile();
			writer.start(Elements.LOCATION);
			writer.attribute(Attrs.ID, profile.getProfileId());
			writer.attribute(Attrs.KIND, profile.getProfileKind());
			writer.attribute(Attrs.PATH, profile.getInstallLocation());
			LinkedProperties profileData = profile.getAllData();
			for (String key : profileData.getPropertyKeys()) {
				if (!profile.isSensitiveUserData(key)) {
					writer.writeProperty(key, profileData.getProperty(key));
				}
			}

			IOffering[] installedPackages = registry.getInstalledOfferings();
			for (IOffering offering : installedPackages) {
				emit(registry, offering, writer);
			}
			writer.end(Elements.LOCATION);
		}

		/**
		 * Writes an offering as a package element of kind "offering". Its children come in a fixed
		 * order: info properties, source repository, the offering's property set, resolved
		 * problems, then nested feature and fix packages.
		 */
		private static void emit(InstallRegistry.ProfileInstallRegistry registry,
								 IOffering pkg,
								 XMLWriter writer) {
			writer.start(Elements.PACKAGE);
			writer.attribute(Attrs.KIND, Values.OFFERING_KIND);
			writer.attribute(Attrs.NAME, pkg.getName());
			writer.attribute(Attrs.ID, pkg.getIdentity());
			writer.attribute(Attrs.VERSION, pkg.getVersion());
			emit(pkg.getInformation(), writer);

            // The repository info is stored in serialized form. It is deserialized here only to
            // pull out its location string, which is written under the
            // agent.sourceRepositoryLocation property name.
            String info = registry.getInstalledRepositoryInfo(pkg);
            if (info != null) {
                // write the location of the source repository
				IRepositoryInfo repInfo = RepositoryInfo
						.deserialize(info);
				String loc = repInfo.getLocationStr();
				writer.writeProperty(Attrs.REPO_INFO, loc);
            }
            
            // attach software licensing data
			pkg.getProperties().setProperty("offering.license.type",
					LicenseUtils.getRuntimeLicenseKinds(pkg));
			pkg.getProperties().setProperty("offering.license.expiration",
					LicenseUtils.getRuntimeLicenseExpiration(pkg));
			writer.write(pkg.getProperties());
			emitResolvedProblemsProperties(pkg.getProblemsResolvedList(), writer);
			IFeature[] featuresArray = registry.getInstalledFeaturesAsArray(pkg);
			for (IFeature feature : featuresArray) {
				emit(feature, writer);
			}
			IFix[] fixes = registry.getInstalledFixes(pkg);
			for (IFix fix : fixes) {
				emit(fix, writer);
			}
			writer.end(Elements.PACKAGE);
		}

		/**
		 * Features get no name or version attributes. Only the identity, the information
		 * properties and the feature kind's toString text are written.
		 */
		private static void emit(IFeature feature, XMLWriter writer) {
			writer.start(Elements.PACKAGE);
			writer.attribute(Attrs.KIND, Values.FEATURE_KIND);
			writer.attribute(Attrs.ID, feature.getIdentity());
			emit(feature.getInformation(), writer);
			emitProperty(Keys.FEATURE_KIND, feature.getKind().toString(), writer);
			writer.end(Elements.PACKAGE);
		}

		/**
		 * Same layout as an offering but with kind "fix", and with no repository, license data or
		 * nested packages.
		 */
		private static void emit(IFix fix, XMLWriter writer) {
			writer.start(Elements.PACKAGE);
			writer.attribute(Attrs.KIND, Values.FIX_KIND);
			writer.attribute(Attrs.NAME, fix.getName());
			writer.attribute(Attrs.ID, fix.getIdentity());
			writer.attribute(Attrs.VERSION, fix.getVersion());
			emit(fix.getInformation(), writer);
			writer.write(fix.getProperties());
			emitResolvedProblemsProperties(fix.getProblemsResolvedList(), writer);
			writer.end(Elements.PACKAGE);
		}

		/**
		 * A null Information writes nothing, and emitProperty skips each field that is null.
		 */
		private static void emit(Information info, XMLWriter writer) {
			if (info != null) {
				emitProperty(Keys.INFO_NAME, info.getName(), writer);
				emitProperty(Keys.INFO_VERSION, info.getVersion(), writer);
				emitProperty(Keys.INFO_PROVIDER, info.getProvider(), writer);
			}
		}

		private static void emitProperty(String name,
										 String value,
										 XMLWriter writer) {
			if (value != null) {
				writer.writeProperty(name, value);
			}
		}

		/**
		 * Expects a non-null list of IProblemsResolved, each holding IProblemResolved entries. For
		 * problems with ids A1 and B2, it writes cic.fixed.problem.displayId_A1 and
		 * cic.fixed.problem.displayId_B2. It adds a description property for each id whose
		 * description is non-empty, and finally writes cic.fixed.problems="A1,B2".
		 */
		private static void emitResolvedProblemsProperties(List problemList, XMLWriter writer) {
			if (problemList.size() < 1)
				return;
			StringBuffer pIds = new StringBuffer(64);
			for (int i = 0; i < problemList.size(); i++) {
				IProblemsResolved problems = (IProblemsResolved) problemList.get(i);
				List problemsList = problems.getProblems();
				for (int j = 0; j < problemsList.size(); j++) {
					IProblemResolved p = (IProblemResolved) problemsList.get(j);
					String pid = p.getId();
					if (pIds.length() > 0) {
						pIds.append(",");
					}
					pIds.append(pid);
					writer.writeProperty(Keys.FIXED_PROBLEM_DISPLAYID + pid, p.getDisplayId());
					String pDesc = p.getDescription();
					if (pDesc != null && pDesc.length() > 0) {
						writer.writeProperty(Keys.FIXED_PROBLEM_DESC + pid, pDesc);
					}
				}
			}
			// Needed even after the size check above, because every IProblemsResolved may itself
			// hold an empty problems list, which leaves pIds empty.
			if (pIds.length() > 0)
				writer.writeProperty(Keys.FIXED_PROBLEMS, pIds.toString());
		}
	}

	/**
	 * Receives warnings for missing, unreadable or unwritable support files. Those failures are
	 * logged rather than thrown.
	 */
	private static final Logger log = Logger.getLogger(InstallPublication.class);

	/**
	 * Both registries are read only when publish runs, so the output reflects their state at that
	 * moment and not at construction.
	 */
	private final InstallRegistry installRegistry;
	private final ProfileRegistry profileRegistry;

	/**
	 * create an InstallPublication object
	 * 
	 * @param installRegistry
	 * @param profileRegistry
	 */
	public InstallPublication(InstallRegistry installRegistry, ProfileRegistry profileRegistry) {
		this.installRegistry = installRegistry;
		this.profileRegistry = profileRegistry;
	}

	/**
	 * Do the publishing
	 * 
	 * @throws IOException
	 */
	public void publish() throws IOException {
		// The stylesheet href names only installed.xsl. The report therefore works only if it sits
		// in the same directory that getPublicationLocation fills with the support files.
		File target = new File(getPublicationLocation(this.installRegistry), "installed.xml"); //$NON-NLS-1$
		// The anonymous subclass provides the content; the write() call at the end hands it a
		// stream for the target file.
		new FileUtil.SafeUpdate(target) {
			@Override
			public void write(FileOutputStream stream) throws IOException {
				XMLWriter writer = new XMLWriter(stream, XML.getProcessingInstructions());
				XML.write(installRegistry, profileRegistry, writer);
				// Flushing first pushes buffered XML into the stream so that the descriptor sync
				// covers the whole document. The writer is closed only after the sync.
				writer.flush();
				FileUtil.fdSync(stream.getFD());
				writer.close();
			}
		}.write();
	}

	/**
	 * Get the location of the publication directory. Side effects: copies any necessary XML support
	 * files into the publication directory
	 * 
	 * @param installRegistry
	 * @return the location
	 */
	public static File getPublicationLocation(InstallRegistry installRegistry) {
		// put the publication in the parent directory
		File result = installRegistry.getLocation().getParentFile();

		// Both support files are copied again on every call, so each publication refreshes them
		// from the class resources.
		ensureXSL(result, "installed.xsl"); //$NON-NLS-1$
		ensureXSD(result, "installed.xsd"); //$NON-NLS-1$
		return result;
	}

	/**
	 * Copy the named stylesheet into the destination directory, filling in its localized text
	 * 
	 * @param destDir
	 * @param name
	 */
	public static void ensureXSL(File destDir, String name) {
		File dstFile = new File(destDir, name);
		if (!dstFile.exists()) { // always rewritten, whether or not it exists
            
        }
        // The resource path is the class's package name with dots turned into slashes plus the
        // file name. For package a.b and name installed.xsl it is a/b/installed.xsl.
        ClassLoader loader = InstallPublication.class.getClassLoader();
        String classResource = InstallPublication.class.getPackage().getName().replace('.', '/')
            + '/' + name;
        // A null class loader means the class came from the bootstrap loader, so the system class
        // loader's lookup is used instead.
        InputStream in = (loader == null)
            ? ClassLoader.getSystemResourceAsStream(classResource)
            : loader.getResourceAsStream(classResource);
		// If the resource is missing or cannot be read, the method logs and returns without
		// touching any existing file in destDir.
		if (in == null) {
			log.warning(Messages.FileLog_Failed_To_Find_Resource, new Object[] { classResource });
			return;
        }
        String xsl = null;
		try {
			xsl = FileUtil.readStream(in);
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Reading_Resource, new Object[] { classResource, e.getMessage() });
			return;
		} finally {
			// The stream is closed on both the success and the error path. A failure to close is
			// only debug-logged, so it never masks the read result.
			try {
				in.close();
			} catch (IOException e) {
				ExceptionUtil.debugLogToReview(e);
			}
		}
		// replaceAll treats each placeholder as a regular expression and each replacement as a
		// template in which $ and backslash are special. Localized text containing those
		// characters would change the substitution.
		xsl = xsl.replaceAll("%InstallPublication_Title",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Title);
		xsl = xsl.replaceAll("%InstallPublication_Installation_Location",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Installation_Location);
		xsl = xsl.replaceAll("%InstallPublication_SharedResourceDirectory",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_SharedResourceDirectory);
		xsl = xsl.replaceAll("%InstallPublication_AgentDirectory",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_AgentDirectory);
		xsl = xsl.replaceAll("%InstallPublication_Version",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Version);
		xsl = xsl.replaceAll("%InstallPublication_Package_Group_Name",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Package_Group_Name);
		xsl = xsl.replaceAll("%InstallPublication_Package_Group_Location",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Package_Group_Location);
		xsl = xsl.replaceAll("%InstallPublication_Package_Group_Eclipse_IDE",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Package_Group_Eclipse_IDE);
		xsl = xsl.replaceAll("%InstallPublication_Package_Group_Languages",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Package_Group_Languages);
		// On platforms without multiple bit modes both architecture placeholders are replaced with
		// the empty string, so no architecture row appears in the rendered page.
		xsl = xsl.replaceAll(
			"%InstallPublication_Architecture_Xsl",
			getPackageGroupArchXsl(com.ibm.cic.agent.internal.core.Messages.InstallPublication_Architecture));
		xsl = xsl.replaceAll(
			"%InstallPublication_Package_Group_Arch_Xsl",
			getPackageGroupArchXsl(com.ibm.cic.agent.internal.core.Messages.InstallPublication_Package_Group_Arch));
		
		xsl = xsl.replaceAll("%InstallPublication_Packages",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Packages);
		xsl = xsl.replaceAll("%InstallPublication_Features",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Features);
		xsl = xsl.replaceAll("%InstallPublication_Repository",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Repository);
		xsl = xsl.replaceAll("%InstallPublication_Fixes",
				com.ibm.cic.agent.internal.core.Messages.InstallPublication_Fixes);
		// A write failure is logged and not propagated, so publish still writes installed.xml.
		try {
			FileUtil.writeFile(dstFile, xsl);
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Writing, new Object[] { dstFile, e.getMessage() });
		}
	}

	/**
	 * Copy the schema into the destination directory
	 * 
	 * @param destDir
	 * @param name
	 */
	public static void ensureXSD(File destDir, String name) {
		// Same resource lookup and error handling as ensureXSL, but the schema is copied verbatim
		// with no placeholder substitution.
		File dstFile = new File(destDir, name);
		ClassLoader loader = InstallPublication.class.getClassLoader();
        String classResource = InstallPublication.class.getPackage().getName().replace('.', '/')
            + '/' + name;
        InputStream in = (loader == null)
            ? ClassLoader.getSystemResourceAsStream(classResource)
            : loader.getResourceAsStream(classResource);
		if (in == null) {
			log.warning(Messages.FileLog_Failed_To_Find_Resource, new Object[] { classResource });
			return;
        }
        String xsd = null;
		try {
			xsd = FileUtil.readStream(in);
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Reading_Resource, new Object[] { classResource, e.getMessage() });
			return;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				ExceptionUtil.debugLogToReview(e);
			}
		}
		try {
			FileUtil.writeFile(dstFile, xsd);
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Writing, new Object[] { dstFile, e.getMessage() });
		}
	}
    

	/**
	 * Builds an HTML table row whose cell chooses the 64-bit text when the element's
	 * cic.selector.arch property value is in the 64-bit architecture set. Any other value,
	 * including a missing property, yields the 32-bit text.
	 */
	private static String getPackageGroupArchXsl(String architectureName) {
		if (!BitModeUtils.isMultiBitModePlatform()) {
			return ""; //$NON-NLS-1$
		}
		StringWriter sw = new StringWriter(512);
		PrintWriter pw = new PrintWriter(sw);
		// Sixteen spaces of indentation, applied to every emitted line to match the surrounding
		// stylesheet layout.
		String archi = "                "; //$NON-NLS-1$
		pw.println(archi + "<tr>"); //$NON-NLS-1$
		pw.println(archi + "    <th>"+architectureName+"</th>"); //$NON-NLS-1$ //$NON-NLS-2$
		pw.println(archi + "    <td>"); //$NON-NLS-1$
		pw.println(archi + "        <xsl:variable name='archi' select=\"./property[@name='cic.selector.arch']\"/>"); //$NON-NLS-1$
		pw.println(archi + "        <xsl:choose>"); //$NON-NLS-1$
		pw.println(archi + "            <xsl:when test=\"" + getArchTest(ProfileArch.get64bitArchitectures()) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
		pw.println(archi + "                " + BitModeUtils.getBitModeText(64)); //$NON-NLS-1$
		pw.println(archi + "            </xsl:when>"); //$NON-NLS-1$
		pw.println(archi + "            <xsl:otherwise>"); //$NON-NLS-1$
		pw.println(archi + "                " + BitModeUtils.getBitModeText(32)); //$NON-NLS-1$
		pw.println(archi + "            </xsl:otherwise>"); //$NON-NLS-1$
		pw.println(archi + "        </xsl:choose>"); //$NON-NLS-1$
		pw.println(archi + "    </td>"); //$NON-NLS-1$
		pw.println(archi + "</tr>"); //$NON-NLS-1$
		pw.close();
		return sw.toString();
	}
	
	private static String getArchTest(Set<String> architectures) {
		StringBuilder sb = new StringBuilder();
		for (String arch : architectures) {
			if (sb.length() != 0) {
				sb.append(" or "); //$NON-NLS-1$
			}
			// The backslash is needed because this text becomes a replaceAll replacement, where a
			// bare $ would be read as a group reference. After substitution the stylesheet
			// contains the plain XSL variable reference $archi.
			sb.append("\\$archi[@value='"); //$NON-NLS-1$
			sb.append(arch);
			sb.append("']"); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
