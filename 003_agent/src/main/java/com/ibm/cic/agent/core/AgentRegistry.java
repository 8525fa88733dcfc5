/*
 * Finds the installed agent by reading its registry record once, when the lazily created singleton
 * is first requested, and caches the location, versions, app-data location and 64-bit flag in
 * fields. The inner PPAgentRegistry factory yields a platform policy. The Windows policy reads
 * values through registry-variable substitution, and the Linux one reads a properties file whose
 * path depends on OS400, admin, group or user mode. When the AGENT_REGISTRY_LOCATION system
 * property is set, that file path is read instead on either platform. The constructor also gives
 * the InstallKit context a provider that reads the version getters on each call, and
 * runningInstanceOfIMMatches compares the running install with the recorded location.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IInstallKitContext;
import com.ibm.cic.common.core.repository.RepositoryContext;
import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Version;

public class AgentRegistry {
	
	/**
	 * Subdirectory appended to a recorded location. getLocation accepts the result only if it
	 * contains a configuration directory.
	 */
	protected static final String REQUIRED_INSTALL_LOCATION_NAME = "eclipse"; //$NON-NLS-1$
	
	/**
	 * Cached values start as null files and Version.emptyVersion, and they stay that way when no
	 * valid registry record is found.
	 */
	private File installedAgentLocation = null;
	private Version installedAgentVersion = Version.emptyVersion;
	private Version installedAgentInternalVersion = Version.emptyVersion;
	private File installedAgentAppDataLocation = null;
	private boolean is64bit = false;
	/**
	 * Where the record was read from: the file path, or the registry key on Windows, where
	 * registryFile is set to null.
	 */
	private String registryLocation = null;
	private File registryFile = null;
	private PPAgentRegistry ppReg = new PPAgentRegistry();
	

	private static AgentRegistry instance = null;
	private static final Logger log = Logger.getLogger(AgentRegistry.class, AgentActivator.getDefault());
	
	/**
	 * The policy read runs first, so the getters are filled before the InstallKit provider is
	 * handed out. The InstallKit lookup result is cast and used without a null check.
	 */
	private AgentRegistry() {
		String agentRegistryLocation = System.getProperty("AGENT_REGISTRY_LOCATION"); //$NON-NLS-1$
		if (agentRegistryLocation != null){
        	ppReg.getPolicy().getInstalledAgentValues(agentRegistryLocation);
        }else{
        	ppReg.getPolicy().getInstalledAgentValues();
        }
        
        IInstallKitContext installKitContext = ((IInstallKitContext)RepositoryContext.getInstance().findContext("InstallKit")); //$NON-NLS-1$
        // The provider calls the getters each time, so later changes such as reset() show through
        // it.
        installKitContext.setInstalledAgentVersions(new IInstallKitContext.IProvideAgentVersions(){
			
        	
			public Version getDisplayVersion() {
				return getInstalledAgentVersion();
			}
			
			public Version getInternalVersion() {
				return getInstalledAgentInternalVersion();
			}
        	
        });

	}
	
	/**
	 * Created on the first call, so the constructor's registry read happens then rather than at
	 * class load.
	 */
	public static AgentRegistry getInstance(){
		if (instance == null){
			 instance = new AgentRegistry();
		}
		return instance;
	}
	
	/**
	 * Drops the singleton, so the next getInstance builds a fresh one and reads the registry
	 * again.
	 */
	@Deprecated
	public static void refresh() {
		instance = null;
	}
	
	/**
	 * Clears the location, both versions and the app-data location, but leaves is64bit,
	 * registryLocation and registryFile as they were.
	 */
	public void reset(){
		installedAgentLocation = null;
		installedAgentVersion = Version.emptyVersion;
		installedAgentInternalVersion = Version.emptyVersion;
		installedAgentAppDataLocation = null;
	}
	
	public File getInstalledAgentLocation(){
		return installedAgentLocation;
	}
	
	public Version getInstalledAgentVersion(){
		return installedAgentVersion;
	}
	
	public Version getInstalledAgentInternalVersion(){
		return installedAgentInternalVersion;
	}
	
	public boolean isInstalledAgent64Bit(){
		return is64bit;
	}
	public File getInstalledAgentAppDataLocation(){
		return installedAgentAppDataLocation;
	}
	
	public String getRegistryLocation(){
		return registryLocation;
	}
	
	public File getRegistryFile(){
		return registryFile;
	}

	/**
	 * Null maps to Version.emptyVersion. Other strings go to the OSGi Version parser, which throws
	 * IllegalArgumentException on a malformed value; "1.8.5" gives major 1, minor 8, micro 5.
	 */
	public  static Version getVersion(String val){
		if (val == null){
			return Version.emptyVersion;
		}
		return new Version(val);
	}
	
	/**
	 * Returns true when running from a workspace or when the platform has no install location.
	 * Otherwise the install location's path, or its parent in server mode, must equal the recorded
	 * location. File.equals compares the abstract paths as written, not canonical ones.
	 */
	public boolean runningInstanceOfIMMatches(){
		boolean  return_value = isRunningInWorkspace();	
		if (!return_value){
			Location installLocation = Platform.getInstallLocation();
			if (installLocation != null){
				File cuLocation = new File (installLocation.getURL().getFile());
				if (CmdLine.CL.isServerMode())
					cuLocation = cuLocation.getParentFile();
				return_value = cuLocation.equals(getInstalledAgentLocation());
				if (!return_value)
					log.debug(Messages.CommonSettings_Error_OnlyInstallingNonAdminCanRunIM);
				else
					log.debug("Registry informaion is matching the running process");
			} else {
				return_value = true;
			}
		}else{
			log.debug("IM is running in eclipse workspace"); //$NON-NLS-1$
		}
		return return_value;
	}


	/**
	 * True when this bundle's install location resolves to a directory.
	 */
	private boolean isRunningInWorkspace() {
		boolean return_value;
		// is the adapter dir in our running path
		File adapterLocation = new File(PlatformUtils.getInstallLocation(AgentActivator.getDefault().getBundle()));
		if (adapterLocation.isDirectory())
			return_value = true;
		else
			return_value = false;
		return return_value;
	}
	
	/**
	 * Factory whose base class decides which create method to call; getPolicy casts that result to
	 * the shared base type.
	 */
	public class PPAgentRegistry extends AbstractPlatformPolicyFactory{	
		@Override
		protected Object createLinuxPolicy() {
			return new PPAgentRegistryLinux();
		}
	
		@Override
		protected Object createWindowsPolicy() {
			return new PPAgentRegistryWindows();
		}

		PPAgentRegistryCommon getPolicy() {
			return (PPAgentRegistryCommon) getPlatformPolicy();
		}
	
		/**
		 * Shared reading logic for both platforms; it writes straight into the outer AgentRegistry
		 * fields.
		 */
		abstract class PPAgentRegistryCommon {
			
			protected static final String LOCATION = "location"; //$NON-NLS-1$
			protected static final String INTERNAL_VERSION = "internalVersion"; //$NON-NLS-1$
			protected static final String IS64BIT = "is64bit"; //$NON-NLS-1$
			protected static final String VERSION = "version"; //$NON-NLS-1$
			protected static final String APP_DATA_LOCATION = "appDataLocation"; //$NON-NLS-1$
			private static final String CONFIGURATION ="configuration"; //$NON-NLS-1$
			private static final String CONFIG_INI = "config.ini"; //$NON-NLS-1$
			private static final String REGISTRY_FILE_VERSION = "registryVersion"; //$NON-NLS-1$
			
		
			
			
			abstract void getInstalledAgentValues();
		
					
			/**
			 * For example, "/opt/IM" yields "/opt/IM/eclipse", returned only if
			 * "/opt/IM/eclipse/configuration" is a directory. Otherwise, or for null, the record
			 * is treated as absent.
			 */
			protected File getLocation(String value){
				if(value == null) {
					return null;
				}
				File loc = new File(value, REQUIRED_INSTALL_LOCATION_NAME);
				File configLoc = new File (loc, CONFIGURATION);
				if(!configLoc.isDirectory()) {
					return null;
				}
				return loc;
			}
		
			
			/**
			 * An explicit value wins. Otherwise cic.appDataLocation is read from
			 * configuration/config.ini under installedAgentLocation, which both callers set just
			 * before this call. If the key is missing, new File(null) throws NullPointerException,
			 * and the catch logs it and returns null, just as for a read failure.
			 */
			protected File getAppDataLocation(String value){
				
				if(value != null)
					return new File (value);
				
				File loc = getInstalledAgentLocation();
				if (loc == null) 
					return null;
				File configLoc = new File (loc, CONFIGURATION);
				File configIniLoc = new File (configLoc, CONFIG_INI);
			
				try {
					Properties props = FileUtil.readProperties(configIniLoc);
					value = props.getProperty("cic.appDataLocation"); //$NON-NLS-1$
					return new File(value);
				} catch (Exception e) {
					log.error(e);
					return null;
				} 
										
			}

			/**
			 * registryLocation and registryFile are recorded even when the file is missing or
			 * unreadable. The cached fields change only when the location is valid; otherwise
			 * earlier values stay.
			 */
			void getInstalledAgentValues(String fileLocation){
				registryLocation = fileLocation;
				registryFile = new File(fileLocation);
				if (!registryFile.isFile()) {
					return;
				}

				Properties props = readProperties();
				if (props == null) {
					return;
				}
				File loc = getLocation(props.getProperty(LOCATION));
				if (loc != null) {
					installedAgentLocation = loc;
					installedAgentVersion = getVersion(props.getProperty(VERSION));
					installedAgentInternalVersion = getVersion(props.getProperty(INTERNAL_VERSION));
					installedAgentAppDataLocation = getAppDataLocation(props.getProperty(APP_DATA_LOCATION));
					// parseBoolean gives true only for "true" in any case; null gives false.
					is64bit = Boolean.parseBoolean(props.getProperty(IS64BIT));
				}
			}
			/**
			 * Files with a registryVersion key are parsed as standard properties. Files without it
			 * are read again raw, splitting each line at its first '=', so "location=C:\IM" keeps
			 * its backslash, which the properties parser would treat as an escape. Lines without
			 * '=' are skipped and keys are not trimmed. Returns null on any read error.
			 */
			private Properties readProperties() {
				Properties props;
				try {
					props = FileUtil.readProperties(registryFile);
				} catch (IOException e) {
					log.error(e);
					return null;
				}

				String ver = props.getProperty(REGISTRY_FILE_VERSION);
				if (ver != null) {
					return props;
				}

				// un-versioned old format, we can't use the props parser since the
				// values may not be escaped properly.
				props.clear();
				BufferedReader bufReader = null;
				try {
					bufReader = new BufferedReader(Encodings.DEFAULT.reader(registryFile));
					String line;
					while ((line = bufReader.readLine()) != null) {
						int i = line.indexOf('=');
						if (i >= 0) {
							props.setProperty(line.substring(0, i), line.substring(i + 1));
						}
					}
					return props;
				} catch (IOException e) {
					log.error(e);
				} finally {
					FileUtil.close(bufReader);
				}
				return null;

				
			}


			
		
		}
		
		
		class PPAgentRegistryWindows extends PPAgentRegistryCommon {
	
			/**
			 * Empty outside beta; otherwise a space followed by the beta property, appended to the
			 * key name.
			 */
			private final String betaProperty = CicCommonSettings.isBeta() ? " " + CicCommonSettings.getBetaProperty() : ""; //$NON-NLS-1$//$NON-NLS-2$
			/**
			 * Admin mode reads the machine-wide HKLM key; every other mode reads the current
			 * user's HKCU key.
			 */
			private final String registryBase = CicCommonSettings.getAccessRightsMode().isAdminMode()
				? "HKLM\\SOFTWARE\\IBM\\Installation Manager"+betaProperty //$NON-NLS-1$ //$NON-NLS-2$ 
				: "HKCU\\SOFTWARE\\IBM\\Installation Manager"+betaProperty; //$NON-NLS-1$ //$NON-NLS-2$
	
	
			/**
			 * Builds a ${registry:<key>\<name>} expression and resolves it. A result that still
			 * starts with '$' is taken as unresolved and, like null or any exception, yields null.
			 */
			private String getWin32InstalledAgentValue(String name) {
				try {
					String value = VariableSubstitution.getInstance().performVariableSubstitutions(
						"${registry:" + registryBase + '\\' + name + '}', false); //$NON-NLS-1$
					if (value == null || value.charAt(0) == '$')
						return null;

					return value;
				} catch (Exception e) {
					return null;
				} 
			}
		
			/**
			 * Fills the fields in the same order as the file reader, with each value read from the
			 * registry key instead of a file.
			 */
			void getInstalledAgentValues(){
				registryLocation = registryBase;
				registryFile = null;
				File loc = getLocation(getWin32InstalledAgentValue(LOCATION));
				if (loc != null){
					installedAgentLocation = loc;
					installedAgentVersion = getVersion(getWin32InstalledAgentValue(VERSION));
					installedAgentInternalVersion = getVersion(getWin32InstalledAgentValue(INTERNAL_VERSION));
					installedAgentAppDataLocation = getAppDataLocation(getWin32InstalledAgentValue(APP_DATA_LOCATION));
					is64bit = Boolean.parseBoolean(getWin32InstalledAgentValue(IS64BIT));
				}
			}
		}
	
	
	
		class PPAgentRegistryLinux extends PPAgentRegistryCommon {
	
			/**
			 * The beta property is appended without an isBeta check, unlike the Windows key name.
			 */
			private final String relativeFileLocation = "/etc/.ibm/registry/InstallationManager"+CicCommonSettings.getBetaProperty() +".dat"; //$NON-NLS-1$ //$NON-NLS-2$
			private final String os400AdminRelativeFileLocation = "/QIBM/InstallationManager/.ibm/registry/InstallationManager"+CicCommonSettings.getBetaProperty() +".dat"; //$NON-NLS-1$ //$NON-NLS-2$

			/**
			 * OS400 admin uses the fixed QIBM path. OS400 in other modes, and non-OS400 user mode,
			 * put the user's home in front of the relative path. Non-OS400 admin uses the /etc
			 * path as it is, and group mode puts the application data location in front of it.
			 */
			private final String fileLocation = CicCommonSettings.isOS400() ? 
												(CicCommonSettings.getAccessRightsMode().isAdminMode() ? 
													os400AdminRelativeFileLocation : ( new CicFileLocation(System.getProperty("user.home")).append(relativeFileLocation)).toString()) : //$NON-NLS-1$
												(CicCommonSettings.getAccessRightsMode().isAdminMode() ? 
													relativeFileLocation : (CicCommonSettings.getAccessRightsMode().isGroupMode() ? 
															CicCommonSettings.getApplicationDataLocation() + relativeFileLocation : (new CicFileLocation(System.getProperty("user.home")).append(relativeFileLocation)).toString()));
	
			/**
			 * Delegates to the shared file reader with the path chosen by mode.
			 */
			void getInstalledAgentValues(){
				getInstalledAgentValues(fileLocation);
			}
		}
	}
}
