package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.internal.commands.SilentInstallPreferenceHandler;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.ILicenseCommand;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.core.internal.headless.IProfileCommand;
import com.ibm.cic.agent.core.internal.headless.IRollbackCommand;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.agent.core.internal.preferences.ProfileContext;
import com.ibm.cic.agent.internal.core.AdaptorManager;
import com.ibm.cic.agent.internal.core.Director;
import com.ibm.cic.agent.internal.core.EntityLocator;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.core.MetadataCache;
import com.ibm.cic.agent.internal.core.RequiredComponents;
import com.ibm.cic.agent.internal.core.SelectorExpander;
import com.ibm.cic.agent.internal.core.history.HistoryStore;
import com.ibm.cic.common.core.cms.ComponentMapService;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.core.internal.repository.RepositoryRef;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.TwoTierMap;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.DirectoryRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroupComponentMapProvider;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.FileName;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.SharedFileLock;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.downloads.ProxyProtocol;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.logging.ConsoleLog;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyDataParser;
import com.ibm.cic.licensing.common.util.LicensePolicyDataWriter;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.icu.util.StringTokenizer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

@SuppressWarnings("restriction")
public class Agent implements IPreferenceChangeListener {

	public static final String PI_AGENT = getBundleId();
	
	public static final String VAR_AGENT_LAUNCH_COMMAND = "agent.launch.command";
	public static final String VAR_AGENT_INSTALL_LOCATION = "agent.install.location";
	public static final String VAR_AGENT_CACHE_LOCATION = "cacheLocation";
	public static final String VAR_AGENT_APPDATA_LOCATION  = "cic.appDataLocation";

	public static final String AGENT_OFFERING_ID = "com.ibm.cic.agent";
	public static final String[] AGENT_OFFERING_FEATURES = new String[] { "agent_core", "agent_jre" };
	public static final String QUALIFIED_ECLIPSE_CONTEXT_ID = "com.ibm.sdp.eclipse.ide"; //$NON-NLS-1$

	public static final String VALIDATE_ARG = "-validate";
	public static final String HEADLESS_ARG = "-silent";
	public static final String INITIALIZE_ARG = "-initializeAgentData";
	public static final String PURGE_ALL_ARG = "-purgeAgentAll";
	public static final String PURGE_DATA_ARG = "-purgeAgentData";
	public static final String PRESERVE_PREFS_ARG = "-preservePreferences"; 
	
	public static final String AGENT_PROFILE = "Self";

	public static final String FILENAME_INSTALL_REGISTRY = "installRegistry.xml";
	public static final String FILENAME_INSTALL_PUBLICATION = "installed.xml";
	
	private static final String FILENAME_ADAPTERS = "adapters";
	private static final String FILENAME_LOGS = "logs";
	private static final String FILENAME_HISTORIES = "histories";
	private static final String FILENAME_LICENSE = "license";
	private static final String FILENAME_BUNDLES = "bundles";
	private static final String FILENAME_PREFERENCES = ".settings";

	private static final String AGENT_LOCK_FILE = ".imlock";

	private static final String[] requiredInstallAdaptors = new String[] { "native", "eclipse" };
	private static final Logger log = Logger.getLogger(Agent.class, AgentActivator.getDefault());

	private static Agent instance = null;

	/**
	 * @return Singleton instance of the agent.
	 */
	public static Agent getInstance() {
		if (instance == null) {
			instance = new Agent();
		}
		return instance;
	}
	
	/**
	 * @return Singleton log for the agent.
	 */
	public static Logger getLogger() {
		return log;
	}
	
	private boolean needRestart = false;
	private RepositoryGroup agentRepositoryGroup = null;
	private IStatus agentRepositoryGroupStatus = null;
	private Director director;
	private File adapterStorage;
	private SharedFileLock lock;
	private IEclipsePreferences currentUserPreferences;
	private MetadataCache metadataCache;
	private IOffering installedAgentOffering;
	private boolean updatingAgent = false;
	private CacheManager agentSelfCache;
	private static final String SELF_CACHE_NAME = "agent self cache"; 
	private static final String SELF_CACHE_DESCRIPTION = "Agent Self Repository"; 
	private static final String SELF_CACHE_CLEAN_PROPERTY = "cleanSelfCache";
	private CacheManager agentBundleCache;
	private static final String BUNDLE_CACHE_NAME = "agent bundle cache"; 
	private static final String BUNDLE_CACHE_DESCRIPTION = "Agent Bundle Repository"; 
	private IAgentEventManager eventManager = null;
	private HistoryStore historyStore;
	private boolean isRecordMode = false;
	private IInput recordOutput = null;
	private String recordFilePath = null;
	private IServerCommand serverCommand = null;
	private boolean isCleanMode = false;
	private ServiceRegistration service = null;
	private String previousUniqueifier;
	private int prevDefaultConsoleLogLevel;
	
	private boolean settingEclipseCacheLocationByPreference = false;
	
	private static boolean loggedMissingAgentOffering = false;
	/**
	 * This must match the version written in agentOfferingString, because checkAgentRequirement
	 * uses it to recognise the manufactured offering.
	 */
	private static Version MANUFACTURED_AGENT_VERSION = new Version(0, 9, 9);
	private static String agentOfferingString = "<?xml version='1.0' encoding='UTF-8'?>\n" //$NON-NLS-1$
			+ "<?metadata version='0.0.4'?>\n" //$NON-NLS-1$
			+ "<offering id='com.ibm.cic.agent' version='0.9.9'  assemblyId='com.ibm.cic.agent.main' assemblyVersion='0.9.9'>\n" //$NON-NLS-1$
			+ "  <featureGroup kind='RequiredAndVisible'>\n" //$NON-NLS-1$
			+ "    <information name='IBM Installation Manager'>\n" //$NON-NLS-1$
			+ "      IBM Installation Manager is a tool used to install\n" //$NON-NLS-1$
			+ "      and manage software application.\n" //$NON-NLS-1$
			+ "    </information>\n" //$NON-NLS-1$
			+ "    <feature id='agent_core' selectionId='agent_core'\n" //$NON-NLS-1$
			+ "      kind='SelectedByDefault'>\n" //$NON-NLS-1$
			+ "      <information name='Required Files'>\n" //$NON-NLS-1$
			+ "        This includes core files for Installation Manager\n" //$NON-NLS-1$
			+ "      </information>\n" //$NON-NLS-1$
			+ "    </feature>\n" //$NON-NLS-1$
			+ "    <feature id='agent_jre' selectionId='agent_jre'\n" //$NON-NLS-1$
			+ "      kind='SelectedByDefault'>\n" //$NON-NLS-1$
			+ "      <information name='Java Runtime Environment'>\n" //$NON-NLS-1$
			+ "        This includes Java Runtime Environment\n" //$NON-NLS-1$
			+ "      </information>\n" //$NON-NLS-1$
			+ "    </feature>\n" //$NON-NLS-1$
			+ "  </featureGroup>\n" //$NON-NLS-1$
			+ "  <information name='IBM Installation Manager'>\n" //$NON-NLS-1$
			+ "    IBM Installation Manager is a tool used to install\n" //$NON-NLS-1$
			+ "    and manage software application.\n" //$NON-NLS-1$
			+ "  </information>\n" //$NON-NLS-1$
			+ "  <property name='default.location.win32'    value='C:\\Program Files\\IBM\\Installation Manager'/>\n" //$NON-NLS-1$
			+ "  <property name='default.profile' value='IBM Installation Manager'/>\n" //$NON-NLS-1$
			+ "  <property name='default.location.linux'\n" //$NON-NLS-1$
			+ "    value='/opt/IBM/InstallationManager'/>\n" //$NON-NLS-1$
			+ "  <assembly id='com.ibm.cic.agent.main' version='0.9.9' seCount='2'>\n" //$NON-NLS-1$
			+ "    <selector id='agent_core'/>\n" //$NON-NLS-1$
			+ "    <selector id='agent_jre'/>\n" //$NON-NLS-1$
			+ "    <includedShareableEntity id='foo.bar' version='3.2.0'\n" //$NON-NLS-1$
			+ "      tolerance='[3.2,3.3)'>\n" //$NON-NLS-1$
			+ "      <includedSelector selectorId='main'>\n" //$NON-NLS-1$
			+ "        <selectedBy id='agent_core'/>\n" //$NON-NLS-1$
			+ "      </includedSelector>\n" //$NON-NLS-1$
			+ "    </includedShareableEntity>\n" //$NON-NLS-1$
			+ "    <includedShareableEntity id='bar.foo' version='3.2.0'\n" //$NON-NLS-1$
			+ "      tolerance='[3.2,3.3)'>\n" //$NON-NLS-1$
			+ "      <includedSelector selectorId='jre'>\n" //$NON-NLS-1$
			+ "        <selectedBy id='agent_jre'/>\n" //$NON-NLS-1$
			+ "      </includedSelector>\n" //$NON-NLS-1$
			+ "    </includedShareableEntity>\n" //$NON-NLS-1$
			+ "  </assembly>\n" //$NON-NLS-1$
			+ "  <su id='foo.bar' version='3.2.0' iuCount='1'>\n" //$NON-NLS-1$
			+ "    <selector id='main'/>\n" //$NON-NLS-1$
			+ "    <iu id='foo.bar' version='1.0.0' adapterId='eclipse'>\n" //$NON-NLS-1$
			+ "      <selectedBy id='main'/>\n" //$NON-NLS-1$
			+ "      <adapterSpecificData>\n" //$NON-NLS-1$
			+ "      </adapterSpecificData>\n" //$NON-NLS-1$
			+ "    </iu>\n" //$NON-NLS-1$
			+ "  </su>\n" //$NON-NLS-1$
			+ "  <su id='bar.foo' version='3.2.0' iuCount='1'>\n" //$NON-NLS-1$
			+ "    <selector id='jre'/>\n" //$NON-NLS-1$
			+ "    <iu id='bar.foo' version='1.0.0' adapterId='native'>\n" //$NON-NLS-1$
			+ "      <selectedBy id='jre'/>\n" //$NON-NLS-1$
			+ "      <adapterSpecificData>\n" //$NON-NLS-1$
			+ "      </adapterSpecificData>\n" //$NON-NLS-1$
			+ "    </iu>\n" //$NON-NLS-1$
			+ "  </su>\n" //$NON-NLS-1$
			+ "</offering>\n"; //$NON-NLS-1$

	/**
	 * singleton constructor
	 */
	private Agent() {
		// needed for singleton.
	}
	
	public boolean isReady() {
		if (service != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The agent's bundle ID.
	 */
	public static String getBundleId() {
		return AgentActivator.getPluginId();
	}

	/**
	 * Restarts Agent with the given profile
	 *
	 * @param profile
	 * @return the status of restart
	 */
	public IStatus restart(Profile profile) {
		return director.restart(profile);
	}
	
	/**
	 * Wakes up the agent and prepares for further operations.
	 *
	 * @return status of agent initialization.
	 */
	public IStatus start() {
		return start(true);
	}

	/**
	 * When locking is false, the caller already holds the lock. purgeAll, purgeAgentData and
	 * initializeAgentData acquire it first.
	 */
	private IStatus start(boolean locking) {
		initializeAgentPreferences();
		// acquire lock.
		IStatus status = locking ? acquireLock() : Status.OK_STATUS;
		if (status.isOK()) {
			setNeedRestart(false);
			// The previous uniqueifier is saved so stop can restore it. It is restored only while
			// the lock is held, which matches when it was cleared here.
			previousUniqueifier = TempUtil.getUniqueifier();
			TempUtil.setUniqueifier(""); //$NON-NLS-1$
			setLogDirectory();

			log.info(Messages.Agent_Starting);

			// restoreState runs after the lock is acquired because it opens the install registry
			// and the cache.
			status = restoreState();
			setProxyPreferences();
			setLicenseSettings();
			BundleContext context = AgentActivator.getDefault().getContext();
			// Registering the service is what makes isReady return true. stop unregisters it.
			service = context.registerService(Agent.class.getName(), this, null);
			ComponentMapService.getInstance().add(getRepositoryGroupComponentMapProvider());
		}
		return status;
	}

	/**
	 * Acquires the agent lock.
	 *
	 * @return status of lock acquisition.
	 */
	private IStatus acquireLock() {
		// A second acquire without a release is reported as an error rather than replacing the
		// held lock.
		if (lock != null) {
			return StatusUtil.getError(-1, Messages.Agent_Unbalanced_Acquire_Release_Lock, null);
		}
		lock = new SharedFileLock(getAgentData(AGENT_LOCK_FILE));
		IStatus status = lock.acquire();
		if (!status.isOK()) {
			status = StatusUtil.getMultiStatus(-1, Messages.Agent_Unable_To_Acquire_Lock, status);
			// On failure the field is cleared so a later acquire can retry and stop does not
			// release a lock that was never held.
			lock = null;
		}
		return status;
	}

	/**
	 * Restores the agent's state. Must be called after acquiring lock.
	 *
	 * @return status
	 */
	private IStatus restoreState() {
		log.info(Messages.Agent_Restoring_State);
		MultiStatus status = new MultiStatus();
		// set properties.
		try {
			InstallRegistry.getInstance().open();
		} catch (IOException e) {
			status.add(new Status(IStatus.ERROR, PI_AGENT, 1, e.getMessage(), null));
		}
		// The agent offering is looked up once the install registry is open, so the running
		// version is logged early.
		getAgentOffering();
		setAgentLocation();
		// open the repository (will be used to reference installed content)
		try {
			CacheManager.getDefaultInstance().open();
		} catch (CacheManager.CacheManagerException e) {
			status.add(new Status(IStatus.ERROR, PI_AGENT, 1, e.getMessage(), null));
		}
		// The director and history store are created before the agent profile is initialized,
		// because the history is stored in profiles.
		createDirector();
		restoreHistory();
		initializeAgentProfile();

		// Missing native or eclipse adaptors are added to the status along with any earlier open
		// failures.
		status.add(AdaptorManager.getInstance().validateInstallAdaptors(requiredInstallAdaptors));
		if (!status.isOK()) {
			status.setMessage(Messages.Agent_Error_Restoring_Installation_Manager_State);
		}

		return status;
	}

	/**
	 * Puts the agent to rest.
	 */
	public void stop() {
		stop(false);
	}

	public void stop(boolean noPersist) {
		log.info(Messages.Agent_Stopping);
		// for record mode only
		if (recordOutput != null && recordFilePath != null) {
			File recordFile = new File(recordFilePath);
			try {
				// record eclipsecache
				recordEclipseCache();
				recordProxySettings();
				// create output directories if they don't exist.
				File recordFileDir = recordFile.getAbsoluteFile().getParentFile();
				if (!recordFileDir.exists()) {
					recordFileDir.mkdirs();
				}

				recordOutput.save(recordFile);
				recordOutput = null;
				isRecordMode = false;
				isCleanMode = false;
			} catch (Exception e) {
				log.error(e);
			}
		}
		
		if (service != null) {
			service.unregister();
			service = null;
		}
		
		try {
			if (InstallRegistry.getInstance().isOpen()) {
				InstallRegistry.getInstance().close();
			}

			if (CacheManager.getDefaultInstance().isOpen()) {
				CacheManager.getDefaultInstance().close();
			}

			if (director != null) {
				director.stop(new NullProgressMonitor());
			}
			// null out fields
			UserFeedback.setProvider(null);
			UndoProgress.setProvider(null);

			if (adapterStorage != null) {
				Util.deleteEmptyDirs(adapterStorage);
			}
		} catch (IOException e) {
			// swallow
		} finally {
			// The instance location and lock are released in finally so a failed close still frees
			// them.
			Location location = Platform.getInstanceLocation();
			if (location != null) {
				location.release();
			}
			if (lock != null) {
				TempUtil.setUniqueifier(previousUniqueifier);
				lock.release();
				lock = null;
			}
		}
		
		ComponentMapService.getInstance().remove(getRepositoryGroupComponentMapProvider());
				
		// Clean mode swapped in a temporary preference handler in setCleanMode, which is undone
		// here.
		if (isCleanMode()) {
			// set the preference handler back to something normal.
			CicPreferenceManager.getInstance().setRemotePreferenceHandler();
		}
		
		// This restores the console log level saved by setLogDirectory during start.
		LogManager.setDefaultLevel(ConsoleLog.class.getName(), prevDefaultConsoleLogLevel);
	}
	
	private void recordEclipseCache() {
		IPreferenceCommand cacheLocation = CommandFactory.createPreferenceCommand();
		cacheLocation.setValue(ICicPreferenceConstants.ECLIPSE_CACHE_LOCATION.key(), getCacheLocation());
		recordOutput.addCommand(cacheLocation);
	}
	
	private void setLogDirectory() {
		
		// The previous level is kept so stop can put it back.
		prevDefaultConsoleLogLevel = LogManager.setDefaultLevel(ConsoleLog.class.getName(), Level.getLevel(UserOptions.getAgentDefaultConsoleLogLevel()));
		
		// If no log location preference is set, logs go to the logs folder under the application
		// data location.
		LogManager.setDirectory(CicPreferenceManager.getInstance().getString(ICicPreferenceConstants.LOG_LOCATION.key(), getAgentData(FILENAME_LOGS).toString()));
	}
	
	private void setProxyPreferences(){
		// Both current and default preference sets are handed to the download layer, current
		// first.
		PreferencesHolder.INSTANCE.add(CicPreferenceManager.getInstance().getCurrentPreferenceHandler().getPreferences());
		PreferencesHolder.INSTANCE.add(CicPreferenceManager.getInstance().getDefaultsPreferenceHandler().getPreferences());
	}
	
	public File getLicensePolicyFile(){
		File policyFileDir = getAgentDataLicenseLocation();
		if (!policyFileDir.exists()) {
			policyFileDir.mkdirs();
		}
		IPath agentDataLicensePath = new Path(policyFileDir.getAbsolutePath());
		File policyFile = LicUserUtils.getInstallTimeLicensePolicyFile(agentDataLicensePath).toFile();
		return policyFile;
	}
	
	public void setLicenseSettings(LicensePolicyData policyData) throws IOException{
		
		// apply policy to the system
		File policyFile = getLicensePolicyFile();
		LicensePolicyDataWriter.write(policyFile, policyData);
		
		// for recording
		if (isRecordMode() && recordOutput != null
				&& recordFilePath != null) {
			// if in record mode, save the file to the record location and add
			// the policy call the command.
			File recordFile = new File(recordFilePath).getAbsoluteFile();
			File parentDir = recordFile.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			if (parentDir.isDirectory()) {
				// save the file
				String licenseFileName = "license.opt";
				File licensePolicyFile = new File(parentDir, licenseFileName);
				LicensePolicyDataWriter.write(licensePolicyFile, policyData);
				
				// record the command.
				ILicenseCommand licenseCommand = CommandFactory.createLicenseCommand();
				licenseCommand.setPolicyFile(licenseFileName);
				recordOutput.addCommand(licenseCommand);
			}
			
		}

	}
	
 	public IStatus setLicenseSettingsFromFile(String fileLocation){
 		IStatus status = Status.OK_STATUS;
 		
 		// A null location leaves the current policy unchanged and returns OK.
 		if (fileLocation != null){
 			// load and apply the policy to the system
 			LicensePolicyDataParser parser = new LicensePolicyDataParser();
 			// see if it is a URL first
 			try{
				// The location is tried as a URL first. Anything that is not a URL is parsed as a
				// local path.
				URL rlfUrl = new URL(fileLocation);
				parser.parse(rlfUrl);
 			} catch (MalformedURLException e){
 				parser.parse(fileLocation);
 			}

			try{
				LicensePolicyData data =  parser.getLicensePolicyData();
				setLicenseSettings(data);
			} catch (IOException e){
				return new Status(IStatus.ERROR, PI_AGENT, 1, e.getMessage(), null);
			}
 		}
		return status;
	}
	
	private void setLicenseSettings(){
		String remoteLicenseFile = CicPreferenceManager.getInstance().getString(ICicPreferenceConstants.PREF_LICENSE_POLICY_LOCATION.key(), null);
		setLicenseSettingsFromFile(remoteLicenseFile);
		// Whatever policy file is present, whether just written or left from before, is reloaded
		// into the policy manager.
		if (getLicensePolicyFile().exists()){
			PolicyManager.reload(getLicensePolicyFile().getAbsolutePath());
		}
	}

	private void setAgentLocation() {
		String searched = "-launcher"; //$NON-NLS-1$
		String property = System.getProperty("eclipse.commands"); //$NON-NLS-1$
		String launcherCommand = null;
		String agentInstallLocation = null;
		if (property != null) {
			int start = property.indexOf(searched);
			if (start != -1) {
				start += searched.length();
				// The search for the closing newline starts two characters past "-launcher", and
				// the substring skips the newline that follows the argument. For example,
				// "-launcher\n/opt/IM/launcher\n..." yields "/opt/IM/launcher".
				int end = property.indexOf("\n", start + 2); //$NON-NLS-1$
				launcherCommand = property.substring(start + 1, end);
			}
		}
		if (launcherCommand != null) {
			// The install location is the launcher's directory, for example "/opt/IM" for
			// "/opt/IM/launcher".
			String launcherLocation = PathUtil.removeSimpleName(launcherCommand);
			agentInstallLocation = launcherLocation;
		} else if (System.getProperty("jnlpx.jvm") != null) {
			try {
				Class<?> appFinderClass = Class
						.forName("com.ibm.cic.agent.internal.appfinder.AppFinder");
				Method m = appFinderClass.getMethod("getBase");
				String baseApp = (String) m.invoke(appFinderClass);
				// Under JNLP the launch command is recorded as "JNLP", the JNLP home and the
				// agentUI.jnlp URL, separated by newlines. The install location stays unset and is
				// recorded as "NOT INSTALLED".
				launcherCommand = "JNLP\n" + System.getProperty("jnlpx.home")
						+ '\n' + baseApp + "/agentUI.jnlp";
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} else {
			String jarName = System.getProperty("java.class.path"); //$NON-NLS-1$
			String javaHome = System.getProperty("java.home");
			// For a plain java launch, the install location is the directory of the class path
			// entry. This assumes the class path is a single jar.
			launcherCommand = "JAVA\n" + javaHome + '\n' + jarName;
			File jarFile = new File(jarName);
			agentInstallLocation = jarFile.getParent();
		}

		if (launcherCommand == null) {
			launcherCommand = "NOT FOUND"; //$NON-NLS-1$
		}
		InstallRegistry.getInstance().setProperty(VAR_AGENT_LAUNCH_COMMAND,
				LogUtil.fixNewlines(launcherCommand));
		InstallRegistry.getInstance().setProperty(VAR_AGENT_CACHE_LOCATION,
				getCacheLocation());

		if (agentInstallLocation == null) {
			agentInstallLocation = "NOT INSTALLED";
		}
		InstallRegistry.getInstance().setProperty(VAR_AGENT_INSTALL_LOCATION,
				agentInstallLocation);
		InstallRegistry.getInstance().setProperty(VAR_AGENT_APPDATA_LOCATION,
				CicCommonSettings.getApplicationDataLocation());
	}

	/**
	 * Creates and initializes the director.
	 */
	private void createDirector() {
		if (director == null) {
			director = new Director(this);
		}
	}

	/**
	 * Ensure agent profile exists.
	 */
	private void initializeAgentProfile() {
		final String PROTOCOL_FILE = "file"; //$NON-NLS-1$

		Profile selfProfile = InstallRegistry.getInstance().getProfile(Agent.AGENT_PROFILE);
		if (selfProfile == null) {
			selfProfile = new Profile(Agent.AGENT_PROFILE, "self"); //$NON-NLS-1$
			String configurationLocation = System.getProperty("osgi.configuration.area");
			// A "file:" prefix is stripped so the value can be used as a file path. For example,
			// "file:/opt/IM/configuration" becomes "/opt/IM/configuration", with install location
			// "/opt/IM".
			if (configurationLocation.startsWith(PROTOCOL_FILE + ":")) { //$NON-NLS-1$
				configurationLocation = configurationLocation.substring(PROTOCOL_FILE.length()+1);
			}
			selfProfile.setInstallLocation( new File(configurationLocation).getParent());
			InstallRegistry.getInstance().addProfile(selfProfile);
			selfProfile.getRootContext().addAdaptorType( "eclipse");
			selfProfile.getRootContext().setLocalProperty( "configLocation", configurationLocation);
		} else if (selfProfile.getRootContext().getSubcontexts().length == 0){
			// ensure the agent profile has a context for the eclipse adaptor
			String configurationLocation = System.getProperty("osgi.configuration.area");
			if (configurationLocation.startsWith(PROTOCOL_FILE + ":")) { //$NON-NLS-1$
				configurationLocation = configurationLocation.substring(PROTOCOL_FILE.length()+1);
			}
			selfProfile.setInstallLocation( new File(configurationLocation).getParent());
			selfProfile.getRootContext().addAdaptorType( "eclipse");
			selfProfile.getRootContext().setLocalProperty( "configLocation", configurationLocation);
		} else if (selfProfile.getData(SELF_CACHE_CLEAN_PROPERTY) != null) {
			// This is reached only when the profile already has subcontexts and a clean was
			// requested by a previous updateAgent.
			cleanAgentSelfCache(selfProfile);
		}
	}
	
	/**
	 * Ensure history started. Has to be done after Profile Class installed
	 * because history is stored in profile
	 */
	private void restoreHistory() {
		if (historyStore == null) {
			historyStore = new HistoryStore(this);
		}
	}

	/**
	 * Resets the agent data (must take agent lock)
	 *
	 * @param preservePreferences
	 *            true if not desired to reset user preferences.
	 * @return status.
	 */
	public IStatus purgeAll(boolean preservePreferences) {
		// The lock is taken here and start runs without locking, so the lock covers the whole
		// purge.
		IStatus status = acquireLock();
		if (status.isOK()) {
			status = start(false);
			if (status.isOK()) {
				// Install locations are purged while the profiles are still registered, because
				// deleteAllProfiles and doAgentDataPurge remove the records that give those
				// locations.
				purgeCache();
				purgeAllProfiles();
				doAgentDataPurge();
				deleteAllProfiles();
				if (!preservePreferences) {
					purgeCurrentUserPreferences();
				}
			}
			stop(true);
		}
		return status;
	}

	public File getInstallRegistryLocation() {
		return getAgentData(FILENAME_INSTALL_REGISTRY);
	}
	
	public File getAgentDataLicenseLocation(){
		return getAgentData(FILENAME_LICENSE); 
	}

	/**
	 * @return the eclipse cache location from the preferences.
	 */
	public String getCacheLocation() {
		initializeAgentPreferences();
		return CicPreferenceManager.getInstance().getString(ICicPreferenceConstants.ECLIPSE_CACHE_LOCATION.key());
	}

	/**
	 * @return true if the cache location can be changed. This is true if no
	 *         profile other than the agent profile has anything installed.
	 */
	public boolean isCacheLocationChangeable() {
		InstallRegistry ir = InstallRegistry.getInstance();
		for (Iterator i = ir.getProfileInstallRegistries().iterator(); i.hasNext();) {
			InstallRegistry.ProfileInstallRegistry registry = (InstallRegistry.ProfileInstallRegistry) i.next();
			if (!registry.isEmpty()) {
				// for all registries that are not empty, ensure they belong to
				// agent
				if (!registry.isAgentProfile()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return location where Agent bundles are stored.
	 */
	public File getAgentBundleLocation() {
		return getAgentData(FILENAME_BUNDLES);
	}
	
	/**
	 * @return the CacheManager for controlling Agent bundles.
	 */
	public CacheManager getAgentBundleCacheManager() {
		if (agentBundleCache == null) {
			agentBundleCache = new CacheManager(getAgentBundleLocation().getAbsolutePath(), BUNDLE_CACHE_NAME, BUNDLE_CACHE_DESCRIPTION); 
		}
		return agentBundleCache;
	}

	/**
	 * @return location of the Agent Self-Update repository.
	 */
	public File getAgentSelfLocation() {
		String agentSelfLocation = System.getProperty("AGENT_SELF_LOCATION", Platform.getInstallLocation().getURL().getFile());
		File file = new File(agentSelfLocation);
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file;
		}
	}
	
	/**
	 * @return the CacheManager for controlling Agent Self-Update bundles
	 */
	public CacheManager getAgentSelfCacheManager() {
		if (agentSelfCache == null) {
			agentSelfCache = new CacheManager(getAgentSelfLocation().getPath(), SELF_CACHE_NAME, SELF_CACHE_DESCRIPTION) {
				@Override
				public IStatus purge(IProgressMonitor monitor) {
					// While updateAgent runs, purging the self cache is suppressed so that bundles
					// in use by the running update are not deleted.
					if(updatingAgent) {
						return Status.OK_STATUS;
					}
					return super.purge(monitor);
				}
				
				@Override
				protected InstallRegistry.ProfileInstallRegistry[] getProfileInstallRegistries() {
					// Only the agent profile's registry is consulted, so purge considers only
					// bundles that the agent profile references.
					Profile selfProfile = InstallRegistry.getInstance().getProfile(AGENT_PROFILE);
					// Only include the agent profile so that we only delete bundles it is using
					return new InstallRegistry.ProfileInstallRegistry[] { selfProfile.getInstallRegistry() };
				}
			};
		}
		return agentSelfCache;
	}

	/**
	 * Purges the whole cache
	 */
	private void purgeCache() {
		purge(new File(getCacheLocation()));
	}

	/**
	 * Purges all profiles except Agent Profile.
	 */
	private void purgeAllProfiles() {
		Profile[] profiles = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			// we don't purge agent profile here.
			if (!Agent.AGENT_PROFILE.equals(profiles[i].getProfileId())) {
				String installLocation = profiles[i].getInstallLocation();
				if (installLocation != null) {
					purge(new File(installLocation));
				}
			}
		}
	}

	/**
	 * Deletes the given profile from the registry.
	 *
	 * @param profile
	 */
	public void deleteProfile(Profile profile) {
		InstallRegistry.getInstance().removeProfile(profile);
	}

	/**
	 * Deletes all profiles except agent profile.Note that no profile content is
	 * purged.
	 */
	public void deleteAllProfiles() {
		Profile[] profiles = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			if (!Agent.AGENT_PROFILE.equals(profiles[i].getProfileId())) {
				InstallRegistry.getInstance().removeProfile(profiles[i]);
			}
		}
	}

	/**
	 * Purges the Agent Data. Agent data includes global-level data that the
	 * agent has captured during its persistent runs.
	 *
	 * @return status
	 */
	public IStatus purgeAgentData() {
		IStatus status = acquireLock();
		if (status.isOK()) {
			IStatus startStatus = start(false);
			log.statusNotOK(startStatus);
			
			// Don't check start status, even though it may not work
			doAgentDataPurge();

			stop(true);
		}
		return status;
	}

	/**
	 * Purges all data currently owned by agent.
	 */
	private void doAgentDataPurge() {
		purgeAgentBundles();
		purgeAdaptorStorage();
		// The registry is purged before the profile list is cleared, and the histories are purged
		// after it.
		InstallRegistry.getInstance().purge();
		purgeProfileRegistry();
		purgeLogs();
		purgeTempDownloadInProgressArea();
		purgeHistories();
		purgeLicenses();
	}
	
	/**
	 * Purges the adaptor storage.
	 */
	private void purgeAdaptorStorage() {
		purge(getAgentData(FILENAME_ADAPTERS));
	}

	/**
	 * Purges the bundle cache.
	 */
	private void purgeAgentBundles() {
		purge(getAgentData(FILENAME_BUNDLES));
	}

	/**
	 * Purges the profile registry.
	 */
	private void purgeProfileRegistry() {
		Profile[] profiles = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			InstallRegistry.getInstance().removeProfile(profiles[i]);
		}
	}

	/**
	 * Purges the logs.
	 */
	private void purgeLogs() {
		purge(getAgentData(FILENAME_LOGS));
	}

	/**
	 * Purges the downloads in progress.
	 */
	private void purgeTempDownloadInProgressArea() {
		TempUtil.UniqueTempDir utd = DownloadInProgressManager.getUniqueDownloadInProgressRoot(null, 8);
		purge(utd.getUniqueTempDir());
	}

	/**
	 * Purges the user preferences
	 */
	private void purgeCurrentUserPreferences() {
		purge(getAgentData(FILENAME_PREFERENCES));
		if (currentUserPreferences != null) {
			try {
				currentUserPreferences.clear();
			} catch (BackingStoreException bse) {
				log.error(Messages.Agent_Error_Removing_Preference_Node, currentUserPreferences, bse);
			}
			currentUserPreferences = null;
		}
	}

	/**
	 * Purges the histories.
	 */
	private void purgeHistories() {
		purge(getAgentData(FILENAME_HISTORIES));
		// The store is dropped so restoreHistory creates a new one on the next start.
		historyStore = null;
	}
	
	/**
	 * Purges the licenses.
	 */
	private void purgeLicenses() {
		purge(getAgentData(FILENAME_LICENSE));
		// also purge the license location when PURGE_LIC is set.
		if (System.getProperty("PURGE_LIC") != null)
		{
			try {
				purge(getAgentDataLicenseLocation());
			} catch (Exception e) {
				// swallow
			}
		}
	}

	/**
	 * Purges the target.
	 *
	 * @param dirOrFile
	 *            to purge.
	 * @return true if dir or file is successfully purged
	 */
	private static boolean purge(File dirOrFile) {
		return FileUtil.rm_r(dirOrFile, true);
	}
	
	/**
	 * @return the bundle context of the agent
	 */
	public BundleContext getAgentBundleContext() {
		return AgentActivator.getDefault().getContext();
	}

	// ///////////////
	// OFFERING/FIX STUFF
	// ///////////////
	/**
	 * Resolves root assembly of given <code>offeringOrFix</code>, given its
	 * immediate references. Note that this will <b>not find updates</b> to
	 * these references.
	 *
	 * @param offeringOrFix
	 *            resolve target
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return status
	 */
	public IStatus resolve(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		return doResolve(offeringOrFix, null, new IProgressMonitor[] { monitor }, new int[] { 10 });
	}

	private IStatus doResolve(IOfferingOrFix offeringOrFix, String msg, IProgressMonitor[] inOutMonitor) {
		return doResolve(offeringOrFix, msg, inOutMonitor, new int[] {7, 3});
	}

	private IStatus doResolve(IOfferingOrFix offeringOrFix, String msg, IProgressMonitor[] inOutMonitor, int[] monitorWeightages) {
		IStatus status = Status.OK_STATUS;
		// Resolving is skipped when the root assembly is already present, so repeated calls cost
		// nothing after the first.
		if (offeringOrFix.getAssembly() == null) { 
			// need to resolve

			String resolveMsg = NLS.bind(Messages.Agent_Resolving_References_In, offeringOrFix.getName());
			
			log.start(log.info(resolveMsg));
			
			SplitProgressMonitor spm = new SplitProgressMonitor(inOutMonitor[0], msg, monitorWeightages);
			IProgressMonitor monitor = spm.next(); 
			monitor.subTask(resolveMsg);
			status = RepositoryUtils.resolve(offeringOrFix, monitor);
			// A resolve that reports OK but still leaves no assembly is treated as a failure.
			if (status.isOK() && offeringOrFix.getAssembly() == null) {
				status = getFailedToResolveErrMsg(offeringOrFix);
			}
			// With more than one weight, the caller's monitor is replaced by the remaining slice,
			// so the caller reports further work there. For example, with {7, 3}, resolving uses 7
			// parts and the caller continues on the other 3. With a single weight the monitor is
			// left as is.
			if(monitorWeightages.length > 1){
				inOutMonitor[0] = spm.next();
			}
			log.stop();
			log.statusNotOK(status);
		}
		return status;
	}
	
	/**
	 * Sorts given offerings so that self contained ones come first.
	 * @param offerings
	 * @return sorted offerings.
	 */
	public static IOffering[] sort(IOffering[] offerings) {
		// Null, empty and one-element arrays are returned as given. Longer ones are returned as a
		// sorted copy, so the argument is never reordered.
		if (offerings == null || offerings.length < 2) {
			return offerings;
		}
		IOffering[] sorted = new IOffering[offerings.length];
		System.arraycopy(offerings, 0, sorted, 0, offerings.length);
		Arrays.sort(sorted, new OfferingComparator());
		return sorted;
	}
	
	static class OfferingComparator implements Comparator {
		public int compare(Object arg1, Object arg2) {
			boolean isSelfContained1 = isSelfContainedOffering((IOffering) arg1);
			boolean isSelfContained2 = isSelfContainedOffering((IOffering) arg2);
			if (isSelfContained1 == isSelfContained2) {
				return 0;
			}
			// Self-contained offerings sort before extensions. Arrays.sort on objects is stable,
			// so offerings of the same kind keep their input order.
			return isSelfContained1 ? -1 : 1;
		}
	}

	public static boolean isSelfContainedOffering(IOffering offering) {
		String profileId = offering.getProperties().getProperty("default.profile");
		// This is true when default.profile has non-blank text. isExtensionOffering is its exact
		// negation.
		return !(profileId == null || profileId.trim().length() == 0); 
	}

	public boolean isExtensionOffering(IOffering offering) {
		// An offering is an extension if it does not define a default profile.
		String profileId = offering.getProperties().getProperty("default.profile");
		return (profileId == null || profileId.trim().length() == 0); 
	}

	/**
	 * Computes all unresolved dependencies for the given offering or fix.
	 *
	 * @param profile
	 *            profile that will be used for resolution
	 * @param offeringOrFix
	 *            offering or fix for which to compute unresolved dependencies.
	 * @return map of unresolved dependencies <br>
	 * <code>null</code> indicates error in computing unresolved dependencies
	 */
	public Map computeUnresolvedDependencies(Profile profile, IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		if (monitor == null) { 
			monitor = new NullProgressMonitor();
		}
		IProgressMonitor[] inOutMonitor = new IProgressMonitor[] { monitor };
		IStatus status = doResolve(offeringOrFix, null, inOutMonitor);
		monitor = inOutMonitor[0];
		if (!status.isOK()) {
			return null;
		}
		return RequiredComponents.getUnresolved(profile, offeringOrFix, null, null, null, monitor);
	}

	/**
	 * Computes all profiles that can be used to install given offerings at
	 * once.
	 *
	 * If profile status map is given then it is used to report profiles that
	 * can't be recommended, and the map is populated with reasons for
	 * non-compatibility.
	 *
	 * @param offerings
	 *            offerings to be installed
	 * @param profileStatusMap
	 *            profile-status pairs. Can be null if user doesn't want reasons
	 *            of non-compat.
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return array of compatible profiles sorted on compatibility: <br>
	 *         most compatible profile is the first element. <br>
	 *         Returns {@link Profile}[0] if the offerings are empty or not
	 *         compatible, <code>null</code> if there are no profiles.
	 */
	public Profile[] getRecommendedProfiles(IOffering[] offerings, final Map profileStatusMap,
			IProgressMonitor monitor) {
		// An empty offering list or incompatible offerings give an empty array. null is returned
		// only when there are no profiles at all.
		if (offerings == null || offerings.length == 0) {
			return new Profile[0];
		}
		if (!hasCompatibleOfferings(offerings)) {
			return new Profile[0];
		}

		Profile[] allProfiles = getProfiles();
		if (allProfiles == null || allProfiles.length == 0) {
			return null;
		}
		Profile agentProfile = getAgentProfile();

		// sort self-contained offerings first.
		final IOffering[] sortedOfferings = sort(offerings);
		TwoTierMap offeringUnresolveds = new TwoTierMap(offerings.length);
		// map of profile-Integer (cost) pair.
		final Map costMap = new LinkedHashMap(allProfiles.length);
		// The comparator reads costs from costMap, so each profile's cost must be put into costMap
		// before the profile is added to this set.
		TreeSet profilesSortedByCost = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				Integer cost1 = (Integer) costMap.get(o1);
				Integer cost2 = (Integer) costMap.get(o2);
				return cost1.intValue() - cost2.intValue();
			}
		});
		final SplitProgressMonitor spm = new SplitProgressMonitor(monitor,
				Messages.bind(Messages.Agent_Locating_Suitable_Install_Location, Util.toString(offerings,
						new Util.Formatter() {
							public String format(Object object) {
								IOffering off = (IOffering) object;
								return new StringBuffer(String.valueOf(' ')).append(off.getName()).toString();
							}

						})), allProfiles.length);

		// cost computation:
		// each unresolved requirement adds one to the cost of a profile, an
		// offering that can't be expanded at all adds MILLION.
		// Self-contained offerings are treated before extensions.
		final int MILLION = 1024 * 1024; // 1048576
		IProgressMonitor progress = null;
		for (int i = 0; i < allProfiles.length; ++i) {
			progress = spm.next();
			Profile profile = allProfiles[i];

			// agent profile is not recommended.
			if (profile.equals(agentProfile)) {
				continue;
			}
			if (!hasCompatibleOfferings(profile, offerings)) {
				continue;
			}

			int cost = 0;
			progress.subTask(Messages.bind(Messages.Agent_Analyzing_Install_Location, profile.getProfileId()));
			List expanders = new ArrayList(sortedOfferings.length);
			SelectorExpander[] outExpander = new SelectorExpander[1];
			SelectorExpander[] subExpanders = null;
			for (int j = 0; j < sortedOfferings.length; ++j) {
				IProgressMonitor[] inOutMonitor = new IProgressMonitor[] { progress };
				IOffering offering = sortedOfferings[j];
				IStatus status = doResolve(offering, null, inOutMonitor);
				progress = inOutMonitor[0];
				// An offering that fails to resolve adds no cost and contributes no expander for
				// this profile.
				if (!status.isOK()) {
					continue;
				}

				// This is cleared so that a stale expander from the previous offering is never
				// read if getUnresolved does not set it.
				outExpander[0] = null;
				if (expanders.size() > 0) {
					subExpanders = new SelectorExpander[expanders.size()];
					expanders.toArray(subExpanders);
				}
				Map unresolveds = RequiredComponents.getUnresolved(profile, offering, null, subExpanders,
						outExpander, progress);
				if (unresolveds != null && unresolveds.size() > 0) {
					offeringUnresolveds.put(offering, profile, outExpander[0].getExpansionStatus());
				}

				// A null map means the expansion failed entirely, and its expander is not reused.
				// Otherwise the expander is kept so that later offerings resolve against what this
				// one contributes.
				if (unresolveds == null) {
					cost += MILLION;
				} else {
					expanders.add(outExpander[0]); // sub expander

					cost += unresolveds.size();
				}
			}
			// Cost 0 means every requirement was satisfied in this profile.
			if (cost == 0) {
				progress.subTask(Messages.bind(Messages.Agent_Found_Suitable_Install_Location, profile.getProfileId()));
			}
			// ensure passed count (or cost) is unique.
			while (costMap.containsValue(new Integer(cost))) {
				++cost;
			}
			costMap.put(profile, new Integer(cost));
			profilesSortedByCost.add(profile);
		}
		
		// NOTE:
		// Add unresolved requirements status for be used by caller to show
		// reason of non-compat.
		if (profileStatusMap != null) {
			for (int i = 0; i < offerings.length; ++i) {
				IOffering offering = offerings[i];
				// Reasons for non-compatibility are reported only for extension offerings.
				if (isExtensionOffering(offering)) {
					for (int j = 0; j < allProfiles.length; ++j) {
						Profile nextProfile = allProfiles[j];
						if (offeringUnresolveds.containsKey(offering, nextProfile)) {
							profileStatusMap.put(nextProfile, AgentUtil.makeUnresolvedRequirementsError(offering,
									nextProfile, (IStatus) offeringUnresolveds.get(offering, nextProfile)));
						}
					}
					if (profileStatusMap.size() > 0) {
						AgentUtil.reportUnresolvedRequirements(offering, profileStatusMap);
					}
				}
			}
		}

		if (progress != null) {
			progress.done();
		}
		// The result is ordered from lowest to highest cost, so the most suitable profile comes
		// first.
		Profile[] recommendations = new Profile[profilesSortedByCost.size()];
		profilesSortedByCost.toArray(recommendations);
		return recommendations;
	}

	/**
	 * Checks interdependencies of offering features and reports any conflicts
	 * among given selected features.
	 *
	 * @param context
	 *            the profile which will be used to resolve references of the
	 *            given offering.
	 * @param jobs
	 *            jobs to be used for dependency checking
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 *
	 * @return status. Will have unsatisfied requirements reported in
	 *         children.
	 */
	public IStatus checkOfferingFeatureInterdependencies(Profile context, AgentJob[] jobs,
			IProgressMonitor monitor) {
		MultiStatus status = new MultiStatus();

		IOffering[] offerings = new IOffering[jobs.length];
		Map offeringFeatures = new LinkedHashMap(jobs.length);
		int extensionCount = 0;
		for (int i = 0; i < jobs.length; ++i) {
			offerings[i] = jobs[i].getOffering();
			// Jobs without an offering, such as fix jobs, are skipped when collecting features.
			if (offerings[i] == null) { 
				continue;
			}
			offeringFeatures.put(jobs[i].getOffering(), jobs[i].getFeatures());

			if (isExtensionOffering(offerings[i])) {
				++extensionCount;

			}
		}

		if (extensionCount > 0) {
			// Sorting is only needed when at least one extension is present. With no extensions
			// there is nothing to cross-check, and the empty status is returned.
			List nonNullOfferings = new ArrayList(Arrays.asList(offerings));
			nonNullOfferings.removeAll(Arrays.asList(new Object[] { null }));
			offerings = sort((IOffering[]) nonNullOfferings.toArray(new IOffering[nonNullOfferings.size()]));
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, jobs.length);
			List expanders = new ArrayList(offerings.length - extensionCount);
			SelectorExpander[] outExpander = new SelectorExpander[1];
			SelectorExpander[] subExpanders = null;
			for (int j = 0; j < offerings.length; ++j) {
				IOffering toExpand = offerings[j];
				IFeature[] features = OfferingUtil.toFeaturesAsArray((List) offeringFeatures.get(toExpand));

				outExpander[0] = null;
				if (expanders.size() > 0) {
					subExpanders = new SelectorExpander[expanders.size()];
					expanders.toArray(subExpanders);
				}
				Map unresolveds = RequiredComponents.getUnresolved(context, toExpand, features, subExpanders,
					outExpander, pm.next());
				// An offering that can't be expanded is skipped without adding a status.
				if (unresolveds == null) { 
					continue;
				}
				// if there are unresolved selectors, report them.
				if (unresolveds.size() > 0) {
					status.add(AgentUtil.makeUnresolvedRequirementsError(toExpand, context,
							outExpander[0].getExpansionStatus()));
				}

				// only the self-contained offerings (sorted first) serve as
				// sub expanders.
				if (j < offerings.length - extensionCount) {
					expanders.add(outExpander[0]);
				}
			}
			return status;
		} else {
			return status;
		}
	}

	private boolean hasCompatibleOfferings(IOffering[] offerings) {
		return hasCompatibleOfferings(null, offerings);
	}

	/**
	 * Returns true if given offerings can be installed into given profile.
	 *
	 * @param profile
	 * @param offerings
	 * @return true if valid
	 */
	private boolean hasCompatibleOfferings(Profile profile, IOffering[] offerings) {
		return AgentUtil.validateCompatibleOfferings(offerings, profile, null).isOK();
	}

	/**
	 * Determines offerings that need to be installed into the given profile
	 * before installing given offerings into that profile.
	 *
	 * @param profile
	 * @param offerings
	 * @param monitor
	 * @return array of required {@link IOffering}s
	 */
	public IOffering[] getRequiredOfferings(Profile profile, IOffering[] offerings, IProgressMonitor monitor) {
		if (offerings == null || offerings.length == 0) {
			return offerings;
		}

		IOffering[] sortedOfferings = sort(offerings);
		List expanders = new ArrayList(sortedOfferings.length);
		SelectorExpander[] outExpander = new SelectorExpander[1];
		SelectorExpander[] subExpanders = null;
		Set reqmts = new LinkedHashSet();
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, sortedOfferings.length);
		for (int i = 0; i < sortedOfferings.length; ++i) {
			outExpander[0] = null;
			if (expanders.size() > 0) {
				subExpanders = new SelectorExpander[expanders.size()];
				expanders.toArray(subExpanders);
			}
			Set currReqmts = RequiredComponents.getContainersOfUnresolved(profile, sortedOfferings[i], null,
					subExpanders, outExpander, spm.next());
			// A failed expansion contributes no requirements and no sub-expander.
			if (currReqmts == null) {
				continue;
			}
			reqmts.addAll(currReqmts);
			expanders.add(outExpander[0]);
		}

		// The LinkedHashSet removes duplicate required offerings and keeps the order in which they
		// were first found.
		return (IOffering[]) reqmts.toArray(new IOffering[reqmts.size()]);
	}

	/**
	 * Computes feature dependencies within given offering for given features.
	 *
	 * Implementation Note: use the FeatureDependency class instead.
	 *
	 * @param profile
	 *            profile that will be used for resolution
	 * @param offering
	 *            offering for which feature dependencies need to be computed
	 * @param features
	 *            features that will be used to evaluate other features that
	 *            affect their selection.
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return instance of {@link FeatureDependency} class, holding the
	 *         dependency information. <br>
	 *         <code>null</code> if the offering references can't be resolved.
	 */
	public FeatureDependency computeFeatureDependency(Profile profile, IOffering offering, IFeature[] features,
			IProgressMonitor monitor) {
		if (monitor == null) { 
			monitor = new NullProgressMonitor();
		}
		IProgressMonitor[] inOutMonitor = new IProgressMonitor[] { monitor };
		IStatus status = doResolve(offering, null, inOutMonitor);
		// A failed resolve returns null before the monitor is switched to the remaining slice.
		if (!status.isOK()) {
			return null;
		}
		monitor = inOutMonitor[0];
		FeatureDependency dep = doComputeFeatureDependency(profile, offering, features, monitor);
		return dep;
	}

	/**
	 * Computes feature dependency. And return the FeatureDependency object.
	 * @param profile
	 * @param offering
	 * @param features
	 * @param monitor
	 * @return FeatureDependency which contained dependency map.
	 */
	private FeatureDependency doComputeFeatureDependency(Profile profile, IOffering offering, IFeature[] features,
			IProgressMonitor monitor) {
		return new FeatureDependency(profile, offering, features, monitor);
	}

	/**
	 * Computes feature dependencies (ie, required/dependency features) for each
	 * feature and stores them in the IFeatures.
	 *
	 * @param context
	 * @param offering
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return status of computation of dependency features
	 */
	public IStatus computeAllFeaturesInterdependencies(Profile context, IOffering offering, IProgressMonitor monitor) {
		String msg = NLS.bind(Messages.Agent_Computing_InterFeature_Dependencies, offering.getName());
		MultiStatus mainStatus = new MultiStatus(AgentActivator.getPluginId(), IStatus.OK, msg, null);
		if (monitor == null) { 
			monitor = new NullProgressMonitor();
		}
		IProgressMonitor[] inOutMonitor = new IProgressMonitor[] { monitor };
		mainStatus.add(doResolve(offering, msg, inOutMonitor));
		monitor = inOutMonitor[0];
		// If the offering can't be resolved, the features are not evaluated.
		if (!mainStatus.isOK()) {
			// don't bother evaluating dependencies if can't even resolve.
		} else {
			IFeature[] allFeatures = OfferingUtil.getAllFeatures(offering);
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor, msg, allFeatures.length);
			for (int i = 0; i < allFeatures.length; ++i) {
				IProgressMonitor progress = spm.next();
				progress.subTask(NLS.bind(Messages.Agent_Computing_Dependencies_Of_Feature, allFeatures[i]
						.getInformation().getName(), offering.getName()));
				FeatureDependency dep = doComputeFeatureDependency(context, offering, new IFeature[] { allFeatures[i] },
						progress);
				if (dep.getStatus().isOK()) {
					Set additional = dep.getAdditionalFeatures();
					for (Iterator it = additional.iterator(); it.hasNext();) {
						IFeature reqdFeat = (IFeature) it.next();
						// Required and dependent links are stored in both directions on the
						// features.
						allFeatures[i].addRequired(reqdFeat);
						reqdFeat.addDependent(allFeatures[i]);
					}
				} else {
					mainStatus.add(dep.getStatus());
				}
				// The feature state is reset to 1 after evaluation.
				allFeatures[i].setState(1); // reset state
			}
		}
		log.statusNotOK(mainStatus);
		return mainStatus;
	}

	private IStatus getFailedToResolveErrMsg(IOfferingOrFix offeringOrFix) {
		return StatusUtil.getError(-1, NLS.bind(Messages.Agent_Failed_To_Resolve_Root_Asm, offeringOrFix.getName()),
			null);
	}

	// //////////////
	// JOB CREATION
	// //////////////
	/**
	 * Checks if a given offering is suitable for installation.
	 *
	 * @param offering
	 *            offering to be validated.
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return status
	 */
	public IStatus validate(IOffering offering, IProgressMonitor monitor) {
		return director.validate(offering, monitor);
	}

	/**
	 * Used to prepare an offering or fix for install, using the agent profile.
	 * 
	 * @param toPrepare
	 *            the offering to prepare for install or change
	 * @param selectorIds
	 * 			  selector ids to prepare
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return status
	 */
	public IStatus prepare(IOfferingOrFix toPrepare, String[] selectorIds, IProgressMonitor monitor) {
		return director.prepare(toPrepare, selectorIds, getAgentProfile(), monitor);
	}

	/**
	 * Completes the prepared session.
	 *
	 * @param jobs
	 *            the jobs that were prepared
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return status of prepare
	 */
	public IStatus unprepare(AgentJob[] jobs, IProgressMonitor monitor) {
		return director.completeSession(jobs, monitor);
	}

	/**
	 * Performs install/update in profile(s) based on data in given jobs.
	 *
	 * @param job
	 *            the job for the install
	 * @param monitor
	 *            to indicate progress
	 * @return status
	 */
	public IStatus install(AgentJob job, IProgressMonitor monitor) {
		return install(new AgentJob[] { job }, monitor);
	}

	/**
	 * Performs (un)install/update in profile(s) based on data in given jobs.
	 *
	 * @param jobs
	 *            the jobs for the install
	 * @param monitor
	 *            to indicate progress
	 * @return status
	 */
	public IStatus install(AgentJob[] jobs, IProgressMonitor monitor) {
		// An empty job list returns OK without validating or touching the cache.
		if (jobs.length == 0) {
			return Status.OK_STATUS;
		}
		try {
			IStatus validateStatus = AgentUtil.validateJobs(jobs);
			if (!validateStatus.isOK()) {
				return validateStatus;
			}

			// Install operation
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 99 });
			// Queue up the offerings or fixes in the metadata cache
			SplitProgressMonitor pmq = new SplitProgressMonitor(pm.next(), jobs.length);
			for (int i = 0; i < jobs.length; i++) {
				IStatus status = getMetadataCache().queueUp(jobs[i].getOfferingOrFix(), pmq.next());
				if (!status.isOK()) {
					// Bail out if queuing failed or was cancelled.
					pm.done();
					return status;
				}
			}

			// Jobs are recorded before the director runs, so they are recorded even if the install
			// later fails.
			recordJobs(jobs, true);
			logPreferences();

			return director.install(jobs, pm.next());

		} finally {
			// Profiles left empty are removed even when the install fails or throws.
			removeEmptyProfiles(jobs);
		}
	}

	/**
	 * Performs (un)install/update in profile(s) based on data in given jobs.
	 *
	 * @param jobs
	 *            the jobs for the install
	 * @param monitor
	 *            to indicate progress
	 * @return status
	 */
	public IStatus uninstall(AgentJob[] jobs, IProgressMonitor monitor) {
		try {
			recordJobs(jobs, false);
			logPreferences();

			return director.uninstall(jobs, monitor);

		} finally {
			removeEmptyProfiles(jobs);
		}
	}

	/**
	 * Adds new profile to the registry. Note that this is not committed
	 * anywhere.
	 *
	 * @param toAdd
	 *            to be added
	 * @return status
	 */
	public IStatus addProfile(Profile toAdd) {
		InstallRegistry.getInstance().addProfile(toAdd);
		return Status.OK_STATUS;
	}

	/**
	 * Validates whether given profile location is okay with all install
	 * adaptors.
	 *
	 * @param profile
	 *            to be validated
	 * @return status of validation
	 */
	public IStatus qualifyNewProfile(Profile profile) {
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		for (int i = 0; i < allAdaptors.length; i++) {
			IInstallAdaptor adaptor = allAdaptors[i];
			IStatus status = adaptor.qualifyNewProfile(profile);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Validates whether given offering is valid to be installed in a given
	 * profile
	 *
	 * @param profile
	 *            where to be installed
	 * @param offering
	 *            to be validated
	 * @return status indicating whether given offering can be installed in
	 *         given profile.
	 */
	public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
		IStatus status = checkOfferingLocaleSetApplicability(profile, offering);
		if (!status.isOK()) {
			log.status(status);
			return status;
		}		
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		for (int i = 0; i < allAdaptors.length; i++) {
			IInstallAdaptor adaptor = allAdaptors[i];
			status = adaptor.qualifyNewOffering(profile, offering);
			if (!status.isOK()) {
				log.status(status);
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns a status indicating whether the offering supports all locales
	 * configured for the profile
	 * 
	 * Status will be error with msg about applicability provided
	 * 
	 * @param profile
	 *            profile the offering would go to
	 * @param offering
	 *            offering being installed
	 *         
	 * @return IStatus indicating whether every locale configured for the
	 *         profile is supported by the offering
	 */
	private IStatus checkOfferingLocaleSetApplicability(Profile profile, IOffering offering) {
		Set supportedLocales = OfferingProperty.getSupportedLocales(offering);
		Set profileLocales = ProfileLanguageCode.convertCodeStringToSet(profile.getData("cic.selector.nl"));
		// Locales of the profile remain in this set only if the offering does not support them.
		profileLocales.removeAll(supportedLocales);
		if (!profileLocales.isEmpty()) {
			String unsupportedCodes = ProfileLanguageCode.convertCodeSetToString(profileLocales);
			String installLocation = profile.getInstallLocation();
			String offeringName = offering.getName();
			String msg = NLS.bind(Messages.Agent_unsupportedLanguageInProfile, 
						          new Object[]{installLocation, offeringName, unsupportedCodes});
			return new Status(IStatus.ERROR, PI_AGENT, 0, msg, null);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Removes profiles of all jobs that are empty.
	 *
	 * @param jobs
	 */
	private void removeEmptyProfiles(AgentJob[] jobs) {
		for (int i = 0; i < jobs.length; i++) {
			Profile profile = jobs[i].getProfile();
			if (canRemoveProfile(profile)) {
				IStatus status = removeProfile(profile);
				log.statusNotOK(status);
			}
		}
	}

	/**
	 * Returns true if a profile can be removed from static profile registry.
	 *
	 * @param profile
	 * @return true if empty (and valid)
	 */
	public boolean canRemoveProfile(Profile profile) {
		String profileKind = profile.getProfileKind();
		// The agent's own profile, of kind self, is never removed.
		if ("self".equals(profileKind)) {
			return false;
		}
		if (profile.getInstallRegistry().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the given profile from profile registry. Note that it will also
	 * destroy the profile. Passed profile argument can't be used after this
	 * operation returns.
	 *
	 * @param profile
	 * @return status
	 */
	public IStatus removeProfile(Profile profile) {
		if (canRemoveProfile(profile)) {
			boolean deletedAll = true;
			IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
			for (int i = 0; i < allAdaptors.length; i++) {
				IInstallAdaptor adaptor = allAdaptors[i];

				File adapterData = getAdapterStorage(adaptor.getId());
				File adapterProfileData = new File(adapterData, profile.getProfileId());
				// Every adaptor's data is attempted, and deletedAll remembers whether any deletion
				// failed.
				deletedAll &= purge(adapterProfileData);
			}
			MultiStatus status = new MultiStatus();
			status.add(profile.cleanInstallLocation());
			// The profile is removed from the registry even when some adaptor data could not be
			// deleted. That case produces a warning, not an error.
			InstallRegistry.getInstance().removeProfile(profile);
			if (!deletedAll) {
				status.add(new Status(IStatus.WARNING, PI_AGENT, 0, NLS.bind(
						Messages.Agent_Did_Not_Clean_Profile_Directory, getAgentData(""), profile.getProfileId()),
						null));
			}
			return status;
		}
		// A non-empty profile is kept and described in the returned status.
		return new MultiStatus(NLS.bind(Messages.Agent_Profile_Not_Empty, profile, profile.getInstallRegistry()
			.contentsToString()));
	}

	// //////////////////
	// GENERAL FIND
	// //////////////////
	/**
	 * Finds all offerings.
	 *
	 * @param resolveAll
	 *            use the metadata cache to get all offerings; otherwise get
	 *            all offerings and their updates from the repository group
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return all the offerings found.
	 */
	public Collection findAllOfferings(boolean resolveAll, IProgressMonitor monitor) {
		if (resolveAll) {
			return getMetadataCache().getAllOfferings(monitor);
		} else {
			return UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(getRepositoryGroup(), true, monitor);
		}
	}

	/**
	 * Finds all fixes.
	 *
	 * @param resolveAll
	 *            not used
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return all the fixes in existing respositories.
	 */
	public Collection findAllFixes(boolean resolveAll, IProgressMonitor monitor) {
		return getMetadataCache().getAllFixes(monitor);
	}

	/**
	 * <p>
	 * Finds the offering that matches the given id and version
	 * </p>
	 *
	 * @param id
	 *            the offering id
	 * @param version
	 *            the offering version
	 * @return the offering matches the given identifier and version
	 */
	public IOffering findOffering(IIdentity id, Version version) {
		return getMetadataCache().findOffering(id, version, null);
	}

	/**
	 * <p>
	 * Finds the fix matches the given id and version
	 * </p>
	 *
	 * @param id
	 *            the fix id
	 * @param version
	 *            the fix version
	 * @return the fix matches the given identifier and version
	 */
	public IFix findFix(IIdentity id, Version version) {
		return getMetadataCache().findFix(id, version, null);
	}
	
	/**
	 * <p>
	 * Finds the first offering or fix that matches the given identifier and version
	 * </p>
	 *
	 * @param id
	 *            the offering id
	 * @param version
	 *            the offering version
	 * @return the offering or fix matches the given identifier and version
	 * @see IOfferingOrFix
	 */
	public IOfferingOrFix findOfferingOrFix(IIdentity id, Version version) {
		return getMetadataCache().findOfferingOrFix(id, version, null);
	}

	// ///////////////
	// PROFILE STUFF
	// ///////////////

	/**
	 * Gets all profiles.
	 *
	 * @return all profiles.
	 */
	public Profile[] getProfiles() {
		Profile[] result = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < result.length; ++i) {
			if (Agent.AGENT_PROFILE.equals(result[i].getProfileId())) {
				// Only the agent profile is checked. The loop stops at the first match.
				ensureAgentProfileInitialized(result[i]);
				break;
			}
		}
		return result;
	}

	/**
	 * Finds the profile from profile registry.
	 *
	 * @param id
	 *            of the profile
	 * @return a profile matches given id. If none found, <code>null</code> is
	 *         returned.
	 */
	public Profile getProfile(String id) {
		Profile profile = InstallRegistry.getInstance().getProfile(id);
		if (profile != null && Agent.AGENT_PROFILE.equals(id)) {
			ensureAgentProfileInitialized(profile);
		}
		return profile;
	}

	/**
	 * Finds the agent profile.
	 * <P>
	 * Note: this API can be replaced by getProfile(Agent.AGENT_PROFILE)
	 * method. It is kept just for convenience of referencing agent profile.
	 * </P>
	 *
	 * @return agent profile
	 */
	public Profile getAgentProfile() {
		return getProfile(Agent.AGENT_PROFILE);
	}
	
	/**
	 * Gets the offering that is currently installed in Agent.
	 * @return agent offering
	 */
	public IOffering getAgentOffering(){
		if (installedAgentOffering == null) {
			Profile agentProfile = getAgentProfile();
			if (agentProfile != null) {
				installedAgentOffering = getInstance().getInstalledOffering(agentProfile,
						new SimpleIdentity("com.ibm.cic.agent"));
			}
			log.info(Messages.bind(Messages.Agent_runningAgentDetails, 
					installedAgentOffering != null ? installedAgentOffering.getVersion().toString() : "<none>"));
		}
		return installedAgentOffering;
	}

	// ///////////
	// REPOSITORIES
	// ///////////
	/**
	 * Adds repositories from serializeRepositoryInfo string.
	 * 
	 *
	 * @param serializeRepositoryInfo
	 * @return true if succeed.
	 */
	public boolean addRepository(String serializeRepositoryInfo) {
		// Entries are separated by ";". The first one that can't be added stops the loop and
		// returns false, and entries already added stay in the group.
		StringTokenizer st = new StringTokenizer(serializeRepositoryInfo, ";");

		while (st.hasMoreTokens()) {
			String serializedRepInfo = st.nextToken();
			if (getRepositoryGroup().addExistingRepository(serializedRepInfo, false) == null) {
				return false;
			}
		}
		return true;
	}

	// //////////////////////
	// AGENT DATA ACCESSORS
	// //////////////////////

	/**
	 * @param key
	 *            .
	 * @return Java File pointer for the given key inside the application
	 *         data location.
	 */
	private File getAgentData(String key) {
		// Preferences are initialized first because the application data location can depend on
		// them.
		initializeAgentPreferences();
		return new File(CicCommonSettings.getApplicationDataLocation(), key);
	}

	/**
	 * @param adapterId
	 * @return an area for InstallAdapter to store its session state and other
	 *         adapter-specific data.
	 */
	public File getAdapterStorage(String adapterId) {
		if (adapterStorage == null) {
			adapterStorage = getAgentData(FILENAME_ADAPTERS);
		}
		return new File(adapterStorage, adapterId);
	}

	// /////////////////////
	// INSTALLATION STUFF
	// /////////////////////

	/**
	 * Gets fixes installed in the given profile.
	 *
	 * @param profile
	 *            of which the installed fixes to be find
	 * @return the installed fixes in profile.
	 */
	public IFix[] getInstalledFixes(Profile profile) {
		return profile.getInstallRegistry().getInstalledFixes();
	}
	
	/**
	 * Gets fixes installed with given offering in the profile
	 *
	 * @param profile
	 *            the searching root scope.
	 * @param offering
	 *            of which the installed fixes to be find
	 * @return the installed fixes in profile.
	 */
	public IFix[] getInstalledFixes(Profile profile, IOffering offering) {
		return profile.getInstallRegistry().getInstalledFixes(offering);
	}

	/**
	 * Finds the installed offering with the given identity.
	 *
	 * @param profile
	 * @param id
	 * @return the installed offering or null if none exists or is installed
	 */
	public IOffering getInstalledOffering(Profile profile, IIdentity id) {
		return profile.getInstallRegistry().getInstalledOffering(id);
	}

	/**
	 * Finds the installed offerings with the given identity.
	 *
	 * @param profile
	 * @param id
	 * @return the installed offerings
	 */
	public IOffering[] getInstalledOfferings(Profile profile, IIdentity id) {
		return profile.getInstallRegistry().getInstalledOfferings(id);
	}

	/**
	 * Gets all the offerings installed in the given profile.
	 *
	 * @param profile
	 *            of which the installed offerings to find
	 * @return the installed offerings in profile, or {@link IOffering}[0] if
	 *         the profile is not in the registry.
	 */
	public IOffering[] getInstalledOfferings(Profile profile) {
		// only profiles still in the registry are asked
		return InstallRegistry.getInstance().getProfile(profile.getProfileId()) != null ? profile
				.getInstallRegistry().getInstalledOfferings() : new IOffering[0];
	}

	/**
	 * Get all the features installed for the given offering.
	 *
	 * @param context
	 *            of which the installed features to find
	 * @param offering
	 *            to find installed features for
	 * @return the installed features in profile for given offering.
	 */
	public Set getInstalledFeatures(Profile context, IOffering offering) {
		return context.getInstallRegistry().getInstalledFeatures(offering);
	}

	// ////////////
	// JOB SIZING
	// ////////////

	/**
	 * Determines size information for all the jobs in aggregate.
	 *
	 * @param jobs
	 *            the jobs for a profile
	 * @param monitor
	 *            to indicate progress
	 * @return total size info
	 */
	public MaxInstallSizeInfo getSizeInfo(AgentJob[] jobs, IProgressMonitor monitor) {
		SizeInfo profileSize = new SizeInfo();
		MaxInstallSizeInfo cacheSize = new MaxInstallSizeInfo();
		getSizeInfo(jobs, profileSize, cacheSize, monitor);
		MaxInstallSizeInfo totalSize = new MaxInstallSizeInfo(profileSize);
		totalSize.add(cacheSize);
		return totalSize;
	}

	/**
	 * Determines size information for all the jobs in aggregate.
	 *
	 * @param jobs
	 *            the jobs for the install
	 * @param profileSize
	 *            delta size for profiles. must be neither <code>null</code>
	 *            nor immutable
	 * @param cacheSize
	 *            max size of the plan relative to cacheArea. must be neither
	 *            <code>null</code> nor immutable
	 * @param monitor
	 *            to indicate progress
	 */
	public void getSizeInfo(AgentJob[] jobs, SizeInfo profileSize, MaxInstallSizeInfo cacheSize,
			IProgressMonitor monitor) {
		director.getSizeInfo(jobs, profileSize, cacheSize, monitor);
	}

	// ///////////////
	// UPDATE STUFF
	// ///////////////
	/**
	 * Finds all possible (direct and indirect) updates for given offering in a
	 * particular profile.
	 *
	 * @param context
	 *            the profile to be looked for updates
	 * @param offering
	 *            the offering to be updated
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @param resolveAll
	 *            resolve updates found for each of the installed offering
	 * @return the array of offering of matched criteria and sorted in
	 *         version order (oldest first). If none found, an array with
	 *         length 0 is returned.
	 */
	public IOffering[] findUpdates(Profile context, IOffering offering, IProgressMonitor monitor,
			boolean resolveAll) {
		if (offering == null) {
			return findUpdates(context, false, monitor, resolveAll);
		}

		// An offering not installed in this profile has no updates.
		if (!context.getInstallRegistry().isInstalled(offering)) {
			return new IOffering[0];
		}

		Collection offeringsOfSameId = findOfferingsAndUpdates(offering.getIdentity(),
				offering.getVersion(), monitor, resolveAll);
		TreeSet result = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				IOffering of1 = (IOffering) o1;
				IOffering of2 = (IOffering) o2;
				return of1.compareVersion(of2);
			}
		});
		for (Iterator iter = offeringsOfSameId.iterator(); iter.hasNext();) {
			IOffering off = (IOffering) iter.next();
			// Only strictly newer versions are kept. The TreeSet also drops entries with equal
			// versions.
			if (off.compareVersion(offering) > 0) {
				result.add(off);
			}
		}
		if (result.size() == 0) {
			return new IOffering[0];
		}

		return (IOffering[]) result.toArray(new IOffering[result.size()]);
	}

	/**
	 * Finds all possible (direct and indirect) updates for all offerings
	 * installed in a particular profile.
	 *
	 * @param context
	 *            the profile to be looked for updates.
	 * @param latestOnly
	 *            get the latest update only.
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @param resolveAll
	 *            resolve updates found
	 * @return the array of offering of matched criteria. If none found, an
	 *         array with length 0 is returned.
	 */
	public IOffering[] findUpdates(Profile context, boolean latestOnly, IProgressMonitor monitor,
			boolean resolveAll) {
		List result = new ArrayList();
		IOffering[] installedOfferings = getInstalledOfferings(context);
		// A profile that is not in the registry yields no installed offerings and therefore no
		// updates.
		if (installedOfferings == null || installedOfferings.length == 0) {
			return new IOffering[0];
		}

		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, installedOfferings.length);
		for (int i = 0; i < installedOfferings.length; ++i) {
			IProgressMonitor progress = spm.next();
			if (installedOfferings[i] == null) {
				continue;
			}

			IOffering[] updates = findUpdates(context, installedOfferings[i], progress, resolveAll);
			if (updates == null || updates.length == 0) {
				continue;
			}

			if (latestOnly) {
				// The updates are sorted oldest first, so the last one is the latest.
				IOffering latest = updates[updates.length - 1];
				result.add(latest);
			} else {
				result.addAll(Arrays.asList(updates));
			}
		}
		spm.done();
		return (IOffering[]) result.toArray(new IOffering[result.size()]);
	}

	/**
	 * Finds all fixes associated with given offering
	 *
	 * @param offering
	 *            the offering to search for fixes
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 *
	 * @return the list of resolved fixes matching the offering.
	 */
	public List findFixes(IOffering offering, IProgressMonitor monitor) {
		List result = new ArrayList();
		for (Iterator iter = findAllFixes(false, monitor).iterator(); iter.hasNext();) {
			IFix fix = (IFix) iter.next();
			IOffering offeringOfFix = fix.getOffering();
			if (offeringOfFix != null) {
				// A fix already bound to an offering must match it exactly. An unbound fix is
				// matched by offering id and version.
				if (offeringOfFix.equals(offering)) {
					RepositoryUtils.resolve(fix, monitor);
					result.add(fix);
				}
			} else if (fix.getOfferingId().equals(offering.getIdentity())
					&& fix.getOfferingVersion().equals(offering.getVersion())) {
				RepositoryUtils.resolve(fix, monitor);
				result.add(fix);
			}
		}
		return result;
	}

	/**
	 * Finds all offerings (from updates retrieved from user's repositories)
	 * having the specified identity
	 *
	 * @param id
	 *            identity of offering
	 * @param resolveAll
	 *            resolve all updates
	 *
	 * @return all offerings having the specified identity
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 */
	public Collection findOfferingsAndUpdates(IIdentity id, Version ver, IProgressMonitor monitor, boolean resolveAll) {
		if (resolveAll) {
			return getMetadataCache().findOfferings(id, monitor);
		} else {
			return UpdateOfferingUtils.findAllOfferingsAndTheirUpdates(getRepositoryGroup(), id, ver, true, monitor);
		}
	}

	// /////////////
	// SERVICE STUFF
	// /////////////
	/**
	 * Finds the shareable entities with the given id.
	 *
	 * @param id
	 *            of the shareable entity
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return entities of given id.
	 */
	public Collection findShareableEntities(IIdentity id, IProgressMonitor monitor) {
		return getMetadataCache().findShareableEntities(id, monitor);
	}

	/**
	 * Finds the shareable entities with the given id and version.
	 *
	 * @param id
	 *            of the shareable entity
	 * @param version
	 *            the entity version
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return entity of given id and version.
	 */
	public IShareableEntity findShareableEntity(IIdentity id, Version version, IProgressMonitor monitor) {
		return getMetadataCache().findShareableEntity(id, version, monitor);
	}

	/**
	 * Finds shareable entities in range of given Id and Version range.
	 *
	 * @param id
	 *            of the shareable entity
	 * @param tolerance
	 *            of the shareable entity
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return entities of given id and version.
	 */
	public Collection findShareableEntities(IIdentity id, VersionRange tolerance, IProgressMonitor monitor) {
		EntityLocator locator = new EntityLocator();
		return locator.findShareableEntities(getMetadataCache(), id, tolerance, monitor);
	}

	/**
	 * Finds offerings that contain the shareable entity.
	 *
	 * @param seId
	 *            the identity of the shareable entity
	 * @param version
	 *            the version of the shareable entity
	 * @param monitor
	 *            the progress monitor to use for reporting progress to the
	 *            user. It is the caller's responsibility to call done() on the
	 *            given monitor. Accepts null, indicating that no progress
	 *            should be reported and that the operation cannot be cancelled.
	 * @return offerings that contain the shareable entity.
	 */
	public Collection findShareableEntityContainers(IIdentity seId, Version version, IProgressMonitor monitor) {
		EntityLocator locator = new EntityLocator();
		return locator.findShareableEntityContainers(getMetadataCache(), seId, version, monitor);
	}

	// ///////////////
	// OTHER
	// ///////////////
	/**
	 * Returns the RepositoryGroup which currently serves this instance of Agent
	 *
	 * @return the RepositoryGroup
	 */
	public IRepositoryGroup getRepositoryGroup() {
		return getRepositoryGroupAndStatus(false).getRepositoryGroup();
	}

	public IRepositoryGroup getRepositoryGroupNoInitialization() {
		return agentRepositoryGroup;
	}


	/**
	 * Returns the IStatus (Multistatus) from the RepositoryGroup instance
	 *
	 * @return IStatus
	 */
	public IStatus getRepositoryGroupStatus() {
		return getRepositoryGroupAndStatus(true).getStatus();
	}

	/**
	 * Returns the RepositoryGroup which currently serves this instance of Agent
	 * together with its configuration status
	 *
	 * @return the RepositoryGroup and its status
	 */
	private IRepositoryGroup.GroupAndStatus getRepositoryGroupAndStatus(boolean doConfigureRepGroup) {
		// The repository group is created and configured on first use. Later calls reconfigure
		// only when asked, as getRepositoryGroupStatus does.
		if (agentRepositoryGroup == null) {
			agentRepositoryGroup = RepositoryGroup.getDefault();
			configureRepositoryGroup();
		}
		else if(doConfigureRepGroup) {
			configureRepositoryGroup();
		}
		
		return new IRepositoryGroup.GroupAndStatus() {

			public IRepositoryGroup getRepositoryGroup() {
				return agentRepositoryGroup;
			}

			public IStatus getStatus() {
				return agentRepositoryGroupStatus;
			}
			
		};
	}

	/**
	 * Returns the internal MetadataCache instance.
	 *
	 * @return the MetadataCache
	 */
	private MetadataCache getMetadataCache() {
		if (metadataCache == null) {
			metadataCache = new MetadataCache(getRepositoryGroup(), 1);
		}
		return metadataCache;
	}

	/**
	 * Disposes the internal MetadataCache instance.
	 */
	private void disposeMetadataCache() {
		if (metadataCache != null) {
			metadataCache.dispose();
			metadataCache = null;
		}
	}

	/**
	 * Configures the agent repository group and returns the IStatus for the
	 * configuration, should be combined by the caller into the
	 * IStatus.getMessage
	 *
	 * @return the configuration IStatus
	 */
	public IStatus configureRepositoryGroup() {
		// The metadata cache is built over the repository group, so it is dropped here and rebuilt
		// lazily against the reloaded group.
		disposeMetadataCache();
		// create a temporary group to steal the references.
		IRepositoryGroup tmpGroup = new RepositoryGroup("tmp");

		if (agentRepositoryGroup == null) {
			agentRepositoryGroup = RepositoryGroup.getDefault();
		}
		// The existing repositories are moved into tmpGroup so they stay referenced while the
		// agent group is emptied and rebuilt from preferences. They are released from tmpGroup
		// only after loadAgentGroup has run.
		Iterator I = agentRepositoryGroup.iterator();
		while (I.hasNext()) {
			IRepository repo = (IRepository) I.next();
			tmpGroup.addExistingRepository(repo, false);
			agentRepositoryGroup.removeRepository(repo);
		}
		agentRepositoryGroupStatus = loadAgentGroup(agentRepositoryGroup);
		tmpGroup.removeAllRepositories();
		return agentRepositoryGroupStatus;
	}

	/**
	 * Loads the given agent group into memory, returns IStatus the caller is in charge
	 * of extracting a meaningful message
	 *
	 * @param agentGroup
	 * @return the load group IStatus
	 */
	private IStatus loadAgentGroup(IRepositoryGroup agentGroup) {
		MultiStatus return_value = new MultiStatus();

	
	
		// now load each repository and add it to the agent list of repositories.
		ICicPreferenceConstants.ComposedPreferenceTag repoSpecialSettingsTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_SPECIAL_SETTINGS);
		ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_IS_OPEN);
		CicPreferenceManager pm = CicPreferenceManager.getInstance();
		String[] locations = pm.getStringArray(ICicPreferenceConstants.REPOSITORY_LOCATIONS.key());
		for (int i = 0; i < locations.length; i++) {
			String location = locations[i];
			// The per-repository keys are formed by putting the location into slot 1 of the
			// composed tag.
			String settings = pm.getString(repoSpecialSettingsTag.replaceKey(1, location).key()).trim();
			boolean isOpen = pm.getBoolean(repoIsOpenTag.replaceKey(1, location).key());
			// Only repositories marked open in the preferences are loaded. Closed ones are left
			// out of the group.
			if (isOpen){
	
				CicFileLocation fileLocation = new CicFileLocation(location);
				IRepositoryInfo repInfo = agentGroup.createRepositoryInfo(location, null, null, fileLocation, settings);
				try {
					IStatus canAdd = agentGroup.canAddExistingRepository(repInfo);
					IRepository rep = null;
					if (canAdd.isOK()){
						rep = agentGroup.addExistingRepository(repInfo, false);
						if (rep != null) {
							boolean forceRefresh = true;
							if (rep instanceof RepositoryRef){
								// A reference count of 1 means only this group holds the
								// repository, so its status is read without a forced refresh. A
								// repository also held elsewhere, for example by tmpGroup during
								// reconfiguration, is refreshed.
								if (((RepositoryRef) rep).getReferenceCount() == 1) {
									forceRefresh = false;
								}
							}
							canAdd = rep.getStatus(forceRefresh);
							// if the repository is not OK, remove it
							if (!canAdd.isOK()) {
								agentGroup.removeRepository(rep);
								rep = null;
							} else {
								if (rep.isOpen() != isOpen) {
									rep.setOpen(isOpen);
								}
							}
						}
					}
					if (!canAdd.isOK()){
						return_value.add(canAdd);
						// Each failing location is appended to the message as "-<location>"
						// followed by a newline, so the caller can list them all.
						return_value.setMessage(return_value.getMessage() + "-" + location + "\n" );
					}
				} catch (CoreException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return return_value;
	}

	/**
	 * Sets up the agent preferences from storage if not already done.
	 */
	public void initializeAgentPreferences() {
		if (currentUserPreferences == null) {
			currentUserPreferences = new UserContext().getNode(getBundleId());
			IEclipsePreferences defaultUserPreferences = new DefaultScope().getNode(getBundleId());
			// Parent is USER context and DEFAULT
			IEclipsePreferences[] nodes = new IEclipsePreferences[] { currentUserPreferences, defaultUserPreferences };
			// This lookup chains the user and default nodes. Listeners are added only once, when
			// the node is first created.
			Platform.getPreferencesService().get( "cic.appDataLocation", null, nodes);
			currentUserPreferences.addPreferenceChangeListener(this);
			currentUserPreferences.addPreferenceChangeListener(ServiceRepositoryUtils.INSTANCE);
		}
	}

	/**
	 * Reacts to preference changes to ensure we have the latest data about the
	 * system.
	 */
	public void preferenceChange(PreferenceChangeEvent event) {
		Preferences node = event.getNode();
		String key = event.getKey();
		if (key != null && node != null) {
			// Only changes on the agent's user node are handled. Other nodes are ignored.
			if (node.equals(currentUserPreferences)) {
				String oldValue = (String) event.getOldValue();
				String newValue = (String) event.getNewValue();
				if (key.equals(ICicPreferenceConstants.ECLIPSE_CACHE_LOCATION.key())) {

					// A null new value means the key was removed, so the effective cache location
					// is used instead.
					if (newValue == null) {
						newValue = getCacheLocation();
					}
					IStatus validStatus = validateCacheLocation(newValue);
					if (!validStatus.isOK()) {
						throw new IllegalArgumentException(validStatus.getMessage());
					}

					// Throwing from the listener rejects the change when other profiles already
					// have content in the cache. Clean mode bypasses this check.
					if(!isCleanMode() && !isCacheLocationChangeable()) {
						throw new IllegalArgumentException(NLS.bind(Messages.Agent_Cache_Location_Not_Changeable,
							oldValue, newValue));							
					}
					
					// set in install registry
					InstallRegistry.getInstance().setProperty(VAR_AGENT_CACHE_LOCATION, newValue);

					// reset cache manager location
					CacheManager.getDefaultInstance().resetLocation(newValue);
				}
			}
		}
	}

	/**
	 * Prints agent preferences to log.
	 */
	private void logPreferences() {
		String[] keys;
		try {
			keys = currentUserPreferences.keys();
		} catch (BackingStoreException e) {
			log.error("Error logging preferences: {0}", e.getMessage()); //$NON-NLS-1$
			return;
		}
		Arrays.sort(keys);
		// The buffer is sized at about 100 characters per preference.
		StringBuffer sb = new StringBuffer(100 * keys.length);
		sb.append(Messages.Agent_preferences);
		for (int i = 0; i < keys.length; i++) {
			sb.append("\n  ").append(keys[i]); //$NON-NLS-1$
			sb.append('=').append(currentUserPreferences.get(keys[i], null));
		}
		log.info(sb.toString());
	}

	/**
	 * Validates a new cache location.
	 *
	 * @param location
	 * @return status
	 */
	public IStatus validateCacheLocation(String location) {
		IStatus status = FileName.validatePath(location);
		if (!status.isOK()) {
			return status;
		}
		Profile[] profiles = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			// A cache location that equals any profile's install location is rejected.
			if (location.equals(profiles[i].getInstallLocation())) {
				return new MultiStatus(NLS.bind(Messages.Agent_Cache_And_Install_Location_Collision, location));
			}
		}
		try {
			new File(location).toURL();
		} catch (MalformedURLException e) {
			return new MultiStatus(NLS.bind(Messages.Agent_Invalid_Cache_Location, location));
		}
		return Status.OK_STATUS;
	}

	/**
	 * @param profile
	 *            whose prefs to be obtained
	 * @return profile preferences
	 */
	public IEclipsePreferences getProfilePreferences(Profile profile) {
		return profile != null ? new ProfileContext().getNode(profile.getProfileId()) : null;
	}

	/**
	 * Sets the validating flag of the director, if there is one.
	 *
	 * @param value
	 *            the validating flag.
	 */
	public void setValidating(boolean value) {
		if (director != null) {
			director.setValidating(value);
		}
	}

	/**
	 * Sets user feedback provider and returns existing one.
	 *
	 * @param provider
	 *            the provider of user feedback. this can be null to clear the
	 *            existing provider.
	 * @return existing provider, or <code>null</code> if not set.
	 * @see UserFeedbackProvider
	 */
	public UserFeedbackProvider setUserFeedbackProvider(UserFeedbackProvider provider) {
		return UserFeedback.setProvider(provider);
	}

	/**
	 * Sets an undo progress provider and returns the existing one.
	 *
	 * @param provider
	 *            the provider for custom handling of undo progress after
	 *            failures. this can be null to clear the existing provider.
	 * @return existing provider, or <code>null</code> if not set.
	 * @see UndoProgress.Provider
	 */
	public UndoProgress.Provider setUndoProgressProvider(UndoProgress.Provider provider) {
		return UndoProgress.setProvider(provider);
	}

	/**
	 * @return an area for profile InstallRegistry to store its history.
	 */
	public File getHistoryStorage() {
		return getAgentData(FILENAME_HISTORIES);
	}

	/**
	 * @return history store in agent.
	 */
	public HistoryStore getHistoryStore() {
		return historyStore;
	}

	/**
	 * Gets the event manager.
	 *
	 * @return event manager.
	 */
	public IAgentEventManager getEventManager() {
		if (eventManager == null) {
			eventManager = new AgentEventManager();
		}
		return eventManager;
	}

	/**
	 * Sets a new event manager.
	 *
	 * @param eventManager
	 *            to set
	 */
	public void setEventManager(IAgentEventManager eventManager) {
		this.eventManager = eventManager;
	}


	/**
	 * Adds the repositories of the repository group to the recorded server
	 * command, creating it if needed.
	 */
	private void UpdateServerCommand() {
		for (Iterator iter = getRepositoryGroup().iterator(); iter.hasNext();) {
			IRepository repo = (IRepository) iter.next();
			String repoLocation = repo.getLocationStr();
			// For JAR repositories, append the repository name to the location if it isn't already there.
			if (JarRepository.REPOSITORY_TYPE.equals(repo.getRepositoryInfo().getType())) {
				String repoName = repo.getRepositoryInfo().getName();
				// A JAR repository's name is appended to its location unless the location already
				// ends with it.
				if (repoName != null && !"".equals(repoName) && !repoLocation.endsWith(repoName)) { //$NON-NLS-1$
					repoLocation += File.separator + repoName;
				}
			}
			// A single server command is created per recording and collects the repositories of
			// every recorded job.
			if (serverCommand == null) {
				serverCommand = CommandFactory.createServerCommand();
				recordOutput.addCommand(serverCommand);
			}
			serverCommand.addRepository(repoLocation);
		}
	}

	/**
	 * Set the records mode
	 *
	 * @param recordMode
	 * @param recordFilePath
	 */
	public void setRecordMode(boolean recordMode, String recordFilePath) {
		isRecordMode = recordMode;
		this.recordFilePath = recordFilePath;
		// Each call starts a new empty script, discarding anything recorded earlier.
		recordOutput = CommandFactory.createCommandScript();
	}
	
	/**
	 * Records the jobs.
	 *
	 * @param jobs
	 *            the jobs to record.
	 * @param install
	 *            true if record install, false if record uninstall.
	 */
	private void recordJobs(AgentJob[] jobs, boolean install) {
		if (!isRecordMode()) {
			return;
		}
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			AgentJob.AgentJobType type = job.getType();
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			Profile profile = job.getProfile();
			IFeature[] features = job.getFeaturesArray();
			if (AgentJob.AgentJobType.INSTALL_JOB.equals(type) || AgentJob.AgentJobType.UPDATE_JOB.equals(type)) {
				recordInstall(offeringOrFix, profile, features);
			} else if (AgentJob.AgentJobType.UNINSTALL_JOB.equals(type)) {
				recordUninstall(offeringOrFix, profile, features);
			} else if (AgentJob.AgentJobType.ROLLBACK_JOB.equals(type)) {
				recordRollback(offeringOrFix, profile);
			} else if (AgentJob.AgentJobType.MODIFY_JOB.equals(type)) {
				// A modify job records as an install or an uninstall, depending on which operation
				// ran it.
				if(install){
					recordInstall(offeringOrFix, profile, features, true);
				}
				else {
					recordUninstall(offeringOrFix, profile, features, true);
				}
			} else {
				assert false : new StringBuffer("Unknown job type: ").append(job).toString();
			}
		}
	}
	
	private void recordProxySettings() {
		recordProxySettings("http");
		recordProxySettings("ftp");
	}
	
	private void recordProxySettings(String protocol) {
		if (recordOutput == null) {
			return;
		}
		
		ICicPreferenceHandler prefHandler = CicPreferenceManager.getInstance().getCurrentPreferenceHandler();
		boolean proxyEnabled = prefHandler.getBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled(protocol).key());
		if (proxyEnabled) {
			IPreferenceCommand prefCmd = CommandFactory.createPreferenceCommand();
			prefCmd.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled(protocol).key(), Boolean.toString(proxyEnabled));
			recordOutput.addCommand(prefCmd);

			boolean useSocks = prefHandler.getBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks(protocol).key());
			// No socks setting is recorded for ftp, and ftp always records the socks host and
			// port.
			if (!"ftp".equals(protocol)) { // no socks setting is recorded for ftp
				prefCmd = CommandFactory.createPreferenceCommand();
				prefCmd.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks(protocol).key(), Boolean.toString(useSocks));
				recordOutput.addCommand(prefCmd);
			}

			String proxyProtocol;
			String host;
			String port; 
			if (useSocks || "ftp".equals(protocol)) {
				proxyProtocol = ProxyProtocol.SOCKS.getKey();
				host = prefHandler.getString(ICicPreferenceConstants.ProxyPreferences.getProxyHost(proxyProtocol).key());
				port = prefHandler.getString(ICicPreferenceConstants.ProxyPreferences.getProxyPort(proxyProtocol).key());
			} else {
				proxyProtocol = protocol;
				host = prefHandler.getString(ICicPreferenceConstants.ProxyPreferences.getProxyHost(proxyProtocol).key());
				port = prefHandler.getString(ICicPreferenceConstants.ProxyPreferences.getProxyPort(proxyProtocol).key());
			}

			prefCmd = CommandFactory.createPreferenceCommand();
			prefCmd.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyHost(proxyProtocol).key(), host);
			recordOutput.addCommand(prefCmd);
			
			prefCmd = CommandFactory.createPreferenceCommand();
			prefCmd.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyPort(proxyProtocol).key(), port);
			recordOutput.addCommand(prefCmd);
		}
	}

	/**
	 * Records install job
	 *
	 * @param offeringOrFix
	 * @param targetProfile
	 * @param features
	 */
	private void recordInstall(IOfferingOrFix offeringOrFix, Profile targetProfile, IFeature[] features) {
		recordInstall(offeringOrFix, targetProfile, features, false);
	}

	/**
	 * Records install job
	 *
	 * @param offeringOrFix
	 * @param targetProfile
	 * @param features
	 */
	private void recordInstall(IOfferingOrFix offeringOrFix, Profile targetProfile, IFeature[] features, boolean modify) {
		// 1. a server Command
		UpdateServerCommand();

		// 2. maybe a profile command
		updateProfileCommand(targetProfile);

		// 3. the install command itself
		IInstallCommand installCommand = CommandFactory.createInstallCommand();
		installCommand.setModify(modify);
		// A license-kind profile records no profile id on the install and no profile command.
		if ("license".equals(targetProfile.getProfileKind())) {
			installCommand.addOffering(offeringOrFix, null, features);
		} else {
			installCommand.addOffering(offeringOrFix, targetProfile, features);
		}
		recordOutput.addCommand(installCommand);
	}

	/**
	 * Records an uninstall job
	 *
	 * @param offeringOrFix
	 * @param targetProfile
	 * @param features
	 */
	private void recordUninstall(IOfferingOrFix offeringOrFix, Profile targetProfile, IFeature[] features) {
		recordUninstall(offeringOrFix, targetProfile, features, false);
	}

	/**
	 * Records an uninstall job
	 *
	 * @param offeringOrFix
	 * @param targetProfile
	 * @param features
	 */
	private void recordUninstall(IOfferingOrFix offeringOrFix, Profile targetProfile, IFeature[] features, boolean modify) {
		// 1. a server Command
		UpdateServerCommand();

		// 2. maybe a profile command
		if(modify){
			updateProfileCommand(targetProfile);
		}

		// 3. the uninstall command itself
		IUninstallCommand uninstallCommand = CommandFactory.createUnInstallCommand();
		uninstallCommand.setModify(modify);
		uninstallCommand.addOffering(offeringOrFix, targetProfile, features);
		recordOutput.addCommand(uninstallCommand);
	}

	/**
	 * Records a rollback job.
	 *
	 * @param offeringOrFix
	 * @param targetProfile
	 */
	private void recordRollback(IOfferingOrFix offeringOrFix, Profile targetProfile) {
		// 1. a server Command
		UpdateServerCommand();

		// 2. the rollback command itself
		IRollbackCommand rollbackCommand = CommandFactory.createRollbackCommand();
		rollbackCommand.addOffering(offeringOrFix, targetProfile, null);
		recordOutput.addCommand(rollbackCommand);
	}
	
	/**
	 * Records the profile command.
	 *
	 * @param targetProfile
	 *            The profile to record.
	 */
	private void updateProfileCommand(Profile targetProfile) {
		// Only user-settable profile data with non-null values is recorded.
		if (!"license".equals(targetProfile.getProfileKind())) {
			IProfileCommand profileCommand = CommandFactory.createProfileCommand(targetProfile.getProfileId());
			profileCommand.setInstallLocation(targetProfile.getInstallLocation());
			// record the user settable profile data
			Iterator entries = targetProfile.getAllData().entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
				String name = (String) entry.getKey();
				String value = (String) entry.getValue();
				if (value != null) {
					if (Profile.isUserSettableProperty(name)){
						profileCommand.addData(name, value);
					}
				}
			}
			recordOutput.addCommand(profileCommand);
		}
	}

	public boolean isRecordMode() {
		return isRecordMode;
	}

	public String getRecordFilePath() {
		return recordFilePath;
	}

	/**
	 * Returns whether the agent runs in clean mode
	 *
	 * @return true if asked to run in clean mode
	 */
	public boolean isCleanMode() {
		return isCleanMode;
	}

	/**
	 * Sets clean mode
	 *
	 * @param isCleanMode
	 */
	public void setCleanMode(boolean isCleanMode) {
		this.isCleanMode = isCleanMode;
		// in clean mode, use a temporary silent install preference handler
		if (this.isCleanMode) {
			CicPreferenceManager prefMan = CicPreferenceManager.getInstance();
			prefMan.setTemporaryRemotePreferenceHandler(new SilentInstallPreferenceHandler());
		}
	}
	
	/**
	 * Initializes self profile with an offering and IUPs.
	 *
	 * @param initialAgentMetadataLocation agent metadata (this is temporary and is the single directory repository
	 *  used to search for the offering)
	 *
	 * @return status
	 */
	public IStatus initializeAgentData(File initialAgentMetadataLocation) {
		IStatus status = acquireLock();
		if (status.isOK()) {
			status = start(false);
			if (status.isOK()) {
				status = doInitializeAgentData(initialAgentMetadataLocation);
			}
			stop();
		}
		log.statusNotOK(status);
		return status;
	}

	private IStatus doInitializeAgentData(File initialAgentMetadataLocation) {

		Profile selfProfile = InstallRegistry.getInstance().getProfile(Agent.AGENT_PROFILE);
		InstallRegistry.ProfileInstallRegistry registry = selfProfile.getInstallRegistry();

		// If there is anything installed yet, report an error
		if (registry.getInstalledOfferings().length > 0) {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0,
					Messages.Agent_initializedAlready, null);
		}

		if (!initialAgentMetadataLocation.isDirectory()) {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0,
					NLS.bind(Messages.Agent_initialMetadataLocationNotDirectory, initialAgentMetadataLocation.toString()), null);
		}

		try {
			RepositoryGroup group = RepositoryGroup.getDefault();
			IRepositoryInfo info = group.createRepositoryInfo("Initial Agent Metadata", 
					DirectoryRepository.REPOSITORY_TYPE, DirectoryRepository.REPOSITORY_VERSION, 
					new CicFileLocation(initialAgentMetadataLocation.getPath()), null);
			IRepository repo = group.addExistingRepository(info, true);
			if (repo == null) {
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0, 
						NLS.bind(Messages.Agent_initialMetadataRepositoryOpenFailed, initialAgentMetadataLocation.toString()), null);
			}

			
			IIdentity id = new SimpleIdentity(AGENT_OFFERING_ID);
			List allOfferings = repo.getAllOfferings(null);
			// The initial metadata repository must hold exactly one offering, and it must be the
			// agent offering.
			if (allOfferings.size() != 1) {				
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0, 
					NLS.bind(Messages.Agent_initialMetadataOfferingNotFound,AGENT_OFFERING_ID, initialAgentMetadataLocation.toString()), null);				
			}
			IOffering offering = (IOffering) allOfferings.get(0);
			if (!id.equals(offering.getIdentity())){
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0, 
						NLS.bind(Messages.Agent_initialMetadataOfferingNotFound,AGENT_OFFERING_ID, initialAgentMetadataLocation.toString()), null);				
			}
			IStatus status = resolve(offering, null);
			if (!status.isOK()){
				return status;
			}

			// add the resolved offering to the registry repository
			IRepository registryRepo = InstallRegistry.getInstance().getRepository();
			// The resolved offering is copied into the registry repository before the temporary
			// repository is removed, so the installed record still finds it.
			registryRepo.addContent(offering);
			SelectorExpander expander = new SelectorExpander(selfProfile, offering, true /* agent offering installed */);
			expander.expand(null); 
			
			// populate the ATOC of the agent self cache
			status = populateAgentAtoc(expander);
			if (!status.isOK()){
				return status;
			}
			registry.markInstalled(expander);
			registry.commit(null);
			// remove the temporary repository
			group.removeRepository(repo);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0, 
					NLS.bind(Messages.Profile_Error_Saving_Install_Registry, e), null);
		}

		return Status.OK_STATUS;
	}
	

	private IStatus populateAgentAtoc(SelectorExpander expander) {
		InstallableUnitPair.List iuPairs = expander.getAllIUPairs();
		List allArtifacts = new ArrayList(iuPairs.size());
		List allExplodedArtifacts = new ArrayList();
		for (Iterator i = iuPairs.iterator(); i.hasNext();) {
			InstallableUnitPair pair = (InstallableUnitPair) i.next();
			IInstallableUnit unit = pair.getTo();
			if (unit == null){
				continue;
			}
			// Only eclipse-adaptor units contribute artifacts to the self cache. Exploded
			// artifacts are passed separately.
			if (!"eclipse".equals(unit.getAdapterId())) {
				continue;
			}
			IAdapterData data = unit.getAdapterData();
			Collection artifacts = data.getArtifacts();
			for (Iterator iter = artifacts.iterator(); iter.hasNext();) {
				IArtifact artifact = (IArtifact) iter.next();
				if (artifact.isExploded()) {
					allExplodedArtifacts.add(artifact);
				} else {
					allArtifacts.add(artifact);
				}
			}
		}
		IArtifact[] artifacts = (IArtifact[]) allArtifacts.toArray(new IArtifact[allArtifacts.size()]);
		IArtifact[] explodedArtifacts = (IArtifact[]) allExplodedArtifacts
				.toArray(new IArtifact[allExplodedArtifacts.size()]);
		CacheManager bundleManager = getAgentSelfCacheManager();
		boolean managerWasOpen = bundleManager.isOpen();
		try {
			if (!managerWasOpen) {
				bundleManager.open();
			}
			// populateAtoc works through the default CacheManager, so the self cache is installed
			// as default here and always removed in finally.
			CacheManager.setDefaultInstance(bundleManager);
			return bundleManager.populateAtoc(artifacts, explodedArtifacts);
		} catch (CacheManager.CacheManagerException cme) {
			return StatusUtil.getError(NLS.bind(Messages.Director_Error_Opening_Agent_Bundle_Cache,
					cme.getMessage()));
		} finally {
			if (bundleManager.isOpen() && !managerWasOpen){
				bundleManager.close();
			}
			CacheManager.removeDefaultInstance();
		}
	}

	/**
	 * Checks for agent update.
	 *
	 * @param status
	 *            of the operation
	 * @return offering
	 */
	public IOffering checkForAgentUpdate(MultiStatus status) {
		Version runningAgentVersion = getRunningAgentVersion();
		IOffering offering = findAgentUpdate();
		// No update means no warnings are added to the status.
		if (offering == null) {
			return null;
		}
		status
				.add(new Status(IStatus.WARNING, AgentActivator.getPluginId(), 0, NLS.bind(
						Messages.Agent_runningAgentDetails, runningAgentVersion.toString()), null));

		status
				.add(new Status(IStatus.WARNING, AgentActivator.getPluginId(), 0, NLS.bind(
						Messages.Agent_foundAgentDetails, offering.getVersion().toString()), null));
		return offering;
	}

	public IStatus updateAgent(IOffering offering, IProgressMonitor monitor) {
		Profile selfProfile = getAgentProfile();
		AgentJob job = new AgentJob(AgentJob.AgentJobType.UPDATE_JOB, offering, selfProfile);
		List features = offering.getFeatureGroup().getFeatures();
		job.setFeatures(features);

		CacheManager bundleManager = getAgentSelfCacheManager();
		boolean managerWasOpen = bundleManager.isOpen();
		IStatus status = Status.OK_STATUS;
		// The purge override on the self cache checks this flag. The flag is reset in the finally
		// block, so an exception cannot leave purging disabled.
		updatingAgent = true;
		try {
			if (!managerWasOpen) {
				bundleManager.open();
			}
			// For the duration of the install, the self cache is the default CacheManager. It is
			// removed in finally, and the manager is closed there only if this method opened it.
			CacheManager.setDefaultInstance(bundleManager);
			status = install(job, monitor);
		} catch (CacheManager.CacheManagerException cme) {
			status = StatusUtil.getError(NLS.bind(Messages.Director_Error_Opening_Agent_Bundle_Cache, cme.getMessage()));
		} finally {
			if (bundleManager.isOpen() && !managerWasOpen) {
				bundleManager.close();
			}
			CacheManager.removeDefaultInstance();
			updatingAgent = false;
		}
		
		// Mark the self cache for cleaning on the next start
		if (status.isOK()) {
			// Setting this flag makes initializeAgentProfile call cleanAgentSelfCache on the next
			// start. It is committed so that it survives the restart.
			selfProfile.setData(SELF_CACHE_CLEAN_PROPERTY, "true");
			try {
				selfProfile.getInstallRegistry().commit(null);
			} catch (IOException e) {
				status = new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0,
						NLS.bind(Messages.Profile_Error_Saving_Install_Registry, e), null);
			}
		
			// clean up the self configuration area
			cleanAgentSelfConfiguration();			
		}
		
		log.statusNotOK(status);
		return status;
	}

	private void cleanAgentSelfConfiguration() {
		File splashBmp = new File(getAgentSelfLocation(), "configuration/org.eclipse.osgi/splash.bmp");
		splashBmp.delete();
	}

	private void cleanAgentSelfCache(Profile selfProfile) {
		CacheManager bundleManager = getAgentSelfCacheManager();
		boolean managerWasOpen = bundleManager.isOpen();
		try {
			if (!managerWasOpen) {
				bundleManager.open();
			}
			CacheManager.setDefaultInstance(bundleManager);
			log.statusNotOK(bundleManager.purge(null));
		} catch (CacheManager.CacheManagerException cme) {
			log.status(StatusUtil.getError(NLS.bind(Messages.Director_Error_Opening_Agent_Bundle_Cache, cme
					.getMessage())));
		} finally {
			if (bundleManager.isOpen() && !managerWasOpen) {
				bundleManager.close();
			}
			CacheManager.removeDefaultInstance();
			// The clean flag is removed and committed even when the purge failed, so cleaning is
			// attempted only once per update.
			selfProfile.removeData(SELF_CACHE_CLEAN_PROPERTY);
			try {
				selfProfile.getInstallRegistry().commit(null);
			} catch (IOException e) {
				log.status(new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0, 
						NLS.bind(Messages.Profile_Error_Saving_Install_Registry, e), null));
			}
		}
	}

	/**
	 * Checks agent requirements for installation.
	 *
	 * @param offeringOrFix
	 *            to be installed
	 * @return status
	 */
	public IStatus checkAgentRequirement(IOfferingOrFix offeringOrFix) {
		VersionRange agentTolerance = new VersionRange(getAgentTolerance(offeringOrFix));
		Version runningAgentVersion = getRunningAgentVersion();
		// A running agent at MANUFACTURED_AGENT_VERSION, the version of the placeholder offering
		// built from agentOfferingString, passes regardless of the offering's tolerance.
		if (!agentTolerance.isIncluded(runningAgentVersion) && !runningAgentVersion.equals(MANUFACTURED_AGENT_VERSION)) {
			return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 0, NLS.bind(
				Messages.Agent_agentNotTolerated, new Object[] { new StringBuffer(String.valueOf(offeringOrFix
					.getName())).append(' ').append(offeringOrFix.getVersion().toString()).toString(),
					agentTolerance.toString(), runningAgentVersion.toString() }), null);
		}
		return Status.OK_STATUS;
	}

	private String getAgentTolerance(IOfferingOrFix offeringOrFix) {
		LinkedProperties properties = offeringOrFix.getProperties();
		String tolerance = properties.getProperty("agent.tolerance");
		// agent.tolerance takes precedence. agent.version is used only when it is absent.
		if (tolerance == null) {
			tolerance = properties.getProperty("agent.version");
			if (tolerance == null) {
				// If neither agent.tolerance nor agent.version is set, the range is [0.0,999.0),
				// which accepts any version below 999.
				tolerance = "[0.0,999.0)"; //$NON-NLS-1$
			}
		}
		return tolerance;
	}

	private Version getRunningAgentVersion() {
		IOffering agentOffering = getAgentOffering();
		return agentOffering.getVersion();
	}

	private IOffering findAgentUpdate() {
		// latestOnly gives one latest update per installed offering, and the last entry is taken.
		IOffering[] offerings = findUpdates(getAgentProfile(), true, null, false);
		if (offerings.length == 0) {
			return null;
		}
		return offerings[offerings.length - 1];
	}

	private void ensureAgentProfileInitialized(Profile selfProfile) {
		InstallRegistry.ProfileInstallRegistry registry = selfProfile.getInstallRegistry();
		// An agent profile that already has installed offerings is left untouched. This makes the
		// method cheap to call on every getProfile.
		if (registry.getInstalledOfferings().length > 0) {
			return;
		}
		try {
			IIdentity id = new SimpleIdentity(AGENT_OFFERING_ID);
			IOffering offering = getInstance().getInstalledOffering(selfProfile, id);
			boolean installing = false;
			// No installed agent offering was found, so one is built from agentOfferingString and
			// added to the registry repository; installing=true tells the expander it is a fresh
			// install rather than an existing one.
			if (offering == null) {
				// The missing-offering message is logged once per class load, however many times
				// profiles are read.
				if (!loggedMissingAgentOffering) {
					log.info(Messages.Profile_Agent_Offering_Not_Found, id);
					loggedMissingAgentOffering = true;
				}
				offering = manufactureInstalledAgentOffering();
				if (offering == null) {
					return;
				}
				
				IRepository registryRepo = InstallRegistry.getInstance().getRepository();
				registryRepo.addContent(offering);
				installing = true;
			}
			// The offering is cached so that getAgentOffering does not search the registry again.
			installedAgentOffering = offering;
			SelectorExpander expander = new SelectorExpander(selfProfile, offering, installing);
			expander.expand(null);
			registry.markInstalled(expander);
			registry.commit(null);
		} catch (IllegalStateException e) {
			log.error(Messages.Profile_Error_Saving_Install_Registry, e);
		} catch (Exception e) {
			log.error(Messages.Profile_Error_Saving_Install_Registry, e);
		}
	}

	/**
	 * @return Offering that represents Agent.
	 */
	private static IOffering manufactureInstalledAgentOffering() {
		try {
			// The fixed XML text is parsed into an offering. Any parse failure is logged and
			// returns null, and the caller then skips initialization.
			byte[] bytes = agentOfferingString.getBytes("UTF-8");
			InputStream contextStream = new ByteArrayInputStream(bytes);
			CICParser parser = new CICParser(AgentActivator.getDefault().getContext());
			IContent content = parser.parse(contextStream, "Dummy Agent offering");
			IOffering agentOffering = (IOffering) content;
			return agentOffering;
		} catch (Exception e) {
			log.error("Error manufacturing the dummy agent offering", e); //$NON-NLS-1$
			return null;
		}
	}
	
	private RepositoryGroupComponentMapProvider m_repositoryGroupMapProvider;
	
	/**
	 * One provider is created and reused, so the remove in stop matches the add in start.
	 */
	RepositoryGroupComponentMapProvider getRepositoryGroupComponentMapProvider() {
		if (m_repositoryGroupMapProvider == null) {
			m_repositoryGroupMapProvider = new RepositoryGroupComponentMapProvider() {
			
				public IRepositoryGroup getGroup() {
					return Agent.this.getRepositoryGroup();
				}
				
			};
			
		}
		return m_repositoryGroupMapProvider;
	}
	
	public String getDefaultCacheLocation() {
		if (com.ibm.cic.common.core.model.internal.Util.IS_WIN32) {
			return "C:\\IBM\\common";
		}
		return "/opt/IBM/common";
	}

	public String getEclipseCacheLocation(List jobs) {
		String eclipseCacheLocation = null;
		// A cache location is chosen only while no other profile has installed content. Otherwise
		// the default location is used.
		if (isCacheLocationChangeable()) {
			if (isSettingEclipseCacheLocationByPreference()) {
				eclipseCacheLocation = getCacheLocation();
			} else {
				// The first job whose offering is present decides the location from its
				// platform-specific property.
				for (int i=0; i<jobs.size() && eclipseCacheLocation==null; i++) {
					AgentJob job = (AgentJob)jobs.get(i);
					IOffering offering = job.getOffering();
					if (offering != null) {
						if (com.ibm.cic.common.core.model.internal.Util.IS_WIN32) {
							eclipseCacheLocation = offering.getProperties().getProperty("default.commonlocation.win32");
						} else {							
							eclipseCacheLocation = offering.getProperties().getProperty("default.commonlocation.linux");
						}
					}
				}
			}
		}
		
		eclipseCacheLocation = VariableSubstitution.getInstance().performVariableSubstitutions(eclipseCacheLocation);
		// If no location was found, the platform default is used.
		if (eclipseCacheLocation == null) {
			eclipseCacheLocation = getDefaultCacheLocation();
		}
		
		return eclipseCacheLocation;	
	}

	public boolean isNeedRestart() {
		return needRestart;
	}

	public void setNeedRestart(boolean needRestart) {
		this.needRestart = needRestart;
	}

	public boolean isSettingEclipseCacheLocationByPreference() {
		return settingEclipseCacheLocationByPreference;
	}

	public void setSettingEclipseCacheLocationByPreference(boolean settingEclipseCacheLocationByPreference) {
		this.settingEclipseCacheLocationByPreference = settingEclipseCacheLocationByPreference;
	}
	
 }
