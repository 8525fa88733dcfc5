package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationEditor;
import com.ibm.cic.agent.internal.eclipseAdapter.update.configurator.ConfigurationActivator;
import com.ibm.cic.agent.internal.installAdaptors.Messages;
import com.ibm.cic.common.core.preferences.PPSettings;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.SplitIdVersionUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Qualifies an external Eclipse install for a profile and records its product, platform and JRE
 * properties in the profile data. Workspace, OS and architecture start from the profile and are
 * replaced by what the install itself declares.
 */
public class NewProfileQualificationOperation {
    private static final Logger log = Logger.getLogger(NewProfileQualificationOperation.class);
    
    private final Profile profile;
    private final String exeSuffix;
    
    private ConfigurationEditor configEditor = null;
    private String existingEclipseWs;
    private String existingEclipseOs;
    private String existingEclipseArch;

    public NewProfileQualificationOperation(Profile profile) {
        this.exeSuffix = PPSettings.getPolicy().getExeSuffix();
        this.profile = profile;
        existingEclipseWs = profile.getWS();
        existingEclipseOs = profile.getOS();
        existingEclipseArch = profile.getArch();
    }
    
    public IStatus qualifyNewProfile() {
        IStatus status = Status.OK_STATUS;
        
        // We can only qualify existing Eclipse installs.  Don't look at the polling agents/IM Eclipse
        String contextId = profile.getData("eclipseContext");      //$NON-NLS-1$
		if (contextId == null) {
			return status;
		}
		
        String eclipseLocation = profile.getEclipseLocation();
        if (eclipseLocation == null) {
            return status;
        }
        
        // If the profile says that the Eclipse and Install locations are the same, then
		// we aren't dealing with an external Eclipse install.
        if (!profile.hasDifferentEclipseAndInstall()) {
			return status;
        }
		
        File eclipseDir = new File(eclipseLocation);
        File configDir = new File(eclipseDir, "configuration"); //$NON-NLS-1$
		// Leaves configEditor null when there is no configuration directory or config.ini, which
		// skips the rest with an OK status.
		status = checkForExistingEclipse(eclipseDir, configDir);
		if (!status.isOK())
			return status;

		if (configEditor != null) {
			// Single-pass loop so that break can leave early on a failed property read.
			do {
				status = determineEclipseProperties(eclipseDir, configEditor);
				if (!status.isOK())
					break;
				profile.setProfileKind("existingEclipse"); //$NON-NLS-1$
                log.info("assuming profile " + profile.getProfileId() + " is potentially an existing eclipse installation"); //$NON-NLS-1$ //$NON-NLS-2$
				// The JRE result is ignored here; only determineEclipseProperties can fail
				// qualification.
				determineJreProperties(configEditor, eclipseDir);
				InstallContext eclipseContext = profile.findInstallContext(contextId);
				if (eclipseContext == null) {
					// The context is created only when the profile has none with this id, so a
					// repeated run reuses it and only refreshes its two location properties.
					eclipseContext = new InstallContext(profile.getRootContext(), contextId, "eclipse", ""); //$NON-NLS-1$ //$NON-NLS-2$
					eclipseContext.addAdaptorTypes(new String[] { "eclipse", "native" }); //$NON-NLS-1$ //$NON-NLS-2$
                }
                eclipseContext.setLocalProperty("installLocation", eclipseLocation); //$NON-NLS-1$
                eclipseContext.setLocalProperty("configLocation", configDir.getPath()); //$NON-NLS-1$
			} while (false);
		}
		return status;
	}

    /**
     * Reread the eclipse properties so that the profile for the eclipse install
     * remains up to date.  Check to see if the platform.xml file has
     * been modified.  If it hasn't, just run the code to determine the jvm
     * for the eclipse install and cache it.
     * 
     * @return OK status or a status containing errors if the values needed
     *   to run cannot be found
     */
    public IStatus determineEclipseProperties()
    {
    	IStatus status = Status.OK_STATUS;
        // We can only qualify existing Eclipse installs.  Don't look at the polling agents/IM Eclipse
        String contextId = profile.getData("eclipseContext");      //$NON-NLS-1$
		if (contextId == null) {
			return status;
		}
		
        String eclipseLocation = profile.getEclipseLocation();
        if (eclipseLocation == null) {
            return status;
        }

		File eclipseDir = new File(eclipseLocation);
        File configDir = new File(eclipseDir, "configuration"); //$NON-NLS-1$
        try
        {
			this.configEditor = new ConfigurationEditor(configDir, PlatformUtils.getLauncherLocation(eclipseDir), null);
        }
        catch (CoreException ce)
        {
        	return ce.getStatus();
        }

        // Get the platform.xml file's timestamp from the profile
        File platformXmlFile = new File(configDir, "org.eclipse.update/platform.xml"); //$NON-NLS-1$
        // A missing or unparsable stored timestamp stays 0, which forces a full reread unless
        // platform.xml is also missing, since lastModified then returns 0 too.
        long lastTimestamp = 0;
        try
		{	        
	        lastTimestamp = Long.parseLong(profile.getData("platformXMLtimestamp")); //$NON-NLS-1$
		}
		catch (NumberFormatException e)
		{
			// If the platformxmltimestamp in the profile hasn't been initialized,
			// it will throw an exception.  Ignore it
		}
        long curTimestamp = platformXmlFile.lastModified();
        
		if (this.configEditor != null) {
			// If the platform.xml hasn't been modified since the last 
			// invocation, we don't need to redo the work to determine
			// the Eclipse properties
			if (lastTimestamp != curTimestamp) {
				status = determineEclipseProperties(eclipseDir, this.configEditor);
				if (!status.isOK())
					return status;
			}
			// JRE properties are always redetermined, even when platform.xml is unchanged.
			status = determineJreProperties(this.configEditor, eclipseDir);
			if (!status.isOK())
				return status;
		}
		
        // Remember the platform.xml timestamp for the next invocation.
        profile.setData("platformXMLtimestamp", String.valueOf(curTimestamp)); //$NON-NLS-1$
        
        return status;
    }
    
    public String getExistingEclipseWs() {
    	return existingEclipseWs;
    }
    
    public String getExistingEclipseOs() {
    	return existingEclipseOs;
    }
    
    public String getExistingEclipseArch() {
    	return existingEclipseArch;
    }

	private IStatus checkForExistingEclipse(File eclipseDir, File configDir) {
        IStatus status = Status.OK_STATUS;
		
		if (!configDir.isDirectory())
			return status;
		
		File configIni = new File(configDir, "config.ini");
		if (!configIni.isFile())
			return status;
		
		
		try
		{
			this.configEditor = new ConfigurationEditor(configDir, PlatformUtils.getLauncherLocation(eclipseDir), null);
		}
		catch (CoreException ce)
		{
        	return ce.getStatus();
		}
		return status;
    }

	/**
	 * Returns the first line of "java -version" output with a trailing carriage return removed, or
	 * an empty string on a nonzero exit, no output or any throwable.
	 */
	private String getJreVersion(String javaExeLocation) {
		final char NEW_LINE= '\n';
		final char RETURN_CHAR= '\r';
		String jreVersion = "";
        // -version may print to stdout or stderr; combine whatever is printed.
        try
        {
	        String[] cmdArray = new String[]{javaExeLocation, "-version"};  //$NON-NLS-1$
	        StringWriter out = new StringWriter(512);
	        StringWriter err = new StringWriter();
	        int status = PlatformUtils.runProcess(cmdArray, null, null, out, err);
	        if (status == 0) {
				String outString= out.toString();
				String errString= err.toString();
				if (outString.length() > 0 && errString.length() > 0) {
					jreVersion= outString + NEW_LINE + errString;
				} else if (outString.length() > 0) {
	                jreVersion= outString;
				} else if (errString.length() > 0) {
	                jreVersion= errString;
				}
				if (jreVersion.length() > 0) {
                    log.info(jreVersion);

					// use just the first line
					if (jreVersion.indexOf(NEW_LINE) > 0) {
						jreVersion= jreVersion.substring(0, jreVersion.indexOf(NEW_LINE));
					}
					// remove any trailing return
					if (jreVersion.indexOf(RETURN_CHAR) > 0) {
						jreVersion= jreVersion.substring(0, jreVersion.indexOf(RETURN_CHAR));
					}
				}
	        }
        }
        catch (Throwable e)
        {	
        	ExceptionUtil.debugLog(e);
        }	// don't want to fail just trying to get the version
        return jreVersion;
	}
	
	/**
	 * Empty string signals failure: a nonzero exit, no stdout, or anything written to stderr all
	 * count as failed.
	 */
	private String invokeJavaExe(ArrayList cmdList) {
		String[] cmdArray= (String[]) cmdList.toArray(new String[cmdList.size()]);
		StringWriter out= new StringWriter(512);
		StringWriter err= new StringWriter();
		int status= PlatformUtils.runProcess(cmdArray, null, null, out, err);
		String outString= out.toString();
		String errString= err.toString();
		if (status != 0 || outString.length() == 0 || errString.length() != 0) {
			log.error(NLS.bind(Messages.NewProfileQualificationOperation_existingJreInvocationFailed, 
	                new Object[] { cmdArray[0],
	                		Integer.valueOf(status),
	                		errString
	                }));

	        log.info("command args: " + cmdList.toString()); //$NON-NLS-1$
			return "";
		}
		return outString;
	}
	
    /**
     * Runs the install's own JVM on JavaSystemProperties and stores each listed property as
     * "existing.jre.for.eclipse.ide.<name>". If the run with the ini's VM arguments fails it is
     * retried without them, since those arguments may be what the JVM rejects.
     */
    private IStatus determineJreProperties(ConfigurationEditor editor, File eclipseDir) {
        IStatus status = Status.OK_STATUS;
        
        /*
         * START: call existing Eclipse's JRE to determine its system properties
         */
        String vmLocation = editor.getVMLocation();
        List vmArgs = editor.getVMArgList();
        File adapterLocation = getAdapterLocation();
        String javaExeLocation = getJavaExeLocation(eclipseDir, vmLocation,
            adapterLocation);
        ArrayList cmdList = new ArrayList();
        cmdList.add(javaExeLocation);
        cmdList.addAll(vmArgs);
        cmdList.add("-classpath");           //$NON-NLS-1$
        cmdList.add(adapterLocation.getPath());
        cmdList.add(JavaSystemProperties.class.getName());
        String outString = invokeJavaExe(cmdList);
        if (outString.length() == 0) {
            log.warning(Messages.NewProfileQualificationOperation_retryingJreInvocation, new Object[] { javaExeLocation });
            // removeAll drops every occurrence of each VM argument, including one equal to the
            // java path or classpath entries.
            cmdList.removeAll(vmArgs);
            outString = invokeJavaExe(cmdList);
        }
        if (outString.length() == 0) {
        	return new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", //$NON-NLS-1$
        			NLS.bind(Messages.NewProfileQualificationOperation_existingJVMIncompatibilty, 
        					new Object[] {getJreVersion(javaExeLocation), javaExeLocation, eclipseDir}));
        }
        
        /*
         * END: call existing Eclipse's JRE to determine its system properties
         */

        /*
         * update profile with the standard and non-standard Java system properties
         */
        HashSet javaProperties = new HashSet(Arrays
            .asList(JavaSystemProperties.JAVA_SYSTEM_PROPERTIES));
        javaProperties.addAll(Arrays
            .asList(JavaSystemProperties.NON_STANDARD_JAVA_SYSTEM_PROPERTIES));
        
        String[] properties = outString.split("\n"); //$NON-NLS-1$
        for (String property : properties) {
            // Limit 2 keeps any "=" inside the value; lines without "=" are skipped.
            String[] nameAndValue = property.split("=", 2); //$NON-NLS-1$
            if (nameAndValue.length == 2) {
                String name = nameAndValue[0];
                String value = nameAndValue[1].trim();
                if (javaProperties.contains(name)) {
                    profile.setData("existing.jre.for.eclipse.ide." + name, //$NON-NLS-1$
                        value);
                }
            }
        }
        return status;
    }
	/**
	 * Resolution order: the ini's VM location, relative ones against the install directory, then a
	 * search upward through parent directories, then the platform PATH policy, and finally
	 * <install>/jre/bin/java even when that file does not exist.
	 */
	private String getJavaExeLocation(File eclipseDir, String vmLocation,
			File adapterLocation) {
		String exeSimpleName= "java" + exeSuffix; //$NON-NLS-1$
		File vmFile;
		if (vmLocation == null) {
		    vmFile= new File(eclipseDir, "jre/bin"); //$NON-NLS-1$
		} else {
		    vmFile= new File(vmLocation);
		    if (!vmFile.isAbsolute()) {
		        vmFile= new File(eclipseDir, vmLocation);
		        try {
		            vmFile= vmFile.getCanonicalFile();
		        } catch (IOException e) {
		            // unable to resolve
		        	log.error(e);
		            // eat it
		        }
		    }
		}
		File javaExe = getJavaExecutable(vmFile, exeSimpleName);
		if (javaExe == null) {
			String javaExeLocation = PPNewProfileQualificationOperation.getPolicy().useExeOnPath(exeSimpleName, adapterLocation);
			if (javaExeLocation != null) {
				return javaExeLocation;
			}
		}
		if (javaExe == null) {
			javaExe = new File(eclipseDir, "jre/bin/" + exeSimpleName); //$NON-NLS-1$
		}
		String javaExeLocation;
		try {
			javaExeLocation = javaExe.getCanonicalPath();
		} catch (IOException e) {
			javaExeLocation = javaExe.getPath();
		}
		return javaExeLocation;
	}
	
	/**
	 * @param vmLocation
	 * @param javaExeName
	 * @return actual path of the java [or java.exe] executable in vmLocation, null if not found
	 */
	public static File getJavaExecutable(File vmLocation, String javaExeName) {
		if (vmLocation == null) {
			return null;
		}

		// Relative locations are resolved by the caller beforehand; parents of an absolute file
		// stay absolute.
		assert(vmLocation.isAbsolute());
		
		File javaExecutable = null;
		
		if (vmLocation.isDirectory()) {
			File possibleJavaExe = new File(vmLocation, javaExeName);
			if (possibleJavaExe.isFile()) {
				javaExecutable = possibleJavaExe;
			} else {
				possibleJavaExe = new File(vmLocation, "bin" + File.separator + javaExeName); //$NON-NLS-1$
				if (possibleJavaExe.isFile()) {
					javaExecutable = possibleJavaExe;
				} else {
					// Walks up toward the root, checking each directory and its bin; returns null
					// once getParentFile reaches null.
					javaExecutable = getJavaExecutable(vmLocation.getParentFile(), javaExeName);
				}
			}
		} else {
			javaExecutable = getJavaExecutable(vmLocation.getParentFile(), javaExeName);
		}
		
		return javaExecutable;
	}


    private File getAdapterLocation() {
		File adapterLocation = new File(PlatformUtils
            .getInstallLocation(ConfigurationActivator.getBundleContext()
                    .getBundle()));
        // adapterLocation may be a jar file rather than a directory
        if (adapterLocation.isDirectory()) {
            File outputDir = new File(adapterLocation, "bin"); //$NON-NLS-1$
            if (outputDir.isDirectory()) {
                adapterLocation = outputDir;
            }
        }
        return adapterLocation;
    }

	private IStatus determineEclipseProperties(File eclipseDir, ConfigurationEditor editor) {
		String platformFeatureId = getPlatformFeatureId();
		Version version = editor.findFeatureVersion(platformFeatureId);
		if (version != null) {
			profile.setData("existing.eclipse.ide.platform.version", version.toString()); //$NON-NLS-1$
		}

		// Read general Eclipse product info
		Properties productProperties = findProductProperties(eclipseDir);
		if (productProperties != null) {
			setEclipseProductProperties(productProperties);
		}
		// determine Eclipse platform ws, os, arch
		determineEclipsePlatformProperties(editor);
		return Status.OK_STATUS;
	}

	static String getPlatformFeatureId() {
		String featureId = System.getProperty("eclipse.ide.platform.feature.id", "org.eclipse.platform"); //$NON-NLS-1$ //$NON-NLS-2$
		return featureId;
	}

	private Properties findProductProperties(File eclipseDir) {
		File productFile = new File(eclipseDir, ".eclipseproduct"); //$NON-NLS-1$
		if (!productFile.isFile()) {
			return null;
		}
		Properties props = new Properties();
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(productFile);
			props.load(stream);
		} catch (IOException e) {
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
		return props;
	}

	private void setEclipseProductProperties(Properties productProperties) {
		String productId = productProperties.getProperty("id"); //$NON-NLS-1$
		if (productId != null) {
			profile.setData("existing.eclipseproduct.id", productId); //$NON-NLS-1$
		}
		String productName = productProperties.getProperty("name"); //$NON-NLS-1$
		if (productName != null) {
			profile.setData("existing.eclipseproduct.name", productName); //$NON-NLS-1$
		}
		String productVersion = productProperties.getProperty("version"); //$NON-NLS-1$
		if (productVersion != null) {
			profile.setData("existing.eclipseproduct.version", productVersion); //$NON-NLS-1$
		}
	}

	private void determineEclipsePlatformProperties(ConfigurationEditor editor) {
		// Check if there is a config.ini with eclipse platform properties
		Properties properties = editor.getProperties();
		String ws = properties.getProperty("osgi.ws");
		String os = properties.getProperty("osgi.os");
		String arch = properties.getProperty("osgi.arch");
		if (ws != null && os != null && arch != null) {
			this.existingEclipseWs = ws;
			this.existingEclipseOs = os;
			this.existingEclipseArch = arch;
			return;
		}

		// Check if the bundle id in the launcher library name contains os segments.
		String launcherLibraryId = findLauncherLibraryId(editor);
		if (launcherLibraryId != null) {
			// A bundle id such as "a.b.gtk.linux.x86_64" yields ws "gtk", os "linux", arch
			// "x86_64" from the last three segments; ids with three or fewer segments are ignored.
			String[] segments = launcherLibraryId.split("\\.");
			int i = segments.length;
			if (i > 3) {
				existingEclipseArch = segments[--i];
				existingEclipseOs = segments[--i];
				existingEclipseWs = segments[--i];
			}
		}
	}
	
	private String findLauncherLibraryId(ConfigurationEditor editor) {
		ArrayList args = editor.getProgramArgumentList();
		int i = args.indexOf("--launcher.library");
		// Uses the argument following --launcher.library; if the flag is last, falls back to the
		// bundle list.
		if (i >= 0 && ++i < args.size())
		{

			File launcherLibraryLocation = new File((String)args.get(i));
			String launcherLibrary = launcherLibraryLocation.getName();
			Object[] idAndVersion = SplitIdVersionUtil.splitIdUnderscoreVersion(launcherLibrary);
			String id = (String) idAndVersion[0];
			return id;
		}
		List launcherLibraryBundleIds = editor.findLauncherLibraryBundleIds();
		// Only an unambiguous single launcher bundle is used.
		if (launcherLibraryBundleIds.size() == 1) {
			return (String) launcherLibraryBundleIds.get(0);
		}
		return null;
	}

}
