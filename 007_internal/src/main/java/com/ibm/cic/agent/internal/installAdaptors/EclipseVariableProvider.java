/*
 * Resolves Eclipse-related substitution variables (IDE location, JRE location, launcher and bundle
 * location) into file-system paths. Each handler reads a configuration editor or profile data from
 * an install context, falling back to the profile's default Eclipse context named by the
 * "eclipseContext" profile data. Every found path goes through getRelativeOrCanonicalLocation, and
 * substitute then makes it relative to the context location in portable mode, with absolute paths
 * not allowed. A CoreException from getting a configuration editor is logged and turned into null.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationEditor;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;

public class EclipseVariableProvider implements IVariableProvider {

	private static final Logger log = Logger.getLogger(EclipseVariableProvider.class);
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cic.agent.core.IVariableProvider#substitute(com.ibm.cic.agent.core
	 * .SubstitutionOperation, java.lang.String, java.lang.String)
	 */
	public String substitute(SubstitutionOperation operation, String variableName, String variableArg) {
		String path = null;
		// A null operation returns null before variableName is used, but variableName itself must
		// be non-null or equals throws.
		if (operation == null) {
			return null;
		}
		if (variableName.equals("eclipseIdeLocation")) { //$NON-NLS-1$
			path = getEclipseIdeLocation(operation, variableArg);
		} else if (variableName.equals("eclipseJreLocation")) { //$NON-NLS-1$
			path = getEclipseJreLocation(operation, variableArg);
		} else if (variableName.equals("eclipseLauncher")) { //$NON-NLS-1$
			path = getEclipseLauncher(operation, variableArg);
		} else if (variableName.equals("bundleLocation")) { //$NON-NLS-1$
			path = getBundleLocation(operation, variableArg);
		}
		// Unknown variable names and failed lookups leave path null, which is returned as is
		// without the portable-mode step.
		if (path != null) {
			return operation.makeRelativeToContextLocationInPortableMode(path,
					AbstractVariableSubstitution.AllowAbsolutePath.FALSE);
		}
		return path;
	}

	private String getEclipseIdeLocation(SubstitutionOperation operation, String variableArg) {
		InstallContext eclipseContext = getDefaultEclipseContext(operation.getProfile());
		if (eclipseContext != null) {
			String eclipseIdeLocation = eclipseContext.getProperty("installLocation"); //$NON-NLS-1$
			return getRelativeOrCanonicalLocation(eclipseIdeLocation);
		}
		return null;
	}

	private String getEclipseJreLocation(SubstitutionOperation operation, String variableArg) {
		Profile profile = operation.getProfile();
		String installPackagedJre = profile.getData("install.packaged.jre.for.eclipse.ide"); //$NON-NLS-1$
		// Boolean.valueOf on a missing setting gives false, so an existing JRE path from the
		// profile is tried before the Eclipse configuration.
		if (!Boolean.valueOf(installPackagedJre)) {
			String jreLocation = profile.getData("existing.jre.for.eclipse.ide.java.home"); //$NON-NLS-1$
			if (jreLocation != null) {
				return getRelativeOrCanonicalLocation(jreLocation);
			}
		}
		// If there's no packaged JRE setting and no existing JRE, check Eclipse context for JRE
		InstallContext eclipseContext = getDefaultEclipseContext(profile);
		if (eclipseContext != null) {
			String jreLocation;
			try {
				ConfigurationEditor editor = EclipseInstallAdaptor.getConfigurationEditor(eclipseContext);
				jreLocation = getJreLocationFromConfiguration(editor);
			} catch (CoreException ce) {
				log.error(ce);
				return null;
			}
			if (jreLocation != null) {
				return getRelativeOrCanonicalLocation(jreLocation);
			}
		}
		// variableArg serves as the last fallback JRE path when neither profile data nor the
		// configuration yields one.
		if (variableArg != null) {
			return getRelativeOrCanonicalLocation(variableArg);
		}
		return null;
	}

	private String getEclipseLauncher(SubstitutionOperation operation, String variableArg) {
		InstallContext context = operation.getInstallContext();
		String configLocation = context == null ? null :
			context.getLocation("configLocation"); //$NON-NLS-1$
		// When the operation has no context, or its context has no configLocation, the profile's
		// default Eclipse context is used instead.
		if (configLocation == null) {
			context = getDefaultEclipseContext(operation.getProfile());
		}
		if (context == null) {
			return null;
		}
		ConfigurationEditor editor;
		try {
			editor = EclipseInstallAdaptor.getConfigurationEditor(context);
		} catch (CoreException ce) {
			log.error(ce);
			return null;
		}
		String launcher = editor.getLauncher();
		if (launcher == null) {
			return null;
		}
		return getRelativeOrCanonicalLocation(launcher);
	}

	private String getBundleLocation(SubstitutionOperation operation, String variableArg) {
		if (variableArg == null) {
			return null;
		}
		InstallContext context = operation.getInstallContext();
		String configLocation = context == null ? null :
			context.getLocation("configLocation"); //$NON-NLS-1$

		if (configLocation == null) {
			context = getDefaultEclipseContext(operation.getProfile());
		}
		// p2-managed contexts yield null here, so no bundle location is looked up in their
		// configuration.
		if (context == null || context.isP2Managed()) {
			return null;
		}
		ConfigurationEditor editor;
		try {
			editor = EclipseInstallAdaptor.getConfigurationEditor(context);
		} catch (CoreException ce) {
			log.error(ce);
			return null;
		}
		String bundleLocation = editor.findBundleLocation(variableArg);
		if (bundleLocation == null) {
			return null;
		}
		URL url;
		try {
			// findBundleLocation returns a URL string, and getFile drops the scheme, so
			// "file:/opt/e/plugins/x.jar" becomes "/opt/e/plugins/x.jar".
			url = new URL(bundleLocation);
		} catch (MalformedURLException e) {
			log.error(e);
			return null;
		}
		return getRelativeOrCanonicalLocation(url.getFile());
	}

	private String getJreLocationFromConfiguration(ConfigurationEditor editor) {
		String vmLocation = editor.getVMLocation();
		if (vmLocation == null) {
			return null;
		}
		File javaExe = new File(vmLocation);
		// A relative VM path is resolved against the Eclipse install location; with no install
		// location it stays relative.
		if (!javaExe.isAbsolute()) {
			// Put in the eclipse install location
			File installLocation = editor.getInstallLocation();
			if (installLocation != null) {
				javaExe = new File(installLocation, vmLocation);
			}
		}
		File binDir = javaExe.getParentFile();
		if (binDir == null) {
			return null;
		}
		// For "/opt/jdk/bin/java" binDir is "bin", so the result is "/opt/jdk"; for
		// "/opt/jdk/jre/lib/server/jvm.dll" the search below walks up to "/opt/jdk/jre/bin" and
		// returns "/opt/jdk/jre".
		if (!binDir.getName().equalsIgnoreCase("bin")) { //$NON-NLS-1$
			// Look for jre/bin, then bin
			File jreDir = new File(binDir, "jre"); //$NON-NLS-1$
			// A "jre" folder inside the executable's folder is returned directly, without the
			// parent-of-bin step.
			if (jreDir.isDirectory()) {
				return jreDir.getPath();
			}
			// Walks up the ancestors until one has a "bin" child; running out of parents logs the
			// VM path and returns null.
			do {
				binDir = binDir.getParentFile();
				if (binDir == null) {
					log.error("getJreLocationFromConfiguration(): cannot find location of java exe for this JVM: \"{0}\"", new Object[] {vmLocation}); //$NON-NLS-1$
					return null;
				}
				File dir = new File(binDir, "bin"); //$NON-NLS-1$
				if (dir.isDirectory()) {
					binDir = dir;
					break;
				}
			} while (true);
		}
		File jreDir = binDir.getParentFile();
		if (jreDir == null) {
			return null;
		}
		return jreDir.getPath();
	}

	/*
	 * Find the primary Eclipse context
	 */
	private InstallContext getDefaultEclipseContext(Profile profile) {
		String contextId = profile.getData("eclipseContext"); //$NON-NLS-1$
		return profile.findInstallContext(contextId);
	}

	private String getCanonicalLocation(String location) {
		File f = new File(location);
		try {
			// Any exception from canonicalization falls back to the path as given.
			return f.getCanonicalPath();
		} catch (Exception e) {
			return f.getPath();
		}
	}

	/*
	 * If the input is an absolute path, return its canonical form.
	 * If the input is a relative path, return as is.
	 */
	private String getRelativeOrCanonicalLocation(String location) {
		// Relative paths are returned unchanged so the portable-mode step in substitute can still
		// handle them.
		if (new File(location).isAbsolute()) {
			return getCanonicalLocation(location);
		}
		return location;
	}

}
