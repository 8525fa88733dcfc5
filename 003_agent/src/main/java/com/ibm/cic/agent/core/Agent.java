/*
 * Runs the installation engine for one target system. Agent is a lazily created singleton. start
 * takes a file lock in the application data area, restores the install registry, history and self
 * profile, starts the Director and registers the agent as an OSGi service; stop undoes this, then
 * saves or discards preferences and releases the lock. In between, install, uninstall and prepare
 * calls validate their jobs and hand them to the Director. Lookup methods query a repository
 * group: an externally supplied one if set, otherwise one built from the configured repository
 * locations. The agent also keeps its own installation current, finding and applying self updates
 * and removing old runtimes, launchers and cache content on the first start after an update.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.commands.AbstractInstallCommand;
import com.ibm.cic.agent.core.internal.commands.SilentInstallPreferenceHandler;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.agent.core.userdata.parser.CommonUserDataExtParser;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.core.AdaptorManager;
import com.ibm.cic.agent.core.internal.expander.ExpansionResult;
import com.ibm.cic.agent.internal.core.Director;
import com.ibm.cic.agent.internal.core.FeatureDependencies;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.MemoryCleanup;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.core.history.HistoryStore;
import com.ibm.cic.agent.publish.InstallPublication;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.definitions.IAgentDef;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.core.internal.repository.RepositoryRef;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.agent.internal.core.EntityLocator;
import com.ibm.cic.agent.internal.core.MetadataCache;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.expander.ExpanderUtils;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.pa.internal.model.SiteRepository;
import com.ibm.cic.common.core.pa.internal.model.SiteRepositoryConfigurator;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.preferences.PPSettings;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryIdentity;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.EclipseUtil;
import com.ibm.cic.common.core.utils.FileName;
import com.ibm.cic.common.core.utils.FileReplicator;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.core.utils.NoTaskNameProgressMonitor;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.SharedFileLock;
import com.ibm.cic.common.core.utils.SplitIdVersionUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.FileCacheManager;
import com.ibm.cic.common.downloads.HttpUserAgent;
import com.ibm.cic.common.downloads.NonsecureConnectionSessionState;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.ConsoleLog;
import com.ibm.cic.common.logging.ExceptionUtil;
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

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The agent maintains the view of the state of the world for the target system. It runs in a single installation of the target system.
 */
public class Agent implements IAgent, IAgentDef {

	/**
	 * Set when the class loads from the activator's plugin id, so loading this class needs the
	 * activator to be available.
	 */
	public static final String PI_AGENT = getBundleId();

	/**
	 * Keys for install registry properties; setAgentLocation writes all three, and
	 * initializeAgentProfile overwrites the install location with the self profile's location when
	 * that profile exists.
	 */
	public static final String VAR_AGENT_LAUNCH_COMMAND = "agent.launch.command"; //$NON-NLS-1$
	public static final String VAR_AGENT_INSTALL_LOCATION = "agent.install.location"; //$NON-NLS-1$
	public static final String VAR_AGENT_APPDATA_LOCATION = "cic.appDataLocation"; //$NON-NLS-1$

	/**
	 * Name of the registry file under the application data location; getInstallRegistryLocation
	 * resolves it through getAgentData.
	 */
	public static final String FILENAME_INSTALL_REGISTRY = "installRegistry.xml"; //$NON-NLS-1$
	public static final String FILENAME_INSTALL_PUBLICATION = "installed.xml"; //$NON-NLS-1$
	public static final String FILENAME_INSTALL_PUBLICATION_SCHEMA = "installed.xsd"; //$NON-NLS-1$

	/**
	 * Names of entries directly under the application data location, resolved through
	 * getAgentData; the purge methods delete each of them recursively.
	 */
	private static final String FILENAME_ADAPTERS = "adapters"; //$NON-NLS-1$
	private static final String FILENAME_LOGS = "logs"; //$NON-NLS-1$
	private static final String FILENAME_HISTORIES = "histories"; //$NON-NLS-1$
	private static final String FILENAME_LICENSE = "license"; //$NON-NLS-1$
	private static final String FILENAME_BUNDLES = "bundles"; //$NON-NLS-1$
	private static final String FILENAME_PREFERENCES = ".settings"; //$NON-NLS-1$
	/**
	 * Lock file taken by acquireLock. After a failed acquire, its existence separates "held by
	 * someone else" from "the data location cannot be written".
	 */
	private static final String AGENT_LOCK_FILE = ".imlock"; //$NON-NLS-1$
	/**
	 * Key of the self profile data entry that cleanupAfterAgentInstall reads to find the runtime
	 * the new agent uses.
	 */
	private static final String AGENT_JAVA_HOME = "agent.java.home"; //$NON-NLS-1$
	private static final String FILENAME_TEMP = "temp"; //$NON-NLS-1$

	/**
	 * Adaptor ids that restoreState asks AdaptorManager to validate; a failure there makes the
	 * whole restore return an error.
	 */
	private static final String[] requiredInstallAdaptors = new String[] { "native", "eclipse" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Created on first use by getJavaFileReplicator over the temp directory; stop sets it to null
	 * so the next run starts a new one.
	 */
	private FileReplicator javaFileReplicator = null;

	private static final Logger log = Logger.getLogger(Agent.class, AgentActivator.getDefault());

	public static Logger getLogger() {
		return log;
	}

	/**
	 * Set by the first getInstance call and kept for the life of the class; nothing here sets it
	 * back to null.
	 */
	private static Agent instance = null;

	public static Agent getInstance() {
		if (instance == null)
			instance = new Agent();
		return instance;
	}

	/**
	 * Null until configureRepositoryGroup first runs; resetRepositoryGroup empties it and sets it
	 * back to null, and isRepositoryGroupSet tests it.
	 */
	private RepositoryGroup agentRepositoryGroup = null;
	/**
	 * Built lazily over the current repository group; configureRepositoryGroup disposes it first,
	 * so entity lookups never run against a group that has been rebuilt.
	 */
	private MetadataCache metadataCache;
	/**
	 * Status of the last loadAgentGroup run; returned by getRepositoryGroupStatus and cleared
	 * together with the group.
	 */
	private IStatus agentRepositoryGroupStatus = null;
	/**
	 * When non-null it takes precedence: lookups return it, and configureRepositoryGroup and
	 * validateAgentGroupRepo return OK without touching the agent group.
	 */
	private IRepositoryGroup externalRepositoryGroup = null;
	/**
	 * The director for this agent.
	 */

	private Director director;

	/**
	 * Root of adapter storage, cached by getAdapterStorage; stop removes empty directories under
	 * it.
	 */
	private File adapterStorage;
	/**
	 * Non-null only between a successful acquireLock and the release in stop; acquireLock refuses
	 * to run while it is set.
	 */
	private SharedFileLock lock;
	/**
	 * User-scope preference node for this bundle, null until initializeAgentPreferences creates
	 * it; purgeCurrentUserPreferences and clearUserPreferences clear it and set it back to null.
	 */
	private IEclipsePreferences currentUserPreferences;
	/**
	 * Snapshot of user preference values, taken once when the node is first available; it also
	 * ensures the proxy preferences are registered only once.
	 */
	private Properties previousPrefs = null;

	/**
	 * True only while updateAgent(UpdateOfferingJob) runs its install; while set, the self cache
	 * manager skips purging.
	 */
	private boolean updatingAgent = false;
	private boolean uninstallingAgent = false;
	private CacheManager agentSelfCache;
	private static final String SELF_CACHE_NAME = "agent self cache"; //$NON-NLS-1$
	private static final String SELF_CACHE_DESCRIPTION = "Agent Self Repository"; //$NON-NLS-1$
	/**
	 * Profile data key that updateAgent sets to the previous agent version after a successful self
	 * update; its presence on a later start triggers the cleanup in initializeAgentProfile.
	 */
	private static final String SELF_CACHE_CLEAN_PROPERTY = "cleanSelfCache"; //$NON-NLS-1$
	private CacheManager agentBundleCache;
	private static final String BUNDLE_CACHE_NAME = "agent_bundle_cache"; //$NON-NLS-1$
	private static final String BUNDLE_CACHE_DESCRIPTION = "Agent Bundle Repository"; //$NON-NLS-1$
	/**
	 * Created on the first getEventManager call unless setEventManager supplied one.
	 */
	private IAgentEventManager eventManager = null;
	private HistoryStore historyStore;
	/**
	 * Non-null in record mode; install and uninstall record their jobs here, and stop writes the
	 * recording to its file.
	 */
	private CommandRecorder commandRecorder = null;

	/**
	 * If this is <code>true</code>, we are running in silent mode.
	 */
	private boolean isSilentMode = false;

	/**
	 * If this is <code>true</code>, then we are running in clean mode.
	 */
	private boolean isCleanMode = false;

	/**
	 * If this is <code>true</code>, then we are running in temporary mode. Temporary mode assumes clean mode, and does not persist memory cache or
	 * preference changes after the process is complete.
	 */
	private boolean isTemporaryMode = false;

	/**
	 * OSGi registration of this agent; set at the end of start and cleared in stop, so isReady
	 * reports whether the agent is started.
	 */
	private ServiceRegistration service = null;
	/**
	 * Temp uniqueifier that was in effect before start changed it; stop puts it back just before
	 * releasing the lock.
	 */
	private String previousUniqueifier;

	private Agent() {
		// java.rmi.dgc.VMID is built to be unique across virtual machines, so each Agent gets a
		// distinct id, which getUniqueInstanceId returns.
		this.uniqueInstanceId = new VMID().toString();
	}

	public boolean isReady() {
		// True only after start registered the service and before stop unregistered it.
		if (service != null)
			return true;
		else
			return false;
	}

	public static String getBundleId() {
		return AgentActivator.getPluginId();
	}

	public IStatus restart(Profile profile) {
		// Needs the director, which restoreState creates during start.
		return director.restart(profile);
	}

	public IStatus start() {
		return start(true);
	}

	/**
	 * Start the agent. Throws an exception if there is a fatal error starting the agent.
	 */
	private IStatus start(boolean locking) {
		// Starts the agent; locking is false only when the caller (purgeAll, purgeAgentData)
		// already holds the lock, because acquireLock fails while a lock is held. Preferences are
		// initialized first because the lock file and log locations are derived from the
		// application data location.
		initializeAgentPreferences();
		// With locking off, the caller's lock is reused and startup continues as if acquired.
		IStatus status = locking ? acquireLock() : Status.OK_STATUS;
		// When the lock fails, none of the startup below runs and the lock error is returned.
		if (status.isOK()) {
			AgentSettings.reset();
			AgentRelaunch.getInstance().setNeedsRelaunch(false);

			// TODO it would be good to have the lock wrap the temp root
			this.previousUniqueifier = TempUtil.getUniqueifier();
			// The previous uniqueifier is saved just above; stop restores it before releasing the
			// lock, so the value set here lasts only while this agent owns the lock.
			TempUtil.setUniqueifier(""); //$NON-NLS-1$

			// Runs before the first log.info so startup messages go to the configured log
			// directory; it also records the console log level that stop restores.
			setLogDirectory();
			log.info(Messages.Agent_Starting);

			log.info(Messages.Agent_EnvInfo, new Object[] { Platform.getOS(), Platform.getOSArch(), (CicCommonSettings.is64BitOs() ? "64" : "32") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			log.info(Messages.Agent_EnvInfo2, new Object[] { System.getProperty("os.name"), Platform.getNL(), System.getProperty("java.version") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			log.info(Messages.Agent_EnvInfo3, new Object[] { System.getProperty("user.name"), (CicCommonSettings.isNativeAdministrator() ? Messages.Agent_User_Admin : Messages.Agent_User_NonAdmin) }); //$NON-NLS-1$ //$NON-NLS-2$
			// Opens the registry, creates the director and history, and prepares the self profile;
			// a warning from the self profile, such as a required relaunch, comes back here.
			status = restoreState();
			// In group mode, if the cache location cannot be changed, its permissions are checked,
			// and that result replaces the restore status.
			if (status.isOK() && CicCommonSettings.getAccessRightsMode().isGroupMode()) {
				if (!CacheLocationManager.getInstance().isCacheLocationChangeable()) {
					status = AgentUtil.validateCommonDirectoryPermissions(CacheLocationManager.getInstance().getCacheLocation());
				}
			}
			log.info(Messages.Agent_Mode, new Object[] { CicCommonSettings.getAccessRightsMode().toString() });
			// The director start, license settings and service registration run whatever
			// restoreState returned; only a failed lock skips them.
			director.start();
			setLicenseSettings();

			// TODO should register the serivce earlier so can cleanly stop agent
			this.service = AgentActivator.getDefault().getContext().registerService(Agent.class.getName(), this, null);

			// Removes replicas left from earlier runs before any install can create new ones.
			getJavaFileReplicator().cleanAllReplicas();
		}
		return status;
	}

	/**
	 * Takes the shared file lock in the application data area. It fails immediately if this agent
	 * already holds one. On failure the field is cleared so a later call can try again. If the
	 * lock file exists, the error wraps the lock status; if not, the data location is taken to be
	 * unwritable and named in the error.
	 */
	private IStatus acquireLock() {
		if (this.lock != null) {
			return Statuses.ERROR.get(Messages.Agent_Unbalanced_Acquire_Release_Lock);
		}

		this.lock = new SharedFileLock(getAgentData(AGENT_LOCK_FILE));
		IStatus status = this.lock.acquire();
		if (!status.isOK()) {
			if (getAgentData(AGENT_LOCK_FILE).exists()) {
				status = Statuses.ERROR.getMultiStatus(new IStatus[] { status }, Messages.Agent_Unable_To_Acquire_Lock);
			} else {
				// i can't write there! report the data location!
				status = Statuses.ERROR.get(Messages.Agent_Unable_To_Write_Data, new Object[] { CicCommonSettings.getApplicationDataLocation() });
			}
			// Without this reset, a failed acquire would make every later acquireLock report an
			// unbalanced lock.
			this.lock = null;
		}
		return status;
	}

	/**
	 * Restore the state. Throws an exception if there is a fatal error starting the agent.
	 */
	private IStatus restoreState() {
		// Restore order matters: the director must exist before start calls director.start, and
		// the registry must be open before setAgentLocation and initializeAgentProfile write
		// properties and read profiles.
		log.info(Messages.Agent_Restoring_State);
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		createDirector();
		try {
			// Open the install registry which will perform an integrity check.
			// Check that it is not opened already to allow restoreState
			// to be called multiple times without closing the IR in between
			if (!InstallRegistry.getInstance().isOpen()) {
				// The open check lets start run again without a stop in between, for example after
				// a restart, without reopening an open registry.
				InstallRegistry.getInstance().open();
			}
		} catch (CoreException e) {
			// An open failure is added as an error and ends the restore with the generic restore
			// message; nothing after this runs.
			status.add(Statuses.ERROR.get(e.getMessage()));
			if (!status.isOK()) {
				status.setMessage(Messages.Agent_Error_Restoring_Installation_Manager_State);
				return status;
			}
		}

		logAgentVersions();

		// Records how the agent was launched and where it is installed; its status joins the
		// aggregate.
		status.add(setAgentLocation());

		restoreHistory();

		// Its status is kept separately: it is only returned when everything else succeeded, so a
		// relaunch warning from it can reach the caller.
		IStatus initProfileStatus = initializeAgentProfile();

		status.add(AdaptorManager.getInstance().validateInstallAdaptors(requiredInstallAdaptors));

		// Registry, location and adaptor errors take precedence over the profile result.
		if (!status.isOK()) {
			status.setMessage(Messages.Agent_Error_Restoring_Installation_Manager_State);
			return status;
		}
		return initProfileStatus;
	}

	/**
	 * Stop the agent and release locks.
	 */
	public void stop() {
		// Stops and saves preferences unless temporary mode is on.
		stop(false);
	}
	
	/**
	 * Teardown runs in order: recorder saved, service unregistered, repositories released,
	 * registry closed, caches and transfer session closed, director stopped, feedback providers
	 * cleared, preferences saved or discarded. The finally block releases the instance location
	 * and the file lock even when an IOException interrupts the steps.
	 */
	public void stop(boolean noPersist) {
		log.info(Messages.Agent_Stopping);
		// Reset so a later run does not skip installs because of this run's setting.
		isSkipInstall = false;
		javaFileReplicator = null;
		if (this.commandRecorder != null) {
			try {
				this.commandRecorder.recordEclipseCache();
				this.commandRecorder.recordPreferences();
				this.commandRecorder.updateServerCommand();
				// A reboot that was requested but deferred is noted in the recording.
				if (RebootRequest.isSet() && !RebootRequest.shouldRebootNow()) {
					this.commandRecorder.setRebootLater(true);
				}
				this.commandRecorder.saveToFile();
				// The recorder is dropped only after a successful save; if saving throws, the
				// error is logged and the recorder stays set.
				this.commandRecorder = null;
			} catch (Exception e) {
				log.error(e);
			}
		}
		// Unregister the service only after all the installation is done.
		if (this.service != null) {
			this.service.unregister();
			this.service = null;
		}

		try {
			// Empties the agent repository group so the next start reloads it from preferences.
			resetRepositoryGroup();
			if (InstallRegistry.getInstance().isOpen()) {
				InstallRegistry.getInstance().close();
			}
			CacheManager.clearDefaultInstance();
			TransferSessionManager.INSTANCE.closeDefaultSession();
			if (director != null) {
				director.stop();
			}
			UserFeedback.setProvider(null);
			UndoProgress.setProvider(null);

			if (adapterStorage != null) {
				// Only empty directories are removed, so adapter data that is still in use stays.
				Util.deleteEmptyDirs(adapterStorage);
			}
			ICicPreferenceHandler prefHandler = CicPreferenceManager.getInstance().getCurrentPreferenceHandler();
			// In temporary mode nothing may persist: temporary values are removed, the whole node
			// is cleared and the remote handler is reset. Otherwise the backup is dropped and the
			// remaining values are saved.
			if (isTemporaryMode()) {
				try {
					prefHandler.removeTemporaryValues();
					prefHandler.getPreferences().clear();
				} catch (BackingStoreException e) {
					e.printStackTrace();
				}
				CicPreferenceManager.getInstance().setRemotePreferenceHandler();
			} else {
				CicPreferenceManager.getInstance().removeBackup();
				prefHandler.removeTemporaryValues();
				prefHandler.save();
			}
			NonsecureConnectionSessionState.INSTANCE.clear();
			// Pairs with setProxyPreferences, which initializeAgentPreferences calls.
			removeProxyPreferences();
		} catch (IOException e) {
		} finally {
			Location location = Platform.getInstanceLocation();
			if (location != null) {
				location.release();
			}

			// Only an agent that took the lock restores the uniqueifier and releases it; the
			// uniqueifier goes back first, while the lock is still held.
			if (this.lock != null) {
				TempUtil.setUniqueifier(this.previousUniqueifier);
				this.lock.release();
				this.lock = null;
			}

		}
		// Puts back the level that setLogDirectory replaced during start.
		LogManager.setDefaultLevel(ConsoleLog.class.getName(), prevDefaultConsoleLogLevel);

	}

	/**
	 * Console log level in effect before setLogDirectory changed it.
	 */
	private int prevDefaultConsoleLogLevel;

	private void setLogDirectory() {
		// Set user options for logging
		prevDefaultConsoleLogLevel = LogManager.setDefaultLevel(ConsoleLog.class.getName(), Level.getLevel(AgentUserOptions.getAgentDefaultConsoleLogLevel()));

		// The log location preference wins; without it, logs go to the logs directory under the
		// application data location.
		LogManager.setDirectory(CicPreferenceManager.getInstance().getString(ICicPreferenceConstants.LOG_LOCATION.key(), getAgentData(FILENAME_LOGS).toString()));
		UserOptions.logNonDefaultUserOptions(true);
	}

	/**
	 * Preference nodes registered with PreferencesHolder; they are kept so removeProxyPreferences
	 * can unregister exactly these nodes.
	 */
	private IEclipsePreferences currentProxyPrefs = null;
	private IEclipsePreferences defaultProxyPrefs = null;

	private void setProxyPreferences() {
		// Registers the current and default preference nodes with PreferencesHolder;
		// initializeAgentPreferences calls this once, when it takes its preference snapshot.
		currentProxyPrefs = CicPreferenceManager.getInstance().getCurrentPreferenceHandler().getPreferences();
		PreferencesHolder.INSTANCE.add(currentProxyPrefs);

		defaultProxyPrefs = CicPreferenceManager.getInstance().getDefaultsPreferenceHandler().getPreferences();
		PreferencesHolder.INSTANCE.add(defaultProxyPrefs);
	}

	private void removeProxyPreferences() {
		// Each node is removed and its field cleared, so a second call does nothing.
		if (currentProxyPrefs != null) {
			PreferencesHolder.INSTANCE.remove(currentProxyPrefs);
			currentProxyPrefs = null;
		}
		if (defaultProxyPrefs != null) {
			PreferencesHolder.INSTANCE.remove(defaultProxyPrefs);
			defaultProxyPrefs = null;
		}
	}

	public File getLicensePolicyFile() {
		// Creates the license directory if needed, then asks the licensing utilities for the
		// policy file name inside it.
		File policyFileDir = getAgentDataLicenseLocation();
		policyFileDir.mkdirs();

		IPath agentDataLicensePath = new Path(policyFileDir.getAbsolutePath());
		File policyFile = LicUserUtils.getInstallTimeLicensePolicyFile(agentDataLicensePath).toFile();
		return policyFile;
	}

	public void setLicenseSettings(LicensePolicyData policyData) throws IOException {
		// Writes the policy file, mirrors it into the recording in record mode, reloads the policy
		// manager from the file just written, and publishes the installed-content file again from
		// the current registry.
		File policyFile = getLicensePolicyFile();

		LicensePolicyDataWriter.write(policyFile, policyData);
		if (this.commandRecorder != null) {
			this.commandRecorder.setLicenseSettings(policyData);
		}
		PolicyManager.reload(getLicensePolicyFile().getAbsolutePath());

		InstallRegistry ir = InstallRegistry.getInstance();
		InstallPublication pub = new InstallPublication(ir, ir.getProfileRegistry());
		pub.publish();

	}

	public IStatus setLicenseSettingsFromFile(String fileLocation) {
		return setLicenseSettingsFromFile(fileLocation, false);
	}

	public IStatus setLicenseSettingsFromFile(String fileLocation, boolean isMerge) {
		// Null location means nothing to load and returns OK. The location is parsed as a URL
		// first; for example, a bare "/opt/lic/policy.xml" has no protocol, throws
		// MalformedURLException, and is parsed as a file path instead.
		IStatus status = Status.OK_STATUS;

		if (fileLocation != null) {
			LicensePolicyDataParser parser = new LicensePolicyDataParser();
			// Check to see if the file is local (LUM does not support files referenced as file: , instead they must be referenced
			// using the absolute path name)
			try {
				URL rlfUrl = new URL(fileLocation);
				parser.parse(rlfUrl);

			} catch (MalformedURLException e) {
				parser.parse(fileLocation);
			}

			try {
				LicensePolicyData data = parser.getLicensePolicyData();
				File existingFile = getLicensePolicyFile();
				// When merging and a policy file already exists, the new data is merged into the
				// existing data and written back; otherwise the new data replaces the file.
				if (isMerge && existingFile.exists()) {
					// read in the existing file
					LicensePolicyDataParser parserForExistingFile = new LicensePolicyDataParser();
					parserForExistingFile.parse(existingFile.getAbsolutePath());
					LicensePolicyData existingData = parserForExistingFile.getLicensePolicyData();
					existingData.merge(data);
					setLicenseSettings(existingData);
				} else {
					setLicenseSettings(data);
				}

			} catch (IOException e) {
				// Only I/O errors become an error status; the parse calls above are outside this
				// try.
				return Statuses.ERROR.get(e, e.getMessage());
			}

		}
		return status;

	}

	private void setLicenseSettings() {
		// The preference names a policy file to load at start; without it,
		// setLicenseSettingsFromFile does nothing. The returned status is not used here.
		String remoteLicenseFile = CicPreferenceManager.getInstance().getString(ICicPreferenceConstants.PREF_LICENSE_POLICY_LOCATION.key(), null);

		setLicenseSettingsFromFile(remoteLicenseFile);

	}

	private IStatus setAgentLocation() {

		// Derives the launch command and install location from how the JVM was started, checking
		// in order the launcher argument, a JNLP launch, and a plain java launch.
		String property = System.getProperty("eclipse.commands"); //$NON-NLS-1$
		String launcherCommand = null;
		String agentInstallLocation = null;
		if (property != null) {
			int start = property.indexOf("-launcher"); //$NON-NLS-1$
			// eclipse.commands holds one argument per line. For
			// "-launcher\n/opt/im/launcher\n-name" start ends on the newline after "-launcher",
			// the search for the next newline begins two characters later, and the substring from
			// start + 1 is "/opt/im/launcher".
			if (start != -1) {
				start = start + "-launcher".length(); //$NON-NLS-1$
				int end = property.indexOf("\n", start + 2); //$NON-NLS-1$
				launcherCommand = property.substring(start + 1, end);
			}
		}
		if (launcherCommand != null) {
			// The install location becomes the launcher path with its last name removed by
			// PathUtil.removeSimpleName.
			String launcherLocation = PathUtil.removeSimpleName(launcherCommand);
			agentInstallLocation = launcherLocation;
		} else if (System.getProperty("jnlpx.jvm") != null) { //$NON-NLS-1$
			try {
				Class appFinderClass = Class.forName("com.ibm.cic.agent.internal.appfinder.AppFinder"); //$NON-NLS-1$
				Method m = appFinderClass.getMethod("getBase"); //$NON-NLS-1$
				String baseApp = (String) m.invoke(appFinderClass, (Object[]) null);
				launcherCommand = new StringBuilder("JNLP\n").append(System.getProperty("jnlpx.home")).append('\n').append(baseApp).append("/agentUI.jnlp").toString(); //$NON-NLS-1$ //$NON-NLS-2$ 
			} catch (ClassNotFoundException e) {
				// Reflection failures are logged; launcherCommand stays null and is stored as "NOT
				// FOUND".
				ExceptionUtil.debugLogToReview(e);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				ExceptionUtil.debugLogToReview(e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				ExceptionUtil.debugLogToReview(e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				ExceptionUtil.debugLogToReview(e);
				e.printStackTrace();
			}
		} else {
			String jarName = System.getProperty("java.class.path"); //$NON-NLS-1$
			String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
			// The command is "JAVA", java.home and the class path on separate lines; the class
			// path's parent directory is taken as the install location.
			launcherCommand = new StringBuilder("JAVA\n").append(javaHome).append('\n').append(jarName).toString(); //$NON-NLS-1$
			File jarFile = new File(jarName);
			agentInstallLocation = jarFile.getParent();
		}

		if (launcherCommand == null) {
			launcherCommand = "NOT FOUND"; //$NON-NLS-1$
		}

		// The launcher command could contain newlines, normalize them before storing it
		launcherCommand = LogUtil.fixNewlines(launcherCommand);

		// Stored before the install location so the launch command is recorded even when no
		// location could be found.
		InstallRegistry.getInstance().setProperty(Agent.VAR_AGENT_LAUNCH_COMMAND, launcherCommand);

		// determine install directory
		IStatus returnValue = Status.OK_STATUS;

		if (agentInstallLocation == null) {
			agentInstallLocation = "NOT INSTALLED"; //$NON-NLS-1$
		}
		InstallRegistry.getInstance().setProperty(Agent.VAR_AGENT_INSTALL_LOCATION, agentInstallLocation);
		InstallRegistry.getInstance().setProperty(Agent.VAR_AGENT_APPDATA_LOCATION, CicCommonSettings.getApplicationDataLocation());
		// Every path above reaches this line with an OK status.
		return returnValue;
	}

	private void createDirector() {
		// Created at most once per Agent; prepare also calls this so preparation works before
		// start.
		if (this.director == null)
			this.director = new Director(this);
	}

	private IStatus initializeAgentProfile() {
		// Returns OK without a self profile. With an installed agent offering, the self profile is
		// purged either when the command line asks for a reinstall, after backing up the original,
		// or when its install directory is gone and may be cleaned. Otherwise the agent location
		// is recorded, subcontexts are added on first run, and post-update cleanup runs when the
		// clean property is set.
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		Profile selfProfile = getAgentProfile();
		if (selfProfile == null)
			return result;

		IOffering agentOffering = getAgentOffering();

		if (agentOffering != null) {
			boolean doPurgeSelfProfile = false;
			File installLocation = new File(selfProfile.getInstallLocation());

			if (CmdLine.CL.reinstallIM()) {
				// A failed backup stops here before anything is purged.
				IStatus status = AgentInstall.getInstance().backupOriginalIM(installLocation, InstallRegistry.getInstance().getLocations());
				if (!status.isOK()) {
					return status;
				}

				doPurgeSelfProfile = true;

			} else if (!installLocation.isDirectory()) {
				File parent = installLocation.getParentFile();
				// Example: outside group mode a missing directory is always purged; in group mode
				// with the directory's parent "/opt" present, it is purged only if "/opt" is
				// writable, and with no parent at all it is purged.
				doPurgeSelfProfile = !CicCommonSettings.getAccessRightsMode().isGroupMode() || parent == null || FileUtil.directoryIsWriteable(FileUtil.getCanonicalPath(parent));
			}

			// Clears the self registry, removes the profile and commits; returning here skips the
			// location record and the cleanup below.
			if (doPurgeSelfProfile) {
				InstallRegistry.ProfileInstallRegistry registry = selfProfile.getInstallRegistry();
				purgeSelfProfile(selfProfile, registry);
				InstallRegistry.getInstance().removeProfile(selfProfile);
				try {
					registry.commit(null);
				} catch (CoreException e) {
					log.status(Statuses.ERROR.get(e, Messages.Profile_Error_Saving_Install_Registry, e.toString()));
				}
				return result;
			}
		}

		// Overwrites the install location that setAgentLocation guessed from the launcher with the
		// self profile's own location.
		InstallRegistry.getInstance().setProperty(Agent.VAR_AGENT_INSTALL_LOCATION, selfProfile.getInstallLocation());

		// No subcontexts means the self profile has not been configured yet in this data area, so
		// the eclipse adaptor context is added instead of running cleanup.
		if (selfProfile.getRootContext().getSubcontexts().length == 0) {
			File agentSelfLocation = new File(selfProfile.getInstallLocation());
			addSelfSubcontexts(selfProfile, agentSelfLocation);
		} else {
			// Cleanup after a self update runs only when updateAgent left the clean property and
			// no installer is running.
			if (selfProfile.getData(SELF_CACHE_CLEAN_PROPERTY) != null && !AgentInstall.getInstance().isAgentInstallerRunning()) {
				// If the agent still runs on the old bundled runtime, a relaunch warning is
				// returned before any cleanup, so files in use are not removed; the property stays
				// for the relaunched run.
				checkIfRunningWithOldJRE(result);
				if (!result.isOK())
					return result;
				
				if (Platform.getOS().equals(Platform.OS_WIN32)) {
					findAndRemoveEclipseDll();
				}

				// Purges the self cache and removes the clean property, so this block runs once
				// per update.
				cleanAgentSelfCache(selfProfile);
				removeCleanOptionFromConfigIni();
				removeOldAgentJREs();
				updateOldAgentLauncherStuff();
				setRunAsAdminFlagsOnVista(selfProfile);
			}
		}
		
		// Runs on every start and deletes files that earlier runs renamed to the temp prefix
		// because they could not be deleted.
		removeOldAgentLauncher();
		return result;
	}

	private void setRunAsAdminFlagsOnVista(Profile selfProfile) {
		// Only in admin mode on Windows Vista or a similar release: marks the launcher executable
		// in the registry to run as administrator.
		if (CicCommonSettings.getAccessRightsMode().isAdminMode() && CicCommonSettings.isWindowsVistaOrSimilar()) {
			// on Vista, mark the launcher in the registry to run as administrator
			String execLocation = selfProfile.getInstallLocation()+"\\IBMIM.exe"; //$NON-NLS-1$
			NativeUtils.regWrite("HKLM\\Software\\Microsoft\\Windows NT\\CurrentVersion\\AppCompatFlags\\Layers", execLocation, "RUNASADMIN",  null, 256); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void restoreHistory() {
		// Created once per Agent; purgeHistories sets it back to null so the next restore builds a
		// fresh store.
		if (this.historyStore == null) {
			this.historyStore = new HistoryStore(this);
		}
	}

	/**
	 * Purge the agent
	 * 
	 * @param preservePreferences
	 *            if true, the agent preferences are not cleared
	 */
	public IStatus purgeAll(boolean preservePreferences) {
		// Takes the lock here and starts without locking, so start does not fail on the lock
		// already held. When start succeeds, it deletes the cache, the install directories of all
		// non-agent profiles, the agent data and those profiles, and the preferences unless asked
		// to keep them. stop in finally releases the lock even when start failed.
		IStatus status = acquireLock();
		if (!status.isOK()) {
			return status;
		}
		try {
			status = start(false);
			if (status.isOK()) {
				purgeCache();

				purgeAllProfiles();

				doAgentDataPurge();
				deleteAllProfiles();
				if (!preservePreferences) {
					purgeCurrentUserPreferences();
				}
			}
		} finally {
			stop(true);
		}
		return status;
	}

	public File getInstallRegistryLocation() {
		// Lives directly under the application data location.
		return getAgentData(FILENAME_INSTALL_REGISTRY);
	}

	public File getAgentDataLicenseLocation() {
		// If the data location passes FileName.validateLumFileName, the license directory sits
		// under it; otherwise PPSettings maps that location to another path and the license
		// directory is placed there.
		String adpath = getAgentData(FILENAME_LICENSE).getParent();
		if (FileName.validateLumFileName(adpath)) {
			return getAgentData(FILENAME_LICENSE);
		}
		return new File(PPSettings.getPolicy().getNonDbcsLumPath(adpath), FILENAME_LICENSE);

	}

	public File getAgentBundleLocation() {
		return getAgentData(FILENAME_BUNDLES);
	}

	public CacheManager getAgentBundleCacheManager() {
		// Created on first use over the bundles directory and kept afterwards.
		if (this.agentBundleCache == null) {
			this.agentBundleCache = new CacheManager(getAgentBundleLocation().getAbsolutePath(), BUNDLE_CACHE_NAME, BUNDLE_CACHE_DESCRIPTION);
		}
		return this.agentBundleCache;
	}

	public File getAgentSelfLocation() {
		// The AGENT_SELF_LOCATION system property overrides the default, the parent of the running
		// configuration directory. Canonicalization failures keep the path as given.
		String agentSelfLocation = System.getProperty("AGENT_SELF_LOCATION", EclipseUtil.getCurrentEclipseConfiguration().getParent()); //$NON-NLS-1$
		File file = new File(agentSelfLocation);
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			// Ignore
		}
		return file;
	}

	public boolean isAgentUpdatingItself() {
		return this.updatingAgent;
	}

	public boolean isAgentUninstallingItself() {
		return this.uninstallingAgent;
	}

	public void setAgentUninstallingItself(boolean uninstallingAgent) {
		this.uninstallingAgent = uninstallingAgent;
	}

	public CacheManager newAgentSelfCacheManager(String agentSelfLocation) {
		// A cache manager scoped to the agent's own installation: it never keeps downloaded
		// artifacts, skips purging while the agent updates or uninstalls itself, and considers
		// only the self profile's install registry when deciding what to purge.
		return new CacheManager(agentSelfLocation, SELF_CACHE_NAME, SELF_CACHE_DESCRIPTION) {
			public boolean preserveDownloadedArtifacts() {
				return false;
			}

			public boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize, boolean defaultResponse) {
				return false;
			}

			public IStatus purge(IProgressMonitor monitor) {
				if (updatingAgent || uninstallingAgent) {
					return Status.OK_STATUS;
				} else {
					return super.purge(monitor);
				}
			}

			protected InstallRegistry.ProfileInstallRegistry[] getProfileInstallRegistries() {
				// Assumes a self profile exists; with none, selfProfile is null here.
				Profile selfProfile = Agent.this.getAgentProfile();
				return new InstallRegistry.ProfileInstallRegistry[] { selfProfile.getInstallRegistry() };
			}
		};
	}

	private CacheManager getAgentSelfCacheManager() {
		// Created once over the agent's self location.
		if (this.agentSelfCache == null) {
			this.agentSelfCache = newAgentSelfCacheManager(getAgentSelfLocation().getPath());
		}
		return this.agentSelfCache;
	}

	private void purgeCache() {
		// Deletes the whole shared cache directory recursively.
		purge(new File(CacheLocationManager.getInstance().getCacheLocation()));
	}

	private void purgeAllProfiles() {
		// Deletes from disk the install directory of every profile other than the agent's own;
		// profiles without a location are skipped.
		Profile[] profiles = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			if (!profiles[i].isAgentProfile()) {
				String installLocation = profiles[i].getInstallLocation();
				if (installLocation != null) {
					purge(new File(installLocation));
				}
			}
		}
	}

	public void deleteProfile(Profile profile) {
		InstallRegistry.getInstance().removeProfile(profile);
	}

	public void deleteAllProfiles() {
		// Removes every profile except the agent's own from the registry; files on disk are left
		// alone.
		Profile[] profiles = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			if (!profiles[i].isAgentProfile()) {
				InstallRegistry.getInstance().removeProfile(profiles[i]);
			}
		}
	}

	/**
	 * Purge the agent data.
	 */

	public IStatus purgeAgentData() {
		// The returned status is the lock status only: a failed start is logged and the purge
		// still runs while the lock is held, and stop in finally releases it.
		IStatus status = acquireLock();
		if (!status.isOK()) {
			return status;
		}
		try {
			IStatus startStatus = start(false);
			log.statusNotOK(startStatus);
			doAgentDataPurge();
		} finally {
			stop(true);
		}
		return status;
	}

	/**
	 * Purge all of the agent data areas.
	 */
	private void doAgentDataPurge() {
		// Deletes bundles, adapter storage, registry content, profiles, logs, the in-progress
		// download area, histories, licenses, the Java temp area and the p2 directory, in that
		// order.
		purgeAgentBundles();
		purgeAdaptorStorage();
		InstallRegistry.getInstance().purge();
		purgeProfileRegistry();
		purgeLogs();
		purgeTempDownloadInProgressArea();
		purgeHistories();
		purgeLicenses();
		purgeJavaTemp();
		
		
		purge(getAgentData("p2"));
	}

	/**
	 * Purge the adapter storage directories. New adapter storage will be recreated as needed.
	 */

	private void purgeAdaptorStorage() {
		// Recreated on demand by getAdapterStorage.
		purge(getAgentData(FILENAME_ADAPTERS));
	}

	private void purgeAgentBundles() {
		purge(getAgentData(FILENAME_BUNDLES));
	}

	/**
	 * Purge the profile registry.
	 */

	private void purgeProfileRegistry() {
		// Unlike deleteAllProfiles, this also removes the agent's own profile.
		Profile[] profiles = InstallRegistry.getInstance().getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			InstallRegistry.getInstance().removeProfile(profiles[i]);
		}
	}

	/**
	 * Purge the log files.
	 */

	private void purgeLogs() {
		purge(getAgentData(FILENAME_LOGS));
	}

	private void purgeTempDownloadInProgressArea() {
		// MASK_DONT_UNIQUIFY asks for the shared download root itself, so the whole area is
		// deleted.
		TempUtil.UniqueTempDir utd = DownloadInProgressManager.getUniqueDownloadInProgressRoot(null, TempUtil.MASK_DONT_UNIQUIFY);
		purge(utd.getUniqueTempDir());
	}

	private void purgeCurrentUserPreferences() {
		// Deletes the settings directory, then clears the in-memory node; setting it to null makes
		// the next initializeAgentPreferences create a new node.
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
	 * Purge the histories.
	 */

	private void purgeHistories() {
		// Clearing the store makes restoreHistory create a new one over the emptied directory.
		purge(getAgentData(FILENAME_HISTORIES));
		this.historyStore = null;
	}

	private void purgeLicenses() {
		// The PURGE_LIC system property also deletes the alternative license location; any error
		// there is ignored.
		purge(getAgentData(FILENAME_LICENSE));
		if (System.getProperty("PURGE_LIC") != null) { //$NON-NLS-1$
			try {
				purge(getAgentDataLicenseLocation());
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Recursively delete the file or directory.
	 */
	private static boolean purge(File dirOrFile) {
		// Recursive delete; the boolean result is used by removeProfileAdapterStorage to notice
		// partial failures.
		return FileUtil.rm_r(dirOrFile, true);
	}

	/**
	 * Return the <tt>BundleContext</tt> of the agent bundle.
	 */
	public BundleContext getAgentBundleContext() {
		return AgentActivator.getDefault().getContext();
	}

	/**
	 * Resolve the dependencies and create an assembly for the offering. This assumes that the offering has all its context set.
	 */

	public IStatus resolve(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		// One tick of the caller's monitor goes to the resolve.
		return doResolve(offeringOrFix, SubMonitor.convert(monitor, 1), 1);
	}

	private IStatus doResolve(IOfferingOrFix offeringOrFix, SubMonitor sm, int ticks) {
		// An offering that already has an assembly counts as resolved, and nothing is done. A
		// resolve that reports OK but leaves no assembly is turned into an error, and any non-OK
		// result is logged.
		if (offeringOrFix.getAssembly() != null) {
			return Status.OK_STATUS;
		}
		sm.setTaskName(NLS.bind(Messages.Agent_Resolving_References_In, offeringOrFix.getName()));
		IStatus status = RepositoryUtils.resolve(offeringOrFix, sm.newChild(ticks, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));
		if (status.isOK() && offeringOrFix.getAssembly() == null) {
			status = Statuses.ERROR.get(Messages.Agent_Failed_To_Resolve_Root_Asm, offeringOrFix.getName());
		}
		log.statusNotOK(status);
		return status;
	}

	public static IOffering[] sort(IOffering[] offerings) {
		// Works on a copy, so the caller's array keeps its order; null and single-element arrays
		// are returned as they are.
		if (offerings == null || offerings.length < 2) {
			return offerings;
		}

		IOffering[] sorted = new IOffering[offerings.length];
		System.arraycopy(offerings, 0, sorted, 0, offerings.length);
		// Arrays.sort on objects is stable, so offerings with the same flag keep their input
		// order.
		Arrays.sort(sorted, new OfferingComparator());
		return sorted;
	}

	/**
	 * Result of collect; it is passed back to install or uninstall so they can use the artifacts
	 * already assigned.
	 */
	public interface IAssignedArtifacts {
		boolean hasArtifactsForProfile(Profile profile);

		Collection<IRepository> getRepositories();

		Collection<IArtifact> getAssignedArtifacts(IRepository repository);

		void validate(CicMultiStatus status, IArtifactSession session, IProgressMonitor monitor);
	}

	/**
	 * disableCancel returns a state token that the caller later gives to restoreCancel.
	 */
	public interface IDisableCancel {
		Object disableCancel();

		void restoreCancel(Object state);
	}

	public interface IPurgeableFiles {

		long getTotalSize();
		
		int getFileCount();
		
		IStatus purgeFiles(IProgressMonitor monitor);
	}

	/**
	 * Orders offerings by the self-contained flag only; the arguments are swapped, so the order is
	 * the reverse of what Comparators.compare gives for the two flags.
	 */
	static class OfferingComparator implements Comparator {
		public int compare(Object arg1, Object arg2) {
			boolean isSelfContained1 = isSelfContainedOffering((IOffering) arg1);
			boolean isSelfContained2 = isSelfContainedOffering((IOffering) arg2);
			return Comparators.compare(isSelfContained2, isSelfContained1);
		}
	}

	/**
	 * Check if the offering is a self contained offering, i.e., IM agent offering. A self contained offering contains the JVM and is immediately available
	 * once install is complete.
	 * 
	 * @param offering
	 *            the offering to check
	 * @return <code>true</code> if the offering is self contained
	 */
	public static boolean isSelfContainedOffering(IOffering offering) {
		// An offering counts as self-contained when its default-profile property is present and
		// not blank.
		String profileId = OfferingProperty.getDefaultProfile(offering);
		if (profileId != null && profileId.trim().length() > 0)
			return true;

		return false;
	}

	public static boolean isExtensionOffering(IOfferingOrFix offeringOrFix) {
		return OfferingProperty.isExtension(offeringOrFix);
	}

	public Profile[] getRecommendedProfiles(IOffering[] offerings, Map profileStatusMap, IProgressMonitor monitor) throws CoreException {
		// Ranks existing profiles by how fully the offerings could be installed into them; see
		// RecommendedProfiles.
		return (new RecommendedProfiles(this, offerings, profileStatusMap)).getRecommendedProfiles(monitor);
	}

	public IFeature[] getDefaultFeatures(UpdateOfferingJob job) {
		// Example: installed base 1.0 has A; base defines A and B; update 2.0 defines A, B, C with
		// defaults A and C. New defaults minus base features gives {C}; installed {A} kept within
		// the update gives {A}; the result is {A, C}.
		IOffering base = job.getUpdatedOffering();
		IOffering update = job.getOffering();

		// We want the update's default features that are new to us
		Set newFeatures = OfferingUtil.toFeatures(OfferingUtil.getDefaultFeatures(job, update));
		// Defaults the base already defined are dropped, so a default the user deselected earlier
		// is not reselected.
		newFeatures.removeAll(OfferingUtil.toFeatures(OfferingUtil.getAllFeatures(base)));

		// Combine with the already installed features that remain in the update.
		Set features = getInstalledFeatures(job.getProfile(), base);
		// Installed features that the update no longer defines are dropped.
		features.retainAll(OfferingUtil.toFeatures(OfferingUtil.getAllFeatures(update)));
		features.addAll(newFeatures);

		return OfferingUtil.toFeaturesAsArray(update, OfferingUtil.toFeatureIdsFromFeatures(features));
	}

	public static final String[] DEPENDENCY_HANDLER_SELECTOR_IDS = new String[] { "InstallDependencyHandler" }; //$NON-NLS-1$

	/**
	 * Check that the compatibility of the various offerings and their features.
	 */
	public synchronized IStatus checkOfferingFeatureInterdependencies(AgentJob[] jobs, IProgressMonitor monitor) {
		// Synchronized so checks do not overlap. Jobs are grouped per profile and each group is
		// checked in turn; the first non-OK group result or a cancel ends the loop.
		Collection profileJobsList = AgentUtil.groupByProfile(jobs, false);
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, profileJobsList.size());
		for (Iterator i = profileJobsList.iterator(); i.hasNext();) {
			AgentJob[] profileJobs = (AgentJob[]) i.next();
			IStatus status = checkOfferingFeatureInterdependencies(profileJobs[0].getProfile(), profileJobs, pm.next());
			if (!status.isOK()) {
				return status;
			}
			if (pm.isCanceled()) {
				return Statuses.DEFAULT_CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Check the compatibility of the offerings and features for the given profile
	 */
	private IStatus checkOfferingFeatureInterdependencies(Profile profile, AgentJob[] jobs, IProgressMonitor monitor) {
		// Expand everything up front to see if there are any problems with
		// all the jobs appropriately applied.
		ExpansionResult expander = ExpansionResult.expand(jobs, monitor);
		// Everything is expanded together first; without a tolerance error there is nothing to
		// attribute, so OK is returned.
		if (!expander.hasToleranceError()) {
			return Status.OK_STATUS;
		}

		// One tick for each job's resolve plus one shared by the per-extension retries.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, jobs.length + 1);
		List extensions = new ArrayList();
		List others = new ArrayList();
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			IOffering offering = jobs[i].getOffering();
			if (offering != null) {
				// Offerings are resolved before classification so isExtensionOffering can read
				// them; a resolve failure is returned at once.
				IStatus offeringStatus = RepositoryUtils.resolve(offering, pm.next());
				if (!offeringStatus.isOK()) {
					return offeringStatus;
				}
				if (Agent.isExtensionOffering(offering)) {
					extensions.add(job);
				} else {
					others.add(job);
				}
			}
		}

		// If no extension is involved, the tolerance error is not attributed to any job and OK is
		// returned.
		if (extensions.isEmpty()) {
			return Status.OK_STATUS;
		}

		// We have reported an error. Report one error per extension. Do this by as if
		// it is expanded with respect to only the other jobs.
		AgentJob[] tryJobs = new AgentJob[others.size() + 1];
		// The last slot stays free for one extension at a time. Example: jobs P, E1 and E2 are
		// retried as [P, E1] and [P, E2], and only those that still fail get an error.
		others.toArray(tryJobs);
		CicMultiStatus extensionStatus = Statuses.ST.createMultiStatus();
		SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), extensions.size());
		for (Iterator i = extensions.iterator(); i.hasNext();) {
			AgentJob job = (AgentJob) i.next();
			tryJobs[tryJobs.length - 1] = job;
			ExpansionResult tryExpander = ExpansionResult.expand(tryJobs, pm2.next());
			IStatus expStatus = tryExpander.getStatus();
			if (tryExpander.hasToleranceError()) {
				// The error is built from the retry's own expansion status, so it names only that
				// extension's unmet requirements.
				IStatus error = AgentUtil.makeUnresolvedRequirementsError(job.getOffering(), job.getProfile(), expStatus);
				log.info(Messages.Agent_Compatibility_Error, OfferingUtil.getOfferingOrFixLabel(job.getOffering()), Util.toFeatureIdString(job.getFeaturesArray()), error);
				extensionStatus.add(error);
			}
		}

		return extensionStatus;
	}

	/**
	 * True only while a prerequisite check runs; isCheckingPrerequisites exposes it to code called
	 * during the check.
	 */
	private boolean checkingPrerequisites = false;

	public IStatus checkPrerequisite(IFeatureBase featureBase, AgentJob job) {
		// The finally clears the flag even when evaluation throws.
		try {
			checkingPrerequisites = true;
			return featureBase.evaluateApplicability(job);
		} finally {
			checkingPrerequisites = false;
		}
	}

	/**
	 * Check if a library exist on Linux. If it can not find the library, it return true by default.
	 * 
	 * @param job
	 * @param libName
	 * @return true if the library exists
	 */
	private boolean checkIfLibraryExistOnLinux(AgentJob job, String libName) {
		// By Default, do not fail the check - false on the test means that we will FAIL!
		boolean returnValue = true;

		// Uses ldconfig from /sbin, then /bin, and otherwise leaves the bare name for the PATH
		// lookup.
		String ldconfig = "ldconfig"; //$NON-NLS-1$

		if ((new File("/sbin/ldconfig")).exists() == true) { //$NON-NLS-1$
			ldconfig = "/sbin/ldconfig"; //$NON-NLS-1$
		}
		// otherwise fall back to /bin/ldconfig
		else if ((new File("/bin/ldconfig")).exists() == true) { //$NON-NLS-1$
			ldconfig = "/bin/ldconfig"; //$NON-NLS-1$
		}

		String[] cmdArray = new String[] { ldconfig, "-p" }; //$NON-NLS-1$
		StringWriter out = new StringWriter(4096);
		// Standard output and error both go to the writer, so the search covers everything
		// ldconfig printed. The library is found when a path ending in "/" plus the name appears,
		// e.g. "/lib/libstdc++.so.5".
		if (PlatformUtils.runProcess(cmdArray, null, null, out, out) == 0) {
			String output = out.toString();
			if (output.contains("/" + libName)) { //$NON-NLS-1$
				return true;
			}
		} else {
			// If ldconfig cannot run, the library is looked for directly in /usr/lib64 for 64-bit
			// profiles or /usr/lib otherwise.
			File usrlib;
			if (job.getProfile().is64bit()) {
				usrlib = new File("/usr/lib64"); //$NON-NLS-1$
			} else {
				usrlib = new File("/usr/lib"); //$NON-NLS-1$
			}

			returnValue = (new File(usrlib, libName)).exists();
		}

		return returnValue;
	}

	/**
	 * Check if the required libs exist on the system. Without it, Lum won't work.
	 * 
	 * @param job
	 * @return status - OK if it is ok to continue. Error otherwise.
	 */
	public ICicStatus checkLumRequiredLibs(AgentJob job) {

		// Runs only on Linux for offerings the license utilities mark as applicable. Offerings at
		// or below the default license version need libstdc++.so.5; newer ones fail only when
		// neither .so.5 nor .so.6 is found.
		IOffering offering = job.getOffering();

		// Linux check on LUM libraries
		// Generically, we should expand this to include all required libraries
		// on the current Linux platform rather than just one select library
		if (CicCommonSettings.isLinux()) {
			if (offering != null && LicenseUtils.isOfferingLumApplicable(offering)) {
				if (!checkIfLibraryExistOnLinux(job, "libstdc++.so.5")) { //$NON-NLS-1$
					Version ofLumVersion = LicenseUtils.getOfferingLumVersion(offering);
					if (ofLumVersion.compareTo(LicenseUtils.LICENSE_LUM_VERSION_DEFAULT) <= 0) {
						return Statuses.ERROR.get(Messages.Agent_Lum468_libs_Check_Failed, offering.getName());
					} else {
						if (!checkIfLibraryExistOnLinux(job, "libstdc++.so.6")) { //$NON-NLS-1$
							return Statuses.ERROR.get(Messages.Agent_Lum468_libs_Check_Failed_5or6, offering.getName());
						}
					}

				}
			}
		}

		return Statuses.DEFAULT_OK_STATUS;
	}

	public boolean isCheckingPrerequisites() {
		return checkingPrerequisites;
	}

	/**
	 * Compute the inter dependencies amongst the offerings and features.
	 */
	public IStatus computeAllFeaturesInterdependencies(Profile profile, IOffering offering, IProgressMonitor monitor) {
		// Fails before any resolving if feature ids repeat. Progress is three ticks: two for
		// resolving and one for the feature dependency computation, which runs only after a
		// successful resolve.
		IStatus status = OfferingUtil.checkUniqueFeatureIds(offering);

		if (status.isOK()) {
			SubMonitor sm = SubMonitor.convert(monitor, 3);
			status = doResolve(offering, sm, 2);
			if (status.isOK()) {
				sm.setWorkRemaining(1);
				sm.setTaskName(NLS.bind(Messages.Agent_Computing_InterFeature_Dependencies, offering.getName()));
				new FeatureDependencies(profile, offering).compute(sm.newChild(1));
			}
		}
		log.statusNotOK(status);
		return status;
	}

	public IStatus validate(IOffering offering, IProgressMonitor monitor) {
		return director.validate(offering, monitor);
	}

	/**
	 * Prepare the specified offering or fix using the agent profile.
	 * 
	 * @param toPrepare
	 *            an offering
	 * @param selectorIds
	 *            the selector IDs
	 * 
	 * @return an error status if anything was not successfully prepared
	 */
	public synchronized IStatus prepare(IOfferingOrFix toPrepare, String[] selectorIds, IProgressMonitor monitor) {
		// Keeps the agent's own profile as the target; see the next overload.
		return prepare(toPrepare, selectorIds, monitor, true);
	}

	/**
	 * Targets the agent profile, or a phantom profile without installed data when none exists, so
	 * preparation also works before the agent is installed.
	 */
	public synchronized IStatus prepare(IOfferingOrFix toPrepare, String[] selectorIds, IProgressMonitor monitor, boolean showInternalVersions) {
		createDirector();
		return director.prepare(toPrepare, selectorIds, getNonNullAgentProfile(), monitor);
	}

	/**
	 * Prepare the agent bundle(s) specified by the agent bundle ID(s).
	 * 
	 * @param toPrepare
	 *            an offering or fix that contains the agent bundle(s)
	 * @param agentBundleIds
	 *            ids for agent bundle(s) to load
	 * @isInternal
	 */
	public synchronized IStatus prepareAgentBundles(IOfferingOrFix toPrepare, String[] agentBundleIds, String[] selectorIds, IProgressMonitor monitor) {
		return director.prepareAgentBundles(toPrepare, agentBundleIds, selectorIds, getNonNullAgentProfile(), monitor);
	}

	/**
	 * Prepare the agent bundle(s)
	 * 
	 * @param toPrepare
	 *            an offering or fix that contains the agent bundle(s)
	 * @param selectedBundles
	 *            the data for the agent bundle(s) to load
	 * @isInternal
	 */
	public synchronized IStatus prepareAgentBundles(IOfferingOrFix toPrepare, ISelectionExpression.ISelectedByBundle[] selectedBundles, IProgressMonitor monitor) {
		// Only the bundle ids of the selections are passed on, with no selector ids.
		if (selectedBundles == null)
			throw new IllegalArgumentException("selectedBundles cannot be null"); //$NON-NLS-1$

		String[] bundleIds = new String[selectedBundles.length];
		for (int i = 0; i < selectedBundles.length; i++) {
			bundleIds[i] = selectedBundles[i].getBundleId();
		}
		String[] selectorIds = null;
		return director.prepareAgentBundles(toPrepare, bundleIds, selectorIds, getNonNullAgentProfile(), monitor);
	}

	/**
	 * Unprepare the agent bundles specified by the jobs.
	 */
	public IStatus unprepare(AgentJob[] jobs, IProgressMonitor monitor) {
		// The original install is restored first, with failures only logged, so later steps see
		// the restored registry; empty profiles are removed and the installer repository is
		// dropped before the director ends the session.
		log.statusNotOK(restoreOriginalIM());
		if (jobs != null) {
			removeEmptyProfiles(jobs);
		}
		AgentInstall.getInstance().removeInstallerArtifactRepository();
		return director.completeSession(jobs, monitor);
	}

	/**
	 * Restore original Install Manager.
	 */
	public IStatus restoreOriginalIM() {
		// Does nothing unless a reinstall is in progress. After restoring files the open registry
		// is reloaded; a reload error is reported only when the restore itself succeeded, so the
		// first failure wins.
		if (!AgentInstall.getInstance().reinstallIM()) {
			return Status.OK_STATUS;
		}
		IStatus status = AgentInstall.getInstance().restoreOriginalIM();
		if (InstallRegistry.getInstance().isOpen()) {
			try {
				InstallRegistry.getInstance().reload();
			} catch (CoreException e) {
				if (status.isOK()) {
					status = Statuses.ERROR.get(e, e.toString());
				}
			}
		}
		return status;
	}

	/**
	 * Unload the agent bundles specified by the jobs.
	 */
	public IStatus unloadAgentBundles(IProgressMonitor monitor) {
		// An empty job list lets the director end the session without any jobs.
		return director.completeSession(AgentJob.NO_JOBS, monitor);
	}

	/**
	 * Unload the agent bundles loaded to execute the install handler for the specific offering.
	 * 
	 * @param toUnload
	 *            the offering
	 */
	public synchronized IStatus unloadAgentBundles(IOfferingOrFix toUnload, IProgressMonitor monitor) {
		return unloadAgentBundles(toUnload, null, null, monitor);
	}

	/**
	 * Unload the agent bundle(s) specified by the agent bundle ID(s).
	 * 
	 * @param toUnload
	 *            an offering or fix that contains the agent bundle(s)
	 * @param agentBundleIds
	 *            ids for agent bundle(s) to load
	 */
	public synchronized IStatus unloadAgentBundles(IOfferingOrFix toUnload, String[] agentBundleIds, String[] selectorIds, IProgressMonitor monitor) {
		return director.unloadAgentBundles(toUnload, getNonNullAgentProfile(), agentBundleIds, selectorIds, monitor);
	}

	public IAssignedArtifacts collect(CicMultiStatus[] status, AgentJob[] jobs, IProgressMonitor monitor) {
		return director.collect(status, jobs, monitor);
	}

	/**
	 * Install the job.
	 * 
	 * @param job
	 *            the job to install
	 * @param monitor
	 *            a progress monitor or <code>null</code> for none
	 * @return the installation status
	 */
	public IStatus install(AgentJob job, IProgressMonitor monitor) {
		return install(new AgentJob[] { job }, null, null, monitor);
	}

	/**
	 * Install the jobs.
	 * 
	 * @param jobs
	 *            the jobs to install
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the installation status
	 */
	public IStatus install(AgentJob[] jobs, IProgressMonitor monitor) {
		return install(jobs, null, null, monitor);
	}

	/**
	 * Install the jobs.
	 * 
	 * @param jobs
	 *            the jobs to install
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @param collected
	 *            result of a call to collect
	 * @return the installation status
	 */

	public IStatus install(AgentJob[] jobs, IAssignedArtifacts collected, IProgressMonitor monitor) {
		return install(jobs, collected, null, monitor);
	}

	/**
	 * Does nothing for an empty job list. Validation runs in three stages: jobs (warnings only
	 * logged), common user data and offering user data; the first error or cancel is returned with
	 * its message adjusted for the jobs. The finally block runs even after an early return,
	 * removing empty profiles, unresolving the jobs and clearing replicas.
	 */
	public IStatus install(AgentJob[] jobs, IAssignedArtifacts collected, IDisableCancel disableCancel, IProgressMonitor monitor) {
		if (jobs.length == 0)
			return Status.OK_STATUS;

		try {
			// Records whether the agent is the only offering being installed before validation
			// reads the jobs.
			AgentUtil.setOnlyInstallingAgent(jobs);
			
			
			
			CicMultiStatus validateStatus = AgentUtil.validateJobs(jobs, false);
			if (validateStatus.isErrorOrCancel()) {
				validateStatus = Director.fixErrorMessage(validateStatus, jobs);
				return validateStatus;
			}
			if(validateStatus.isWarning())
				log.status(validateStatus);

			CicMultiStatus commonUserDataStatus = AgentUtil.validateCommonUserDataValues(jobs);
			if (StatusUtil.isErrorOrCancel(commonUserDataStatus)) {
				commonUserDataStatus = Director.fixErrorMessage(commonUserDataStatus, jobs);
				return commonUserDataStatus;
			}

			CicMultiStatus offeringUserDataStatus = AgentUtil.validateOfferingUserDataValues(jobs);
			if (StatusUtil.isErrorOrCancel(offeringUserDataStatus)) {
				offeringUserDataStatus = Director.fixErrorMessage(offeringUserDataStatus, jobs);
				return offeringUserDataStatus;
			}

			if (this.commandRecorder != null) {
				this.commandRecorder.recordJobs(jobs, true);
			}
			logPreferences();
			// Profiles whose registry is still empty get their old adapter data deleted, so the
			// install does not start from leftovers.
			removeEmptyProfileAdapterStorage(jobs);
			return director.install(jobs, collected, disableCancel, monitor);
		} finally {
			// A new profile whose install failed and left its registry empty is removed here.
			removeEmptyProfiles(jobs);
			AgentJob.unresolve(jobs);
			
			
			getJavaFileReplicator().cleanAllReplicas();
		}
	}

	/**
	 * Uninstall the jobs.
	 * 
	 * @param jobs
	 *            the jobs to uninstall
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the uninstallation status
	 */
	public IStatus uninstall(AgentJob[] jobs, IAssignedArtifacts collected, IDisableCancel disableCancel, boolean record, IProgressMonitor monitor) {
		// Runs the same validation stages as install but validates the jobs for uninstall;
		// recording is optional, and the same cleanup runs in finally.
		try {
			CicMultiStatus validateStatus = AgentUtil.validateJobs(jobs, true);
			if (validateStatus.isErrorOrCancel()) {
				validateStatus = Director.fixErrorMessage(validateStatus, jobs);
				return validateStatus;
			}
			if(validateStatus.isWarning())
				log.status(validateStatus);
			
			CicMultiStatus commonUserDataStatus = AgentUtil.validateCommonUserDataValues(jobs);
			if (StatusUtil.isErrorOrCancel(commonUserDataStatus)) {
				commonUserDataStatus = Director.fixErrorMessage(commonUserDataStatus, jobs);
				return commonUserDataStatus;
			}

			CicMultiStatus offeringUserDataStatus = AgentUtil.validateOfferingUserDataValues(jobs);
			if (StatusUtil.isErrorOrCancel(offeringUserDataStatus)) {
				offeringUserDataStatus = Director.fixErrorMessage(offeringUserDataStatus, jobs);
				return offeringUserDataStatus;
			}

			if (record && this.commandRecorder != null) {
				this.commandRecorder.recordJobs(jobs, false);
			}
			logPreferences();
			return director.uninstall(jobs, collected, disableCancel, monitor);
		} finally {
			removeEmptyProfiles(jobs);
			AgentJob.unresolve(jobs);
			getJavaFileReplicator().cleanAllReplicas();
		}

	}

	/**
	 * The jobs must be constructed to uninstall. Note that uninstalling a fix requires the id of the offering to which it was applied.
	 * 
	 * @param jobs
	 *            the jobs to uninstall
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the uninstallation status
	 */
	public IStatus uninstall(AgentJob[] jobs, IProgressMonitor monitor) {
		return uninstall(jobs, null, null, true, monitor);
	}

	/**
	 * @param jobs
	 *            the jobs to uninstall
	 * @param record
	 *            whether or not to record the uninstall
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the uninstallation status
	 */
	public IStatus uninstall(AgentJob[] jobs, boolean record, IProgressMonitor monitor) {
		return uninstall(jobs, null, null, record, monitor);
	}

	public IStatus uninstall(AgentJob[] jobs, IAssignedArtifacts collected, IDisableCancel disableCancel, IProgressMonitor monitor) {
		return uninstall(jobs, collected, disableCancel, true, monitor);
	}

	/**
	 * The jobs must be constructed to uninstall. Note that uninstalling a fix requires the id of the offering to which it was applied.
	 * 
	 * @param jobs
	 *            the jobs to uninstall
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the uninstallation status
	 */
	public IStatus uninstall(AgentJob[] jobs, IAssignedArtifacts collected, IProgressMonitor monitor) {
		return uninstall(jobs, collected, null, true, monitor);
	}

	/**
	 * @param jobs
	 *            an array of the jobs to check for installation
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the status of checking multiple jobs
	 */
	public IStatus checkInstall(AgentJob[] jobs, IProgressMonitor monitor) {
		// The boolean tells the director whether the jobs are for install or uninstall.
		return director.checkJobs(true, jobs, monitor);
	}

	/**
	 * @param jobs
	 *            an array of the jobs to check for uninstall
	 * @param monitor
	 *            a progress monitor or <code>null</code>
	 * @return the status of checking multiple jobs.
	 */
	public IStatus checkUninstall(AgentJob[] jobs, IProgressMonitor monitor) {
		return director.checkJobs(false, jobs, monitor);
	}

	public IPurgeableFiles determinePurgeableFiles(IProgressMonitor monitor) throws CoreException {
		// Without a default cache nothing can be purged, and an empty result with zero counts is
		// returned. Otherwise the default cache is set up for the scan, and the finally block
		// clears it and frees registry and memory caches whether or not the scan succeeds.
		if (!CacheManager.hasDefaultCache()) {
			return new IPurgeableFiles() {
				public int getFileCount() {
					return 0;
				}

				public long getTotalSize() {
					return 0;
				}

				public IStatus purgeFiles(IProgressMonitor aMonitor) {
					return Status.OK_STATUS;
				}
			};
		}
		IStatus status = CacheManager.setDefaultInstance();
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		try {
			return CacheManager.getDefaultInstance().determinePurgeableFiles(monitor);
		} finally {
			CacheManager.clearDefaultInstance();

			InstallRegistry.getInstance().cleanup();
			MemoryCleanup.start();
		}
	}

	public void addProfile(Profile toAdd) {
		InstallRegistry.getInstance().addProfile(toAdd);
	}

	public IStatus qualifyNewProfile(Profile profile) {
		// Each adaptor is asked in turn; the first non-OK answer is returned and the remaining
		// adaptors are not asked.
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

	public IStatus initializeNewProfile(Profile profile) {
		// Stops at the first adaptor that fails, so later adaptors never see the profile.
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		for (int i = 0; i < allAdaptors.length; i++) {
			IInstallAdaptor adaptor = allAdaptors[i];
			IStatus status = adaptor.initializeNewProfile(profile);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
		// A locale warning is kept as the result; an error or cancel from the locale check or from
		// any adaptor is returned at once. Adaptor warnings are not passed on.
		IStatus result = Status.OK_STATUS;
		IStatus status = checkOfferingLocaleSetApplicability(profile, offering);
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return status;
		}
		if (status.matches(IStatus.WARNING)) {
			result = status;
		}
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		for (int i = 0; i < allAdaptors.length; i++) {
			IInstallAdaptor adaptor = allAdaptors[i];
			status = adaptor.qualifyNewOffering(profile, offering);
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				return status;
			}
		}
		return result;
	}

	private ICicStatus checkOfferingLocaleSetApplicability(Profile profile, IOffering offering) {
		// Example: profile locales {en, de} minus supported {en, fr} leaves {de}, giving a warning
		// naming the install location and offering; an empty remainder gives OK.
		Set supportedLocales = OfferingProperty.getSupportedLocales(offering);
		Set profileLocales = ProfileLanguageCode.convertCodeStringToSet(profile.getData("cic.selector.nl")); //$NON-NLS-1$
		profileLocales.removeAll(supportedLocales);
		if (profileLocales.isEmpty()) {
			return Statuses.DEFAULT_OK_STATUS;
		}
		String installLocation = profile.getInstallLocation();
		String offeringName = offering.getName();
		String msg = NLS.bind(Messages.Agent_unsupportedLanguageInProfile, installLocation, offeringName);
		return Statuses.WARNING.get(msg);
	}

	private void removeEmptyProfiles(AgentJob[] jobs) {
		// Runs for every job, so a profile shared by several jobs is looked at once per job.
		for (int i = 0; i < jobs.length; i++) {
			Profile profile = jobs[i].getProfile();
			if (canRemoveProfile(profile)) {
				IStatus status = removeProfile(profile);
				log.statusNotOK(status);
			}
		}
	}

	private void removeEmptyProfileAdapterStorage(AgentJob[] jobs) {
		for (int i = 0; i < jobs.length; i++) {
			Profile profile = jobs[i].getProfile();
			if (canRemoveProfile(profile)) {
				IStatus status = removeProfileAdapterStorageWithStatus(profile);
				log.statusNotOK(status);
			}
		}

	}

	public boolean canRemoveProfile(Profile profile) {

		// Removable only when its registry is empty and the agent is not uninstalling itself.
		if (profile.getInstallRegistry().isEmpty() && (!Agent.getInstance().isAgentUninstallingItself())) {
			return true;
		} else {
			return false;
		}
	}

	private boolean removeProfileAdapterStorage(Profile profile) {
		// Deletes the profile's directory under each adaptor's storage and keeps going after
		// failures, returning false if any delete failed.
		boolean deletedAll = true;
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		for (int i = 0; i < allAdaptors.length; i++) {
			IInstallAdaptor adaptor = allAdaptors[i];
			File adapterData = getAdapterStorage(adaptor.getId());
			File adapterProfileData = new File(adapterData, profile.getProfileId());
			deletedAll &= purge(adapterProfileData);
		}
		return deletedAll;
	}

	private IStatus removeProfileAdapterStorageWithStatus(Profile profile) {
		if (removeProfileAdapterStorage(profile)) {
			return Status.OK_STATUS;
		} else {
			return Statuses.WARNING.get(Messages.Agent_Did_Not_Clean_Profile_Directory, getAgentData(""), profile.getProfileId()); //$NON-NLS-1$
		}
	}

	/**
	 * Remove the profile from the install registry and clean up the adapter storage for the profile.
	 * 
	 * @param profile
	 *            the profile to remove
	 */
	public IStatus removeProfile(Profile profile) {
		// Removes the profile and its adapter data only when empty; otherwise nothing changes and
		// the status lists the registry contents.
		if (canRemoveProfile(profile)) {
			InstallRegistry.getInstance().removeProfile(profile);
			return removeProfileAdapterStorageWithStatus(profile);
		} else {
			return Statuses.ST.createMultiStatus(NLS.bind(Messages.Agent_Profile_Not_Empty, profile, profile.getInstallRegistry().contentsToString()));
		}
	}

	/**
	 * Find all the offerings that are accessible from the currently configured repositories. This is a collection of <tt>IOffering</tt>.
	 */

	public Collection findAllOfferings(boolean resolveAll, IProgressMonitor monitor) {
		// Loads offerings with their updates from the repository group; with resolveAll, each one
		// is also resolved, taking one tick of a second share.
		SubMonitor sm = SubMonitor.convert(monitor, (resolveAll ? 2 : 1));
		Collection offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(getRepositoryGroup(), true, sm.newChild(1));
		if (resolveAll) {
			SubMonitor sm2 = SubMonitor.convert(sm.newChild(1), offerings.size());
			for (Iterator i = offerings.iterator(); i.hasNext();) {
				IOffering offering = (IOffering) i.next();
				RepositoryUtils.resolve(offering, sm2.newChild(1));
			}
		}
		return offerings;
	}

	/**
	 * Find all fixes
	 * 
	 * @param resolveAll
	 *            ignored
	 * @return a collection of fixes
	 */
	public Collection findAllFixes(boolean resolveAll, IProgressMonitor pm) {
		return getRepositoryGroup().getAllFixes(pm);
	}

	/**
	 * @return a matching offering, or <code>null</code> if none was found
	 */
	public IOffering findOffering(IIdentity id, Version version) {
		return getRepositoryGroup().findOffering(id, version, null);
	}

	/**
	 * @return a matching fix, or <code>null</code> if none was found
	 */
	public IFix findFix(IIdentity id, Version version) {
		return getRepositoryGroup().findFix(id, version, null);
	}

	/**
	 * @return a matching offering of fix, or <code>null</code> if none was found
	 */
	public IOfferingOrFix findOfferingOrFix(IIdentity id, Version version, IProgressMonitor progressMonitor) {
		return UpdateOfferingUtils.findOfferingOrUpdateOrFix(getRepositoryGroup(), id, version, progressMonitor);
	}

	/**
	 * @param includeUpdates whether offering updates count as the offering
	 * @return a matching offering or fix, or <code>null</code> if none was found
	 */
	public IOfferingOrFix findOfferingOrFix(boolean includeUpdates, IIdentity id, Version version, IProgressMonitor progressMonitor) {
		// Without updates, an offering match is preferred and a fix is looked up only when none is
		// found.
		if (includeUpdates) {
			return findOfferingOrFix(id, version, progressMonitor);
		}
		IOffering offering = findOffering(id, version);
		return offering != null ? offering : findFix(id, version);
	}

	/**
	 * @return a matching offering, or <code>null</code> if none was found
	 */
	public IOffering findLatestOfferingOrUpdate(IIdentity offeringId, VersionRange tolerance, IProgressMonitor monitor) {
		// Null ids throw at once; a null tolerance becomes VersionRange.emptyRange, which includes
		// any version. The highest matching offering or update within the tolerance wins, or null
		// when none matches.
		if (offeringId == null)
			throw new NullPointerException("offeringId must not be null"); //$NON-NLS-1$
		if (offeringId.getId() == null)
			throw new NullPointerException("offeringId.getId() must not be null"); //$NON-NLS-1$
		if (tolerance == null)
			tolerance = VersionRange.emptyRange;
		Collection allOfferings = findAllOfferings(false, monitor);
		IOffering latestOffering = null;
		for (Iterator iterator = allOfferings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();
			if (offering.getIdentity().equals(offeringId) && tolerance.isIncluded(offering.getVersion())
					&& (latestOffering == null || offering.compareVersion(latestOffering) > 0))
				latestOffering = offering;
		}
		return latestOffering;
	}

	public List findLatestOfferingOrUpdateFix(String offeringOrFixId, IProgressMonitor progressMonitor) {
		return findLatestOfferingOrUpdateFix(offeringOrFixId, progressMonitor, InstallFixesAction.ALL, Boolean.FALSE.booleanValue());
	}

	public List findLatestOfferingOrUpdateFix(String offeringOrFixId, IProgressMonitor progressMonitor, InstallFixesAction installFixes,
			boolean installFixesSpecified) {
		// Candidates are checked in order: base offerings, then updates other than sync offerings,
		// each replacing the current pick only when newer; fixes are searched only when no
		// offering matched. For an offering, fixes are added per installFixes; for a fix, a given
		// installFixes option makes the check fail and an IllegalArgumentException is thrown.
		List offerings = getRepositoryGroup().getAllOfferings(progressMonitor);
		IOfferingOrFix latestOfferingOrFix = null;
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
			IOffering offering = (IOffering) iterator.next();
			if (offeringOrFixId.equals(offering.getIdentity().getId()))
				if (latestOfferingOrFix == null || offering.compareVersion(latestOfferingOrFix) > 0)
					latestOfferingOrFix = offering;
		}
		List updateOfferings = getRepositoryGroup().getAllUpdates(null, null, progressMonitor);
		for (Iterator iterator = updateOfferings.iterator(); iterator.hasNext();) {
			IOffering updateOffering = (IOffering) iterator.next();
			if (offeringOrFixId.equals(updateOffering.getIdentity().getId())) {
				if (AgentUtil.isSyncOffering(updateOffering))
					continue;
				if (latestOfferingOrFix == null || updateOffering.compareVersion(latestOfferingOrFix) > 0) {
					latestOfferingOrFix = updateOffering;
				}
			}
		}
		if (latestOfferingOrFix == null) {
			List fixes = getRepositoryGroup().getAllFixes(progressMonitor);
			for (Iterator iterator = fixes.iterator(); iterator.hasNext();) {
				IFix fix = (IFix) iterator.next();
				if (offeringOrFixId.equals(fix.getIdentity().getId()) && (latestOfferingOrFix == null || fix.compareVersion(latestOfferingOrFix) > 0))
					latestOfferingOrFix = fix;
			}
		}

		List returnValue = new ArrayList();
		if (latestOfferingOrFix != null) {
			returnValue.add(latestOfferingOrFix);
			if (latestOfferingOrFix instanceof IOffering) {
				IOffering offering = (IOffering) latestOfferingOrFix;
				returnValue.addAll(addApplicableFixes(offering, progressMonitor, installFixes));
			} else {
				IStatus installFixesCheckStatus = AbstractInstallCommand.checkIfInstallFixesSpecifiedForFix(latestOfferingOrFix, installFixesSpecified, "installFixes"); //$NON-NLS-1$
				if (!installFixesCheckStatus.isOK()) {
					throw new IllegalArgumentException(installFixesCheckStatus.getMessage());
				}
			}
		}

		return returnValue;
	}

	public List addApplicableFixes(IOffering offering, IProgressMonitor progressMonitor, InstallFixesAction installFixes) {
		// ALL returns every applicable fix; RECOMMENDED filters them, discarding beta-check
		// reasons; any other value gives an empty list.
		if (InstallFixesAction.ALL.equals(installFixes)) {
			return findFixes(offering, progressMonitor);
		} else if (InstallFixesAction.RECOMMENDED.equals(installFixes)) {
			CicMultiStatus status = Statuses.ST.createMultiStatus();
			return getRecommendedFixes(offering, status, progressMonitor);
		} else {
			List emptyList = new ArrayList(0);
			return emptyList;
		}
	}

	public List addAllApplicableFixes(IProgressMonitor progressMonitor, InstallFixesAction installFixes) {
		if (InstallFixesAction.ALL.equals(installFixes)) {
			return (List) findAllFixes(false, progressMonitor);
		} else if (InstallFixesAction.RECOMMENDED.equals(installFixes)) {
			CicMultiStatus status = Statuses.ST.createMultiStatus();
			return getAllRecommendedFixes(status, progressMonitor);
		} else {
			List emptyList = new ArrayList(0);
			return emptyList;
		}
	}

	public Profile[] getNormalProfiles() {
		Profile[] profiles = getProfiles();
		// Profiles of kind "self" or "license" are left out.
		List result = new ArrayList(profiles.length);
		for (Profile profile : profiles) {
			String profileKind = profile.getProfileKind();
			if (!profileKind.equals("self") //$NON-NLS-1$
					&& !profileKind.equals("license")) { //$NON-NLS-1$
				result.add(profile);
			}
		}
		return (Profile[]) result.toArray(new Profile[result.size()]);
	}

	public Profile[] getSortedProductProfiles(boolean uninstall) {
		// Each installed offering of each normal profile is given to the sorter, which orders the
		// profiles for install or uninstall.
		SortUtil.ProfileSorter sorter = new SortUtil.ProfileSorter();
		for (Profile profile : getNormalProfiles()) {
			for (IOffering offering : profile.getInstallRegistry().getInstalledOfferings()) {
				sorter.add(profile, offering);
			}
		}
		List result = sorter.getSortedProfiles(uninstall);
		return (Profile[]) result.toArray(new Profile[result.size()]);
	}

	public Profile[] getProfiles() {
		return InstallRegistry.getInstance().getProfiles();
	}

	/**
	 * @return the registered profiles that should be shown to the user
	 */
	public Profile[] getVisibleProfiles() {
		// Keeps only profiles that report they should be shown, in registry order.
		List result = new ArrayList();
		for (Profile profile : getProfiles()) {
			if (profile.shouldBeVisible()) {
				result.add(profile);
			}
		}
		return (Profile[]) result.toArray(new Profile[result.size()]);
	}

	/**
	 * In group mode the user is asked for the data location unless the command line gives one.
	 */
	public boolean dataLocationPromptRequired() {
		// A data location given on the command line removes the need to prompt.
		return CicCommonSettings.getAccessRightsMode().isGroupMode()
				&& CmdLine.CL.getCommandApplicationDataLocation() == null;
	}

	public IProfile[] getAllProfiles() {
		return getProfiles();
	}

	public Profile getProfile(String id) {
		Profile profile = InstallRegistry.getInstance().getProfile(id);
		return profile;
	}

	public Profile getProfileByInstallLocation(String installLocation) {
		return InstallRegistry.getInstance().getProfileRegistry().getProfileByInstallLocation(installLocation);
	}

	public List getProfilesByOfferingOrFixId(String offeringId) {
		return InstallRegistry.getInstance().getProfileRegistry().getProfilesByOfferingOrFixId(offeringId);
	}

	public IProfile findProfile(String id) {
		return getProfile(id);
	}

	public Profile getAgentProfile() {
		// Returns the first agent profile in registry order, or null when none exists.
		Profile[] profiles = getProfiles();
		for (int i = 0; i < profiles.length; i++) {
			Profile profile = profiles[i];
			if (profile.isAgentProfile()) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * @return the agent profile, or a phantom agent profile if not found. The phantom agent profile does not have any installed data.
	 */
	public Profile getNonNullAgentProfile() {
		// Never returns null: without an installed agent profile, the registry's phantom profile
		// is used.
		Profile selfProfile = getAgentProfile();
		if (selfProfile == null) {
			selfProfile = InstallRegistry.getInstance().getPhantomAgentProfile();
		}
		return selfProfile;
	}

	/**
	 * Add the configured subcontexts.
	 */

	private void addSelfSubcontexts(Profile selfProfile, File agentSelfLocation) {
		// Sets the root context to the eclipse adaptor with its configuration directory under the
		// agent location, for example "/opt/im/configuration".
		File configurationLocation = new File(agentSelfLocation, "configuration"); //$NON-NLS-1$
		selfProfile.getRootContext().addAdaptorType("eclipse"); //$NON-NLS-1$
		selfProfile.getRootContext().setLocalProperty("configLocation", configurationLocation.getPath()); //$NON-NLS-1$
	}

	public IOffering getAgentOffering() {
		Profile agentProfile = getAgentProfile();
		IOffering installedAgentOffering = null;
		if (agentProfile != null) {
			installedAgentOffering = getInstalledOffering(agentProfile, new SimpleIdentity("com.ibm.cic.agent")); //$NON-NLS-1$
		}
		return installedAgentOffering;
	}

	private boolean agentVersionsLogged = false;

	/**
	 * Runs once per Agent: it logs the internal and external versions and sets the HTTP user
	 * agent, external version first and internal version in parentheses.
	 */
	private void logAgentVersions() {
		// log the bundle version AND the "external" version (if it is different)
		if (!agentVersionsLogged) {
			log.info(NLS.bind(Messages.Agent_runningAgentDetails, AgentSettings.getRunningAgentInternalVersionStr(), AgentSettings.getRunningAgentVersionStr()));
			agentVersionsLogged = true;
			String userAgent = NLS.bind("IBM Installation Manager/{1}({0})", AgentSettings.getRunningAgentInternalVersionStr(), AgentSettings.getRunningAgentVersionStr()); //$NON-NLS-1$
			HttpUserAgent.INSTANCE.setUserAgent(userAgent);
		}
	}

	public boolean addRepository(String serializeRepositoryInfo) {
		// Semicolon-separated entries are added one at a time; the first failure returns false,
		// and entries added before it stay in the group.
		StringTokenizer st = new StringTokenizer(serializeRepositoryInfo, ";"); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String serializedRepInfo = st.nextToken();
			if (getRepositoryGroup().addExistingRepository(serializedRepInfo, false) == null)
				return false;
		}
		return true;
	}

	/**
	 * File name prefix for files that could not be deleted in place; removeOldAgentLauncher
	 * deletes such files on a later start.
	 */
	private static final String IBMIM_TMP_PREFIX = ".IBMIM_TMP_"; //$NON-NLS-1$

	private static final String ECLIPSE_DLL_DIR_PREFIX = "org.eclipse.equinox.launcher.win32.win32.x86_"; //$NON-NLS-1$
	private static final String ECLIPSE_DLL_PREFIX = "eclipse_"; //$NON-NLS-1$
	private static final String PLUGINS_DIR = "plugins"; //$NON-NLS-1$
	
	private File getAgentData(String key) {
		// Preferences are initialized before the location is read, so every data path comes from
		// the initialized settings.
		initializeAgentPreferences();

		return new File(CicCommonSettings.getApplicationDataLocation(), key);
	}

	public File getAdapterStorage(String adapterId) {
		// The root is resolved once and cached; each adaptor gets its own subdirectory under it.
		if (this.adapterStorage == null) {
			this.adapterStorage = getAgentData(FILENAME_ADAPTERS);
		}
		return new File(this.adapterStorage, adapterId);
	}

	public IFix[] getInstalledFixes(Profile profile) {
		return profile.getInstallRegistry().getInstalledFixes();
	}

	public IFix[] getInstalledFixes(Profile profile, IOffering offering) {
		return profile.getInstallRegistry().getInstalledFixes(offering);
	}

	public IOffering[] getInstalledOfferingsForFix(Profile profile, IFix fix) {
		// Keeps the installed offerings the fix applies to, in registry order.
		IOffering[] offerings = profile.getInstallRegistry().getInstalledOfferings();
		ArrayList list = new ArrayList(offerings.length);
		for (int i = 0; i < offerings.length; i++) {
			IOffering offering = offerings[i];
			if (FixUtil.isFixApplicable(fix, offering)) {
				list.add(offering);
			}
		}
		return (IOffering[]) list.toArray(new IOffering[list.size()]);
	}

	public IOffering getInstalledOffering(Profile profile, IIdentity id) {
		return profile.getInstallRegistry().getInstalledOffering(id);
	}

	public IOffering findInstalledOffering(IProfile profile, IIdentity id) {
		return getInstalledOffering((Profile) profile, id);
	}

	public IOffering[] getInstalledOfferings(Profile profile, IIdentity id) {
		return profile.getInstallRegistry().getInstalledOfferings(id);
	}

	public IOffering[] getInstalledOfferings(Profile profile) {
		// A profile that is not in the registry has no offerings and gets an empty array.
		return InstallRegistry.getInstance().hasProfile(profile) ? profile.getInstallRegistry().getInstalledOfferings() : new IOffering[0];
	}

	public Set getInstalledFeatures(Profile profile, IOffering offering) {
		return profile.getInstallRegistry().getInstalledFeatures(offering);
	}

	public IFeature[] getInstalledFeatures(IProfile profile, IOffering offering) {
		return OfferingUtil.toFeaturesAsArray(getInstalledFeatures((Profile) profile, offering));
	}

	/**
	 * @return the other versions of the offering recorded in the profile that it can be rolled
	 *         back to
	 */
	public List<IOffering> getRollbackOfferings(Profile profile, IOffering offering) {
		// Lists the other installed versions with the same identity that may be rolled back to;
		// the given version itself is left out.
		List<IOffering> result = new ArrayList<IOffering>();
		for (IOffering installed : getInstalledOfferings(profile, offering.getIdentity())) {
			if (!installed.getVersion().equals(offering.getVersion()) && isRollbackAllowed(profile, installed))
				result.add(installed);
		}
		return result;
	}

	public boolean isRollbackAllowed(Profile profile, IOffering toOffering) {
		// Throws if the target version is not installed. The agent profile never allows rollback;
		// otherwise the currently installed offering's property decides for the target version.
		if (!profile.getInstallRegistry().isInstalled(toOffering))
			throw new IllegalArgumentException(toOffering.toString());

		// prevent IM self update.
		if (profile.isAgentProfile())
			return false;
		IOffering fromOffering = getInstalledOffering(profile, toOffering.getIdentity());
		return OfferingProperty.isRollbackAllowed(fromOffering, toOffering.getVersion());
	}

	public boolean isAgentOffering(IOfferingOrFix offeringOrFix) {
		if (!(offeringOrFix instanceof IOffering)) {
			return false;
		}
		IOffering offering = (IOffering) offeringOrFix;
		return "com.ibm.cic.agent".equals(offering.getIdentity().getId()); //$NON-NLS-1$
	}

	public boolean isAgentOfferingHidden() {
		String agentHiddenStr = System.getProperty("com.ibm.cic.agent.hidden"); //$NON-NLS-1$
		// Unset means hidden; a set value goes through Boolean.valueOf, so "true" in any case
		// hides it and any other text shows it.
		boolean agentHidden = agentHiddenStr == null ? true : Boolean.valueOf(agentHiddenStr).booleanValue();
		return agentHidden;
	}

	public IShareableEntity[] getInstalledShareableEntities(Profile profile) {
		// Expands the profile's installed content and collects every shareable entity under its
		// root context.
		ExpansionResult expander = ExpansionResult.expand(profile, null);
		Collection ses = ExpanderUtils.getAllShareableEntities(expander.getRootContext());
		return (IShareableEntity[]) ses.toArray(new IShareableEntity[ses.size()]);
	}

	public MaxInstallSizeInfo getSizeInfo(AgentJob[] jobs, IProgressMonitor monitor) {
		// The total starts from the profile size and adds the cache size computed by the director.
		SizeInfo profileSize = new SizeInfo();
		MaxInstallSizeInfo cacheSize = new MaxInstallSizeInfo();
		getSizeInfo(jobs, profileSize, cacheSize, monitor);
		MaxInstallSizeInfo totalSize = new MaxInstallSizeInfo(profileSize);
		totalSize.add(cacheSize);
		return totalSize;
	}

	public void getSizeInfo(AgentJob[] jobs, SizeInfo profileSize, MaxInstallSizeInfo cacheSize, IProgressMonitor monitor) {
		director.getSizeInfo(jobs, profileSize, cacheSize, monitor);
	}

	/**
	 * Find the updates for a given offering.
	 * 
	 * @param profile
	 *            the targeted profile
	 * @param offering
	 *            the offering
	 * @return an array of the updates available for the offering, ordered from lower version to higher version
	 */
	public IOffering[] findUpdates(Profile profile, IOffering offering, IProgressMonitor monitor) {

		// Returns nothing for offerings not installed in the profile. Only strictly newer versions
		// are kept, ordered by the TreeSet comparator from oldest to newest; two candidates with
		// equal versions compare as equal, so only the first is kept.
		Assert.isNotNull(offering);
		if (!profile.getInstallRegistry().isInstalled(offering)) {
			return new IOffering[0];
		}

		Collection offeringsOfSameId = UpdateOfferingUtils.findAllOfferingsAndTheirUpdates(getRepositoryGroup(), offering.getIdentity(), offering.getVersion(), true,
				monitor);

		TreeSet result = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				IOffering of1 = (IOffering) o1;
				IOffering of2 = (IOffering) o2;
				return of1.compareVersion(of2);
			}
		});
		for (Iterator iter = offeringsOfSameId.iterator(); iter.hasNext();) {
			IOffering off = (IOffering) iter.next();
			if (off.compareVersion(offering) > 0) {
				result.add(off);
			}
		}
		return OfferingUtil.toOfferingArray(result);
	}

	public List getRecommendedFixes(IOffering offering, CicMultiStatus returnStatus, IProgressMonitor monitor) {
		List fixes = findFixes(offering, monitor);
		return filterRecommendedFixes(fixes, returnStatus, monitor);
	}

	public List getAllRecommendedFixes(CicMultiStatus returnStatus, IProgressMonitor monitor) {
		List fixes = (List) findAllFixes(false, monitor);
		return filterRecommendedFixes(fixes, returnStatus, monitor);
	}

	public List filterRecommendedFixes(List unfilteredFixes, CicMultiStatus returnStatus, IProgressMonitor monitor) {
		// Fixes failing the beta check add their reason to returnStatus; fixes passing it but not
		// marked recommended are dropped without a reason.
		List result = new ArrayList(unfilteredFixes.size());
		for (int i = 0; i < unfilteredFixes.size(); i++) {
			IFix fix = (IFix) unfilteredFixes.get(i);
			IStatus betaStatus = checkBetaRequirement(fix);
			if (betaStatus.isOK()) {
				if (FixProperty.isRecommended(fix)) {
					result.add(fix);
				}
			} else {
				returnStatus.add(betaStatus);
			}
		}
		return result;
	}

	/**
	 * Get the recommended updates for a given profile. All installed offerings are searched for updates. Note that an updated version of an already
	 * installed offering is treated like a separate offering.
	 * 
	 * @param profile
	 *            the targeted profile
	 * @param returnStatus
	 *            that will contain the reason if updating is not possible for an offering
	 * @return a map from offering id (IIdentity) to an updated offering (IOffering) that is recommended
	 */
	public Map getRecommendedUpdates(Profile profile, CicMultiStatus returnStatus, IProgressMonitor monitor) {
		// For each installed offering the updates are scanned from newest to oldest, and the first
		// that passes every check is kept. Example: updates 2.0, 2.1 and 3.0 where 3.0 needs admin
		// rights: 3.0 adds an error, 2.1 is stored, and 2.0 is not examined.
		IOffering[] installed = getInstalledOfferings(profile);
		Map result = new HashMap(installed.length);
		
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, installed.length);
		
		for (int i = 0; i < installed.length; i++) {
			IOffering[] updates = findUpdates(profile, installed[i], spm.next());
			
			// Checks run in order: user rights, group mode, beta, supported OS, bit-mode
			// platforms, then the profile's OS and architecture.
			for (int j = updates.length - 1; j >= 0; j--) {

				IOffering update = updates[j];
				if (OfferingProperty.hasUnacceptableRequirementForUserRights(update)) {
					IStatus privilegeStatus = Statuses.ERROR.get(Messages.OfferingsRequireAdminRights, OfferingUtil.getOfferingOrFixLabel(update));
					returnStatus.add(privilegeStatus);
				} else if (OfferingProperty.hasUnacceptableRequirementForGroupMode(update)) {
					IStatus privilegeStatus = Statuses.ERROR.get(Messages.OfferingsDoNotSupportGroupMode, OfferingUtil.getOfferingOrFixLabel(update));
					returnStatus.add(privilegeStatus);
				} else {
					IStatus betaStatus = checkBetaRequirement(update);
					if (!betaStatus.isOK()) {
						returnStatus.add(betaStatus);
					} else if (!OfferingProperty.isSupportedOS(update)) {
						String supportedOSList = OfferingProperty.getSupportedOS(update);
						IStatus nonSupportedOSStatus = Statuses.ERROR.get(Messages.OfferingNotSupportOSMsg, OfferingUtil.getOfferingOrFixLabel(update), Platform.getOS(),
								supportedOSList);
						returnStatus.add(nonSupportedOSStatus);
					} else {
						IStatus platformsStatus = BitModeUtils.checkSupportedPlatforms(update);
						if (!platformsStatus.isOK()) {
							returnStatus.add(platformsStatus);
						} else {
							IStatus archStatus = SliceUtils.checkPlatform(update, profile.getOS(), profile.getArch());
							if (archStatus.isOK()) {
								result.put(update.getIdentity(), update);
								// Stops at the newest acceptable update, so each identity maps to
								// one update.
								break;
							} else {
								returnStatus.add(archStatus);
							}
						}
					}
				}
			}
		}
		
		spm.done();
		return result;
	}

	/**
	 * Find all the fixes that are applicable to the offering.
	 * 
	 * @param offering
	 *            the offering
	 * @return list of fixes
	 */
	public List findFixes(IOffering offering, IProgressMonitor monitor) {
		// Scans every fix in the repository group and keeps those applicable to the offering.
		List result = new ArrayList();

		for (Iterator iter = findAllFixes(false, monitor).iterator(); iter.hasNext();) {
			IFix fix = (IFix) iter.next();
			if (FixUtil.isFixApplicable(fix, offering)) {
				result.add(fix);
			}
		}

		return result;
	}

	/**
	 * Find the fixes applicable to the offering that support the current platform in a bit mode
	 * the offering supports.
	 */
	public List findFixesForCurrentPlatform(IOffering offering, IProgressMonitor monitor) {
		// Narrows the applicable fixes to those whose platform support fits the current system in
		// a bit mode the offering supports.
		List result = new ArrayList();
		for (Iterator iter = findFixes(offering, monitor).iterator(); iter.hasNext();) {
			IFix fix = (IFix) iter.next();
			if (BitModeUtils.checkFixSupportedPlatforms(fix, offering)) {
				result.add(fix);
			}
		}
		return result;
	}

	/**
	 * Find the fixes applicable to the offering that support the os and arch of the profile.
	 */
	public List findFixesForProfile(IOffering offering, IProgressMonitor monitor, Profile profile) {
		// Narrows the applicable fixes to those supporting the profile's OS and architecture,
		// which may differ from the running system.
		List result = new ArrayList();
		for (Iterator iter = findFixes(offering, monitor).iterator(); iter.hasNext();) {
			IFix fix = (IFix) iter.next();
			if (BitModeUtils.checkSupportsSpecificPlatform(fix, profile.getOS(), profile.getArch())) {
				result.add(fix);
			}
		}
		return result;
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
		// Uses the shared metadata cache, so repeated lookups reuse loaded metadata until the
		// repository group is reconfigured.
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

	private MetadataCache getMetadataCache() {
		// Built over whichever group getRepositoryGroup returns, which may be the external one.
		if (metadataCache == null) {
			metadataCache = new MetadataCache(getRepositoryGroup(), 1);
		}
		return metadataCache;
	}

	/**
	 * Disposes the internal MetadataCache instance.
	 */
	private void disposeMetadataCache() {
		// Called before reconfiguring, so cached metadata never outlives its repository group.
		if (metadataCache != null) {
			metadataCache.dispose();
			metadataCache = null;
		}
	}

	/**
	 * @return a list of repositories
	 */
	public IRepositoryGroup getRepositoryGroup() {
		// Returns the external group when set; otherwise the agent group, configured from
		// preferences on first use.
		return getRepositoryGroupAndStatus(false, new NullProgressMonitor()).getRepositoryGroup();
	}

	public IRepositoryGroup getRepositoryGroupNoInitialization() {
		// Returns the field as it is, possibly null, without loading it and without regard to any
		// external group.
		return agentRepositoryGroup;
	}

	/**
	 * @return the underlying repositories (do not call this from downloads)
	 */
	private IRepositoryGroup getAgentRepositoryGroup() {
		// Ignores any external group; used where the agent's own repositories must be changed.
		return getAgentRepositoryGroupAndStatus(false, new NullProgressMonitor()).getRepositoryGroup();
	}

	public boolean isRepositoryGroupSet() {
		if (agentRepositoryGroup != null) {
			return true;
		} else {
			return false;
		}
	}

	public void resetRepositoryGroup() {
		// After this, the next call through getAgentRepositoryGroupAndStatus loads the group again
		// from preferences.
		if (this.isRepositoryGroupSet()) {
			this.agentRepositoryGroup.removeAllRepositories();
			this.agentRepositoryGroup = null;
			this.agentRepositoryGroupStatus = null;
		}
	}

	public IStatus getRepositoryGroupStatus(boolean doConfigureRepGroup, IProgressMonitor monitor) {
		return getRepositoryGroupAndStatus(doConfigureRepGroup, monitor).getStatus();
	}

	public IStatus validateAgentGroupRepo(IRepository repoToValidate, IProgressMonitor monitor) {
		// Returns OK with an external group. Otherwise the matching repository, found by identity,
		// is refreshed: if it fails, it is removed from the group and a display status is
		// returned. A repository not in the group gives OK.
		if (this.externalRepositoryGroup != null) {
			return Status.OK_STATUS;
		}
		if (!this.isRepositoryGroupSet()) {
			this.configureRepositoryGroup(monitor);
		}
		RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
		try {
			// One tick per repository in the group, taken by the refresh for the match or by
			// spm.next for the others.
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor, this.agentRepositoryGroup.size());
			IRepositoryIdentity repoToValidateId = repoToValidate.getAdapter(IRepositoryIdentity.class);
			for (Iterator repoIterator = this.agentRepositoryGroup.iterator(); repoIterator.hasNext();) {
				IRepository repo = (IRepository) repoIterator.next();
				IRepositoryIdentity repoId = repo.getAdapter(IRepositoryIdentity.class);
				if (repoId.equals(repoToValidateId)) {
					IStatus status = repo.getStatus(true, spm.next());
					if (status.isOK() == false) {
						this.agentRepositoryGroup.removeRepository(repo);

						String msg = NLS.bind(Messages.Agent_temporarilyRemoveInaccessiblePreferenceRepo, repo.getLocation());
						status = RepositoryStatus.getDisplayStatusForCanAddExisting(msg, status);
						return status;
					} else if (repo.isOpen()) {
						repo.setOpen(true);
					}
					return status;
				}
				spm.next();
			}
			return Status.OK_STATUS;
		} finally {
			// Download prompts remembered during validation are forgotten on every exit.
			rememberPrompts.forget();
		}
	}

	private IRepositoryGroup.GroupAndStatus getRepositoryGroupAndStatus(boolean doConfigureRepGroup, IProgressMonitor monitor) {
		// The external group, when set, takes precedence over the agent group.
		if (this.externalRepositoryGroup != null) {
			return getExternalRepositoryGroupAndStatus();
		} else {
			return getAgentRepositoryGroupAndStatus(doConfigureRepGroup, monitor);
		}
	}

	private IRepositoryGroup.GroupAndStatus getExternalRepositoryGroupAndStatus() {
		// The external group is used as supplied, so its status is always OK.
		return new IRepositoryGroup.GroupAndStatus() {
			public IRepositoryGroup getRepositoryGroup() {
				return Agent.this.externalRepositoryGroup;
			}

			public IStatus getStatus() {
				return Status.OK_STATUS;
			}
		};
	}

	public IRepositoryGroup.GroupAndStatus getAgentRepositoryGroupAndStatus(boolean doConfigureRepGroup, IProgressMonitor monitor) {
		// Loads the group when it is not yet set or when a reload is requested. The returned
		// object reads the fields when its methods are called, so a later reload changes what it
		// returns.
		if (!isRepositoryGroupSet() || doConfigureRepGroup) {
			configureRepositoryGroup(monitor);
		}
		return new IRepositoryGroup.GroupAndStatus() {
			public IRepositoryGroup getRepositoryGroup() {
				return Agent.this.agentRepositoryGroup;
			}

			public IStatus getStatus() {
				return Agent.this.agentRepositoryGroupStatus;
			}
		};
	}

	/**
	 * Rebuilds the agent group from preferences after disposing the metadata cache; an external
	 * group makes this a no-op. An existing group's repositories are moved into a temporary group
	 * while the agent group is reloaded, and the temporary group is emptied afterwards; the first
	 * call uses the default group instead.
	 */
	@SuppressWarnings("deprecation")
	public IStatus configureRepositoryGroup(IProgressMonitor monitor) {
		disposeMetadataCache();
		RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
		try {
			if (this.externalRepositoryGroup != null) {
				return Status.OK_STATUS;
			}

			IRepositoryGroup tmpGroup = new RepositoryGroup("tmp");

			if (this.agentRepositoryGroup != null) {
				for (Iterator repoIterator = agentRepositoryGroup.iterator(); repoIterator.hasNext();) {
					IRepository repo = (IRepository) repoIterator.next();
					tmpGroup.addExistingRepository(repo, false);
					this.agentRepositoryGroup.removeRepository(repo);
				}
			} else {
				this.agentRepositoryGroup = RepositoryGroup.getDefault();
			}

			// The load status is kept for getRepositoryGroupStatus as well as returned.
			this.agentRepositoryGroupStatus = loadAgentGroup(this.agentRepositoryGroup, monitor);
			tmpGroup.removeAllRepositories();
			return this.agentRepositoryGroupStatus;
		} finally {
			rememberPrompts.forget();
		}
	}

	private IStatus loadAgentGroup(IRepositoryGroup agentGroup, IProgressMonitor monitor) {
		// Progress has one tick per configured location plus one for the entitled repository when
		// that preference is on. Only locations whose is-open preference is set are added, with
		// their special settings trimmed.
		CicMultiStatus returnValue = Statuses.OK.getMultiStatus();

		initializeAgentPreferences();

		ICicPreferenceConstants.ComposedPreferenceTag repoSpecialSettingsTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_SPECIAL_SETTINGS); //$NON-NLS-1$
		ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_IS_OPEN); //$NON-NLS-1$
		CicPreferenceManager pm = CicPreferenceManager.getInstance();
		String[] locations = pm.getStringArray(ICicPreferenceConstants.REPOSITORY_LOCATIONS.key());
		boolean paEnabled = pm.getBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key());
		int length = paEnabled ? locations.length + 1 : locations.length;
		monitor.beginTask(Messages.Agent_Load_Repositories, length);
		try {
			addPassportAdvantageRepositoryToGroup(paEnabled, agentGroup, monitor);

			boolean isCanceled = monitor.isCanceled();
			// Cancellation is checked before each location, so a cancel stops the load between
			// repositories.
			for (int i = 0; !isCanceled && i < locations.length; i++, isCanceled = monitor.isCanceled()) {
				String location = locations[i];
				String msg = NLS.bind(Messages.Agent_Read_Repository, location);
				SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
				partMonitor.beginTask(msg, 1);
				partMonitor.setTaskName(msg);
				try {
					// replaceKey(1, location) fills the location into the per-repository key
					// template, so each location has its own is-open and settings keys.
					boolean isOpen = pm.getBoolean(repoIsOpenTag.replaceKey(1, location).key());
					if (isOpen) {
						String settings = pm.getString(repoSpecialSettingsTag.replaceKey(1, location).key()).trim();
						addRepositoryToGroup(returnValue, agentGroup, location, null, null, settings, partMonitor);
					}
				} finally {
					partMonitor.done();
					isCanceled = monitor.isCanceled();
				}
			}
		} finally {
			monitor.done();
		}
		return returnValue;
	}

	private void addPassportAdvantageRepositoryToGroup(boolean paEnabled, IRepositoryGroup agentGroup, IProgressMonitor monitor) {
		// Adds the entitled repository URL first when its preference is on; the sub-monitor is
		// created either way.
		SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
		String location = CommonDef.Urls.EntitledRepositoryUrl;
		String msg = NLS.bind(Messages.Agent_Read_Repository, location);
		partMonitor.beginTask(msg, 1);
		partMonitor.setTaskName(msg);
		try {
			if (paEnabled) {
				addRepositoryToGroup(null, agentGroup, location, "Iwm", "0.0.0.1", "", partMonitor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		} finally {
			partMonitor.done();
		}
	}

	private void addRepositoryToGroup(CicMultiStatus returnStatus, IRepositoryGroup group, String location, String type, String version, String settings,
			IProgressMonitor monitor) {
		// Builds the repository info, lets the installer context adjust it, and adds the
		// repository only if the group accepts it. A repository that fails its status check is
		// removed again. The final status is recorded in returnStatus under the location.
		IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(group, location, type, version, location, settings);
		AgentInstall.getInstance().checkAndSetInstallerContext(repInfo);
		IStatus canAdd = group.canAddExistingRepository(repInfo, monitor);

		try {
			if (canAdd.isOK()) {
				IRepository rep = group.addExistingRepository(repInfo, false);
				if (rep != null) {
					// The status is refreshed unless the repository is a RepositoryRef with at
					// most one reference.
					boolean forceRefresh = rep instanceof RepositoryRef == false || ((RepositoryRef) rep).getReferenceCount() > 1;
					canAdd = rep.getStatus(forceRefresh, monitor);

					if (canAdd.isOK() == false) {
						group.removeRepository(rep);
					} else if (rep.isOpen()) {
						rep.setOpen(true);
					}
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Records the last status, whether from the acceptance check or from the refresh.
		RepositoryStatus.addRepositroyAccessStatus(returnStatus, canAdd, repInfo.getLocationStr());

	}

	public void initializeAgentPreferences() {
		// Creates the user preference node only once: it clears the nonsecure-connection state,
		// queries cic.appDataLocation through the preference service over the user and default
		// nodes, and registers the service-repository listener. Separately, while no snapshot
		// exists, it copies every current value and registers the proxy preference nodes.
		if (this.currentUserPreferences == null) {
			NonsecureConnectionSessionState.INSTANCE.clear();
			this.currentUserPreferences = new UserContext().getNode(getBundleId());
			IEclipsePreferences defaultUserPreferences = new DefaultScope().getNode(getBundleId());
			IEclipsePreferences[] nodes = { this.currentUserPreferences, defaultUserPreferences };
			Platform.getPreferencesService().get("cic.appDataLocation", null, nodes); //$NON-NLS-1$
			this.currentUserPreferences.addPreferenceChangeListener(ServiceRepositoryUtils.INSTANCE);
		}
		if ((this.currentUserPreferences != null) && (previousPrefs == null)) {
			try {
				previousPrefs = new Properties();
				String[] keys = this.currentUserPreferences.keys();
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					previousPrefs.setProperty(key, this.currentUserPreferences.get(key, null));
				}
			} catch (Exception e) {
				log.error(e);
			}
			// Runs only when the snapshot is first taken, so the nodes are not registered twice.
			setProxyPreferences();
		}
	}

	private void logPreferences() {
		// Writes one sorted "key=value" line per user preference to the log; if the keys cannot be
		// read, only the error is logged.
		String[] keys;
		try {
			keys = this.currentUserPreferences.keys();
		} catch (BackingStoreException e) {
			log.error("Error logging preferences: {0}", e.getMessage()); //$NON-NLS-1$
			return;
		}
		Arrays.sort(keys);
		StringBuffer sb = new StringBuffer(100 * keys.length);
		sb.append(Messages.Agent_preferences);
		for (int i = 0; i < keys.length; i++) {
			sb.append("\n  ").append(keys[i]); //$NON-NLS-1$
			sb.append('=').append(currentUserPreferences.get(keys[i], null));
		}
		log.info(sb.toString());
	}

	public void setValidating(boolean value) {
		// Ignored until the director exists.
		if (this.director != null) {
			this.director.setValidating(value);
		}
	}

	public UserFeedbackProvider setUserFeedbackProvider(UserFeedbackProvider provider) {
		return UserFeedback.setProvider(provider);
	}

	public UndoProgress.Provider setUndoProgressProvider(UndoProgress.Provider provider) {
		return UndoProgress.setProvider(provider);
	}

	public File getHistoryStorage() {
		return getAgentData(FILENAME_HISTORIES);
	}

	public HistoryStore getHistoryStore() {
		return this.historyStore;
	}

	public IAgentEventManager getEventManager() {
		if (this.eventManager == null) {
			this.eventManager = new AgentEventManager();
		}
		return this.eventManager;
	}

	public void setEventManager(IAgentEventManager eventManager) {
		this.eventManager = eventManager;
	}

	public void setRecordMode(String recordFilePath) {
		// From here on, installs and uninstalls are recorded, and stop writes the recording to
		// this path.
		this.commandRecorder = new CommandRecorder(recordFilePath);
	}

	public void recordImport(String type, Profile profile, Properties dataProps) {
		if (this.commandRecorder != null) {
			this.commandRecorder.recordImport(type, profile, dataProps);
		}
	}

	/**
	 * Check if the agent is running in clean mode. Clean mode assumes no cache is reused and therefore requires non-interactive mode.
	 * 
	 * @return <code>true</code> iff the agent is in clean mode
	 */
	public boolean isCleanMode() {
		// The flag is set through setCleanTemporaryMode.
		return this.isCleanMode;
	}

	/**
	 * True when the agent runs in portable mode.
	 */
	public boolean isPortable() {
		return CicCommonSettings.isPortable();
	}

	/**
	 * True when the agent runs as a server (web) process, as given on the command line.
	 */
	public boolean isServerMode() {
		return CmdLine.CL.isServerMode();
	}

	public void setCleanTemporaryMode(boolean isCleanMode, boolean isTemporary) {
		// Clean mode installs a silent-install preference handler as the temporary remote handler;
		// otherwise a null handler is passed. Clean mode also empties the repository group so it
		// reloads through the new handler.
		this.isCleanMode = isCleanMode;
		this.isTemporaryMode = isTemporary;

		SilentInstallPreferenceHandler handler = null;
		if (isCleanMode()) {
			handler = new SilentInstallPreferenceHandler();
		}
		CicPreferenceManager prefMan = CicPreferenceManager.getInstance();
		prefMan.setTemporaryRemotePreferenceHandler((ICicPreferenceHandler) handler, isTemporary);

		if (isCleanMode) {
			resetRepositoryGroup();
		}
	}

	public boolean isSilentMode() {
		return this.isSilentMode;
	}

	public void setSilentMode(boolean isSilentMode) {
		this.isSilentMode = isSilentMode;
	}

	private void purgeSelfProfile(Profile selfProfile, InstallRegistry.ProfileInstallRegistry selfRegistry) {
		// Clears the self registry; adapter storage is removed only when no reinstall is under
		// way.
		assert selfRegistry.getInstalledFixes().length == 0 : "can't purge fixes in self profile"; //$NON-NLS-1$
		selfRegistry.clear();
		if (!AgentInstall.getInstance().reinstallIM()) {
			removeProfileAdapterStorage(selfProfile);
		}
	}

	public boolean searchForAgentUpdate() {
		return CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.SEARCH_FOR_UPDATES.key());
	}

	/**
	 * Check for an update of Installation Manager.
	 * 
	 * @param status
	 *            of the agent
	 */
	public IOffering checkForAgentUpdate(CicMultiStatus status, IProgressMonitor monitor) {
		// Returns null when there is no installed agent offering, an installer is running, or the
		// agent offering is not hidden. Otherwise the newest update tolerating the installed
		// version is returned, with warnings describing the running and found versions.
		IOffering agentOffering = getAgentOffering();
		if ((agentOffering == null) || AgentInstall.getInstance().isAgentInstallerRunning()) {
			return null;
		}
		
		if(!isAgentOfferingHidden())
			return null;
		IOffering offering = findAgentUpdate(monitor);
		if (offering == null) {
			return null;
		}
		status.add(Statuses.WARNING.get(Messages.Agent_runningAgentDetails, AgentSettings.getRunningAgentInternalVersionStr(), AgentSettings.getRunningAgentVersionStr()));
		status.add(Statuses.WARNING.get(Messages.Agent_foundAgentDetails, offering.getVersion(), OfferingUtil.getDisplayableVersion(offering)));
		return offering;
	}

	public IOffering getUpdateForSelectedAgent(IOffering selectedAgent, IProgressMonitor monitor, CicMultiStatus status) {
		// Keeps the highest offering version strictly above the selected one; since agentUpdate
		// changes only on a strictly greater version, an unchanged reference means no update and
		// null is returned.
		IOffering agentUpdate = selectedAgent;
		List agentOfferings = findLatestOfferingOrUpdateFix(selectedAgent.getIdentity().getId(), monitor);
		for (int i = 0; i < agentOfferings.size(); i++) {
			Object object = agentOfferings.get(i);
			if (object instanceof IOffering) {
				IOffering offering = (IOffering) object;
				if (offering.getVersion().compareTo(agentUpdate.getVersion()) > 0) {
					agentUpdate = offering;
				}
			}
		}

		if (agentUpdate == selectedAgent) {
			return null;
		}

		status.add(Statuses.WARNING.get(Messages.Agent_selectedAgentDetails, selectedAgent.getVersion(), OfferingUtil.getDisplayableVersion(selectedAgent)));
		status.add(Statuses.WARNING.get(Messages.Agent_foundAgentDetails, agentUpdate.getVersion(), OfferingUtil.getDisplayableVersion(agentUpdate)));
		return agentUpdate;
	}

	public boolean isAgentUpdate(IOffering offering, CicMultiStatus status) {
		if (offering == null)
			return false;

		// Example: installed 1.5, offering 1.6 whose tolerance [1.4, 2.0) includes the running
		// internal version 1.5.1 counts as an update and adds two warnings; an offering at 1.5 or
		// one not tolerating the running version does not.
		IOffering agentOffering = getAgentOffering();
		if (agentOffering == null)
			return false;

		Version installedAgentVersion = agentOffering.getVersion();
		Version runningInternalAgentVersion = AgentSettings.getRunningAgentInternalVersion();

		VersionRange offeringVersionTolerance = new VersionRange(getAgentTolerance(offering));
		Version offeringVersion = offering.getVersion();
		if ((offeringVersion.compareTo(installedAgentVersion) > 0) && offeringVersionTolerance.isIncluded(runningInternalAgentVersion)) {
			status.add(Statuses.WARNING.get(Messages.Agent_runningAgentDetails, AgentSettings.getRunningAgentInternalVersionStr(), AgentSettings.getRunningAgentVersionStr()));
			status.add(Statuses.WARNING.get(Messages.Agent_foundAgentDetails, offering.getVersion(), OfferingUtil.getDisplayableVersion(offering)));
			return true;
		}
		return false;
	}

	/**
	 * Update the agent. Assumes <tt>isAgentUpdate</tt> was called before. Prepares the update offering for install. Installs preparing the previous
	 * installed agent the first time around
	 * 
	 * @param offering
	 *            to update (install). Call <tt>isAgentUpdate</tt> before to check.
	 */
	public IStatus updateAgent(IOffering offering, IProgressMonitor monitor) {
		// Progress is split 2 to 18 between preparing both offerings and installing; a failed
		// preparation stops before the install.
		UpdateOfferingJob job = createAgentUpdateOfferingJob(offering);
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 2, 18 });
		IStatus status = prepareAgentUpdate(job, pm.next());
		if (!status.isOK()) {
			return status;
		}
		return updateAgent(job, pm.next());
	}

	/**
	 * @return the job that updates the installed agent offering to the given one, with all its
	 *         features
	 */
	public UpdateOfferingJob createAgentUpdateOfferingJob(IOffering offering) {
		// Builds a job that updates the installed agent offering to the new one with all its
		// features. It also sets the self profile's locale selector to the new offering's
		// supported locales, so only those language resources are installed; this changes the
		// profile before any install runs.
		Profile selfProfile = getAgentProfile();
		assert selfProfile != null : "updateAgent: selfProfile == null"; //$NON-NLS-1$
		IOffering oldOffering = getAgentOffering();
		assert oldOffering != null : "updateAgent: oldOffering == null"; //$NON-NLS-1$
		UpdateOfferingJob job = new UpdateOfferingJob(selfProfile, offering, oldOffering);

		// set profile locale to only offering supported locales
		// for install adaptors (one in zip) to only install the necessary language resources
		List features = offering.getFeatureGroup().getFeatures();
		job.setFeatures(features);
		selfProfile.setData("cic.selector.nl", ProfileLanguageCode.convertCodeSetToString(OfferingProperty.getSupportedLocales(offering))); //$NON-NLS-1$
		return job;
	}

	/**
	 * Prepares the installed and the new agent offering of the job; either failure stops the
	 * update.
	 */
	public IStatus prepareAgentUpdate(UpdateOfferingJob job, IProgressMonitor monitor) {
		// Prepares the installed version first, then the new one; the first failure is logged and
		// returned.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 1 });
		IStatus status = prepare(job.getUpdatedOffering(), ExtensionCategory.ALL, pm.next());
		if (!status.isOK()) {
			log.status(status);
			return status;
		}
		status = prepare(job.getOffering(), ExtensionCategory.ALL, pm.next());
		if (!status.isOK()) {
			log.status(status);
		}
		return status;
	}

	/**
	 * Installs a prepared agent update job.
	 */
	public IStatus updateAgent(UpdateOfferingJob job, IProgressMonitor monitor) {
		// The updating flag is set only around the install, and the finally clears it even when
		// install throws. On success the old version is stored under the clean property and
		// committed, so the next start runs the post-update cleanup, and the splash image is
		// removed.
		Profile selfProfile = job.getProfile();
		IOffering oldOffering = job.getUpdatedOffering();
		IStatus status;
		try {
			// only allow self update during updateAgent step.
			this.updatingAgent = true;
			status = install(job, monitor);
		} finally {
			this.updatingAgent = false;
		}
		if (status.isOK()) {
			selfProfile.setData(SELF_CACHE_CLEAN_PROPERTY, oldOffering.getVersion().toString());
			try {
				selfProfile.getInstallRegistry().commit(null);
			} catch (CoreException e) {
				status = Statuses.ERROR.get(e, Messages.Profile_Error_Saving_Install_Registry, e.toString());
			}
			cleanAgentSelfConfiguration();
		}

		log.statusNotOK(status);
		return status;
	}

	private void cleanAgentSelfConfiguration() {
		// Deletes the cached splash image; a missing file is ignored by File.delete.
		File splashBmp = new File(getAgentSelfLocation(), "configuration/org.eclipse.osgi/splash.bmp"); //$NON-NLS-1$
		splashBmp.delete();
	}

	private void cleanAgentSelfCache(Profile selfProfile) {
		// Purges the self cache through the default cache manager. If setting the default manager
		// fails, the clean property stays, so cleanup is tried again on the next start. Once
		// purging runs, the property is removed, the profile id is refactored and the registry
		// committed, even if the purge throws.
		IStatus status = CacheManager.setDefaultInstance(getAgentSelfCacheManager());
		if (status.isOK()) {
			try {
				log.statusNotOK(CacheManager.getDefaultInstance().purge(null));
			} finally {
				selfProfile.removeData(SELF_CACHE_CLEAN_PROPERTY);
				try {
					selfProfile.refactorAgentProfileId();
					selfProfile.getInstallRegistry().commit(null);
				} catch (IOException e) {
					log.status(Statuses.ERROR.get(e, Messages.Profile_Error_Saving_Install_Registry, e.toString()));
				} catch (CoreException e) {
					log.status(Statuses.ERROR.get(e, Messages.Profile_Error_Saving_Install_Registry, e.toString()));
				}
			}
		}
		// Clears the default manager in every case, so later operations use the regular cache.
		CacheManager.clearDefaultInstance();
	}

	private void checkIfRunningWithOldJRE(CicMultiStatus result) {
		// Only when java.home is the agent's own jre directory and a relaunch with the launcher
		// arguments can be arranged does this add a warning and flag a relaunch; otherwise it does
		// nothing.
		File agentDir = getAgentSelfLocation();
		String javaHome = System.getProperty("java.home");
		if (javaHome == null)
			return;

		File javaHomeDir = new File(javaHome);
		File oldJreDir = new File(agentDir, "jre");
		if (!FileUtil.filesAreSame(javaHomeDir, oldJreDir))
			return;

		if (!AgentRelaunch.getInstance().setRelaunchWithLauncherIniArguments())
			return;

		result.add(Statuses.WARNING.get(Messages.Agent_mustRelaunchDetails));
		result.setMessage(Messages.Agent_mustRelaunch);
		AgentRelaunch.getInstance().setNeedsRelaunch(true);
	}

	private void removeCleanOptionFromConfigIni() {
		File agentDir = getAgentSelfLocation();
		removeCleanOptionFromConfigIni(agentDir);
	}

	private void removeCleanOptionFromConfigIni(File agentDir) {
		// Loads config.ini, removes osgi.clean and writes the file back. A read failure returns
		// before writing. Properties.store writes entries in hash order with a comment line, so
		// the original layout is not kept.
		File configLocation = new File(agentDir, "configuration");
		File configIniFile = new File(configLocation, "config.ini");
		Properties props = new Properties();

		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(configIniFile);
			props.load(inStream);
		} catch (IOException e) {
			log.error(e);
			return;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}

		props.remove("osgi.clean");

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(configIniFile);
			props.store(outStream, null);
		} catch (IOException e) {
			log.error(e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
	}

	private void removeOldAgentJREs() {
		File agentDir = getAgentSelfLocation();
		String javaHome = System.getProperty("java.home");
		if (javaHome == null)
			return;

		File javaHomeDir = new File(javaHome);
		removeOldAgentJREs(agentDir, javaHomeDir);
	}

	private void removeOldAgentJREs(File agentDir, File javaHomeDir) {
		// Acts only when the running runtime sits two levels below the agent directory. Example:
		// agent /opt/im and java.home /opt/im/jre_new/jre give the current name "jre_new"; a
		// runtime elsewhere removes nothing.
		File javaHomeParentDir = javaHomeDir.getParentFile();
		if (javaHomeParentDir == null)
			return;
		File javaHomeGrandParentDir = javaHomeParentDir.getParentFile();
		if (javaHomeGrandParentDir == null)
			return;

		if (!FileUtil.filesAreSame(agentDir, javaHomeGrandParentDir))
			return;

		String currJreName = javaHomeParentDir.getName();
		removeOldAgentJREs(agentDir, currJreName);
	}

	private void removeOldAgentJREs(File agentDir, final String currJreName) {
		File[] jreStuffToDelete = agentDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if (!file.isDirectory()) {
					if (file.isFile() && file.getName().equalsIgnoreCase("copyright")) {
						return true;
					}
					return false;
				}

				String name = file.getName();
				if (name.equals("docs")) {
					File commonDir = new File(file, "common");
					return commonDir.isDirectory();
				}

				if ((!name.equals("jre")) && (!name.startsWith("jre_"))) {
					return false;
				}

				// The running runtime's directory is never selected.
				if (name.equals(currJreName))
					return false;
				// we know this isn't the current running JRE

				File jreDir = (name.equals("jre")) ? file : new File(file, "jre");
				File binDir = new File(jreDir, "bin");
				return binDir.isDirectory();
			}
		});
		// listFiles returns null when the directory cannot be read; nothing is removed then.
		if (jreStuffToDelete == null)
			return;

		for (int i = 0; i < jreStuffToDelete.length; i++) {
			File jreStuff = jreStuffToDelete[i];
			FileUtil.rm_r(jreStuff, true);
		}
	}

	private void updateOldAgentLauncherStuff() {
		File agentDir = getAgentSelfLocation();
		updateOldAgentLauncherStuff(agentDir);
	}

	private void updateOldAgentLauncherStuff(File agentDir) {
		// startup.jar, launcher.bat, and launcher.sh are now obsolete
		String[] fileNames = { "startup.jar", "launcher.bat", "launcher.sh" };
		// Deletes the obsolete start files, then replaces the old-named launcher and its ini with
		// copies of the new ones; the launcher copy is made executable except on Windows.
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			File file = new File(agentDir, fileName);
			if (file.isFile()) {
				file.delete();
			}
		}

		String oldLauncherName = "launcher";
		String newLauncherName = "IBMIM";
		updateLauncherFile(agentDir, getLauncher(newLauncherName), getLauncher(oldLauncherName), getLauncherPerm());
		updateLauncherFile(agentDir, getLauncherIni(newLauncherName), getLauncherIni(oldLauncherName), null);
	}

	private void removeOldAgentLauncher() {
		File agentDir = getAgentSelfLocation();
		removeOldAgentLauncher(agentDir);
	}

	private void removeOldAgentLauncher(File agentDir) {
		// Walks the whole agent directory tree and deletes every file with the temp prefix left by
		// earlier renames.
		File[] launcherToDelete = agentDir.listFiles();
		if (launcherToDelete == null)
			return;

		for (File f : launcherToDelete) {
			if (f.isDirectory()) {
				removeOldAgentLauncher(f);
			} else if (f.isFile()) {
				if (f.getName().startsWith(IBMIM_TMP_PREFIX))
					f.delete();
			}
		}
	}

	private String getLauncher(String name) {
		// Adds ".exe" only on Windows.
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			return new StringBuilder(name).append(".exe").toString(); //$NON-NLS-1$
		} else {
			return name;
		}
	}

	private String getLauncherPerm() {
		// Null means no permission change on Windows; elsewhere the copied launcher becomes
		// readable and executable for all.
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			return null;
		} else {
			return "a+rx"; //$NON-NLS-1$
		}
	}

	private String getLauncherIni(String name) {
		return new StringBuilder(name).append(".ini").toString(); //$NON-NLS-1$
	}

	private void findAndRemoveEclipseDll() {
		// Acts only when more than one launcher fragment directory exists. The one with the lowest
		// version parsed from its "id_version" name is picked, and its eclipse_*.dll files are
		// renamed to temp names, which removeOldAgentLauncher deletes on a later start.
		File agentDir = getAgentSelfLocation();
		File pluginsDir = new File(agentDir, PLUGINS_DIR);
		File[] possibleDllDirs = pluginsDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if (file.isDirectory()) {
					if (file.getName().startsWith(ECLIPSE_DLL_DIR_PREFIX))
						return true;
				}
				return false;
			}
		});
		if (possibleDllDirs == null || possibleDllDirs.length <= 1)
			return;

		// find the dir that is the oldest version
		Version minVersion = null;
		// The first directory seeds the minimum; later ones replace it only when their parsed
		// version is lower.
		File oldDir = null;
		for (int i = 0; i < possibleDllDirs.length; i++) {
			File tempDir = possibleDllDirs[i];
			Object[] idAndVersion = SplitIdVersionUtil.splitIdUnderscoreVersion(tempDir.getName());
			Version version = (Version) idAndVersion[1];
			if (minVersion == null || (version != null && version.compareTo(minVersion) < 0)) {
				minVersion = version;
				oldDir = tempDir;
			}
		}

		File[] oldDirFiles = oldDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if (file.getName().startsWith(ECLIPSE_DLL_PREFIX) && file.getName().endsWith(".dll"))
					return true;
				return false;
			}
		});
		if (oldDirFiles == null)
			return;

		for (int j = 0; j < oldDirFiles.length; j++) {
			renameFileToTmpFile(agentDir, oldDirFiles[j]);
		}
	}

	private boolean renameFileToTmpFile(File agentDir, File destFile) {
		// Moves the file to the next free temp name; a failed rename is logged and returns false.
		File tmpFile = getLauncherTempFile(agentDir);
		if (!destFile.renameTo(tmpFile)) {
			log.error(Messages.CacheManager_Failed_To_DeleteError, destFile.getPath());
			return false;
		}
		return true;
	}

	private void updateLauncherFile(File agentDir, String src, String dest, String perm) {
		// An existing destination is deleted, or renamed away if deletion fails; if both fail the
		// update stops. The copy then gets the source's timestamp and, when given, the permission.
		File srcFile = new File(agentDir, src);
		File destFile = new File(agentDir, dest);

		if (destFile.isFile()) {
			if (!destFile.delete()) {
				if (!renameFileToTmpFile(agentDir, destFile))
					return;
			}
		}
		try {
			FileUtil.copyFile(srcFile, destFile);
		} catch (IOException e) {
			log.error(e);
			return;
		}
		if (perm != null) {
			String[] filePaths = { destFile.getPath() };
			if (!FileUtil.chmod(perm, false, filePaths)) {
				log.error("cannot change permissions: " + destFile.getPath());
			}
		}
		destFile.setLastModified(srcFile.lastModified());
	}

	private File getLauncherTempFile(File agentDir) {
		// Returns the first unused name counting from 1; example: with prefix names ending in 1
		// and 2 present, the one ending in 3 is returned.
		for (int i = 1;; ++i) {
			File tmpFile = new File(agentDir, IBMIM_TMP_PREFIX + String.valueOf(i));
			if (!tmpFile.exists())
				return tmpFile;
		}
	}

	public void cleanupAfterAgentInstall(Profile profile) {
		// Runs only for the agent profile while an installer is running. It applies the
		// post-update cleanup to the profile's install location, using the runtime recorded under
		// agent.java.home; if that entry is missing, the runtime cleanup is skipped and an error
		// logged.
		if (!profile.isAgentProfile())
			return;

		AgentInstall agentInstall = AgentInstall.getInstance();
		if (!agentInstall.isAgentInstallerRunning())
			return;

		try {
			profile.refactorAgentProfileId();
		} catch (IOException e) {
			log.status(Statuses.ERROR.get(e, Messages.Profile_Error_Saving_Install_Registry, e.toString()));
		}

		File agentDir = new File(profile.getInstallLocation());
		removeCleanOptionFromConfigIni(agentDir);

		String agentJavaHome = profile.getData(AGENT_JAVA_HOME);
		if (agentJavaHome == null) {
			log.error(Messages.InstallRegistry_Error_In_Property, profile.getProfileId(), AGENT_JAVA_HOME, String.valueOf(agentJavaHome));
		} else {
			File agentJavaHomeDir = new File(agentJavaHome);
			removeOldAgentJREs(agentDir, agentJavaHomeDir);
		}

		updateOldAgentLauncherStuff(agentDir);
		removeOldAgentLauncher(agentDir);
	}

	public IStatus checkAgentRequirement(IOfferingOrFix offeringOrFix) {
		return checkAgentRequirement(offeringOrFix, true);
	}

	public IStatus checkAgentRequirement(IOfferingOrFix offeringOrFix, boolean displayInternalVersion) {
		// Skipped when the running internal version is empty. Otherwise a version outside the
		// offering's tolerance gives one of four errors: with or without internal versions shown,
		// and "too low" when the displayable running version lies below the tolerance minimum.
		IStatus returnStatus = Status.OK_STATUS;

		VersionRange agentTolerance = new VersionRange(getAgentTolerance(offeringOrFix));
		Version runningAgentVersion = AgentSettings.getRunningAgentInternalVersion();
		if (!Version.emptyVersion.equals(runningAgentVersion) && !agentTolerance.isIncluded(runningAgentVersion)) {
			String offeringLabel = OfferingUtil.getOfferingOrFixLabel(offeringOrFix);
			String displayableAgentTolerance = getDisplayableAgentTolerance(offeringOrFix);
			Version displayableRunningAgentVersion = AgentSettings.getRunningAgentVersion();
			String displayableAgentMinTolerance = OfferingUtil.getDisplayableAgentMinTolerance(offeringOrFix);
			if (displayInternalVersion) {
				if (displayableRunningAgentVersion.compareTo(agentTolerance.getMinimum()) < 0) {
					returnStatus = Statuses.ERROR.get(Messages.Agent_agentNotToleratedTooLowInternal, offeringLabel, agentTolerance,
							AgentSettings.getRunningAgentInternalVersionStr(), displayableAgentMinTolerance, displayableRunningAgentVersion);
				} else {
					returnStatus = Statuses.ERROR.get(Messages.Agent_agentNotToleratedInternal, offeringLabel, agentTolerance,
							AgentSettings.getRunningAgentInternalVersionStr(), displayableAgentTolerance, displayableRunningAgentVersion);
				}
			} else {
				if (displayableRunningAgentVersion.compareTo(agentTolerance.getMinimum()) < 0) {
					returnStatus = Statuses.ERROR.get(Messages.Agent_agentNotToleratedTooLow, offeringLabel, displayableAgentMinTolerance,
							displayableRunningAgentVersion);
				} else {
					returnStatus = Statuses.ERROR.get(Messages.Agent_agentNotTolerated, offeringLabel, displayableAgentTolerance, displayableRunningAgentVersion);
				}
			}
			log.statusNotOK(returnStatus);
		}

		return returnStatus;
	}

	private String getAgentTolerance(IOfferingOrFix offeringOrFix) {
		return OfferingUtil.getAgentTolerance(offeringOrFix);
	}

	private String getDisplayableAgentTolerance(IOfferingOrFix offeringOrFix) {
		// Uses the displayable tolerance properties in order. Without either, the internal range
		// is converted bound by bound, keeping inclusion; e.g. "[1.4.0,2.0.0)" becomes the same
		// brackets around the two external versions.
		LinkedProperties properties = offeringOrFix.getProperties();
		String tolerance = properties.getProperty("displayable.im.tolerance"); //$NON-NLS-1$
		if (tolerance == null) {
			tolerance = properties.getProperty("displayable.agent.tolerance"); //$NON-NLS-1$
			if (tolerance == null) {
				tolerance = getAgentTolerance(offeringOrFix);
				if (tolerance != null) {
					VersionRange range = new VersionRange(tolerance);
					Version externalMin = toExternalAgentVersion(range.getMinimum());
					Version externalMax = toExternalAgentVersion(range.getMaximum());
					tolerance = new VersionRange(externalMin, range.getIncludeMinimum(), externalMax, range.getIncludeMaximum()).toString();
				}
			}
		}
		return tolerance;
	}

	public static Version toExternalAgentVersion(Version internal) {
		return OfferingUtil.toExternalAgentVersion(internal);
	}

	public IStatus checkBetaRequirement(IOfferingOrFix offeringOrFix) {
		// Offerings carrying a PEK are left to the license check, and a beta override skips the
		// check. A beta agent rejects offerings that are neither beta-compatible nor beta-only; a
		// regular agent rejects beta-only offerings.
		IStatus status = Status.OK_STATUS;
		if (LicenseUtils.isPEKOffering(offeringOrFix)) {
			// We don't have to check PEK in this property checking, it will be checked during the license checking.
			return status;
		}
		if (!CicCommonSettings.isBetaOverride()) {
			if (CicCommonSettings.isBeta()) {
				if (!OfferingProperty.isBetaCompatible(offeringOrFix) && !OfferingProperty.isBetaInstallationOnly(offeringOrFix)) {
					status = Statuses.ERROR.get(Messages.Agent_OfferingNotBetaCompatible, OfferingUtil.getOfferingOrFixLabel(offeringOrFix));
				}
			} else {
				if (OfferingProperty.isBetaInstallationOnly(offeringOrFix)) {
					status = Statuses.ERROR.get(Messages.Agent_OfferingBetaIMRequired, OfferingUtil.getOfferingOrFixLabel(offeringOrFix));
				}
			}
		}
		return status;
	}

	/**
	 * Find the latest update available for the agent.
	 * 
	 * @return the agent update if one is recommended
	 */
	private IOffering findAgentUpdate(IProgressMonitor monitor) {
		// Scans the newer agent versions from newest to oldest and returns the first whose
		// tolerance includes the installed agent offering's version; null when there is none or no
		// agent is installed.
		Profile agentProfile = getAgentProfile();
		IOffering agentOffering = getAgentOffering();
		if ((agentProfile != null) && (agentOffering != null)) {
			IOffering[] offerings = findUpdates(agentProfile, agentOffering, monitor);
			if (offerings.length == 0) {
				return null;
			}
			Version runningAgentVersion = agentOffering.getVersion();
			for (int i = offerings.length - 1; i >= 0; i--) {
				IOffering offering = offerings[i];
				VersionRange agentTolerance = new VersionRange(getAgentTolerance(offering));
				if (agentTolerance.isIncluded(runningAgentVersion)) {
					return offering;
				}
			}
			return null;
		}
		return null;
	}

	public IRepository getInstallRegistryMetadataRep() {
		return InstallRegistry.getInstance().getRepository();
	}

	public String getInstalledOfferingRepInfo(Profile profile, IOfferingOrFix offeringOrFix) {
		return profile.getInstallRegistry().getInstalledRepositoryInfo(offeringOrFix);
	}

	public boolean isTemporaryMode() {
		return this.isTemporaryMode;
	}

	private final String uniqueInstanceId;

	public String getUniqueInstanceId() {
		return this.uniqueInstanceId;
	}

	/**
	 * Adds the site repository to a temporary group and returns it; the finally block empties that
	 * group before the method returns. Errors are logged and give null.
	 */
	@Deprecated
	public IRepository connectToPassportAdvantage(IProgressMonitor monitor, boolean refresh) {
		IRepositoryGroup group = SiteRepository.getTempGroup();
		try {
			if (refresh) {
				resetPassportAdvantageRepository();
			}
			String siteUrl = SiteRepositoryConfigurator.getIbmPassportAdvantageSiteUrl();
			FileCacheManager.getInstance().resetPathTree(new CicFileLocation(siteUrl));
			return group.addExistingRepository(siteUrl, false);
		} catch (Exception e) {
			log.error(e);
		} finally {
			group.removeAllRepositories();
		}
		return null;
	}

	public void resetPassportAdvantageRepository() {
		// Clears the cached file tree for the site and, when the agent group is loaded, removes
		// the site repository from it.
		CicFileLocation location = new CicFileLocation(SiteRepositoryConfigurator.getIbmPassportAdvantageSiteUrl());
		FileCacheManager.getInstance().resetPathTree(location);
		if (isRepositoryGroupSet()) {
			IRepositoryGroup group = getAgentRepositoryGroup();
			IRepositoryInfo info = this.getPassportAdvantageRepositoryInfo(group);
			IRepository repository = group.findRepository(info);
			if (repository != null)
				group.removeRepository(repository);
		}
	}

	private IRepositoryInfo getPassportAdvantageRepositoryInfo(IRepositoryGroup group) {
		String siteUrl = SiteRepositoryConfigurator.getIbmPassportAdvantageSiteUrl();
		return RepositoryUtils.createRepInfoForExistingRepository(group, siteUrl);
	}

	/**
	 * Ranks profiles for a set of offerings. Profiles failing compatibility or permission checks
	 * are excluded; the rest are tried by expanding the offerings with all features, then default
	 * features, then required features. Each profile is listed under the first feature kind that
	 * expands cleanly.
	 */
	static class RecommendedProfiles {

		private static final Logger myLog = Logger.getLogger(RecommendedProfiles.class);

		static final IStatus NO_INFO_STATUS = Statuses.ERROR.get(Messages.Agent_Compatibility_Information_Not_Available);

		private final Agent agent;
		private final IOffering[] offerings;
		private final AgentJob[] jobs;
		final Map profileStatusMap;
		/**
		 * Profiles grouped by the first feature kind for which expansion succeeded.
		 */
		private final MapList<FeatureKind, Profile> profileLists = new MapList<FeatureKind, Profile>();

		/**
		 * @param offerings
		 *            they need not be resolved
		 */
		public RecommendedProfiles(Agent agent, IOffering[] offerings, Map profileStatusMap) {
			// A caller-supplied status map is filled in place, so the caller sees each profile's
			// result; jobs start with no profile and empty features and are retargeted per profile
			// during expansion.
			this.agent = agent;
			this.offerings = offerings;
			this.profileStatusMap = profileStatusMap == null ? new HashMap() : profileStatusMap;
			this.jobs = new AgentJob[this.offerings.length];
			for (int i = 0; i < this.offerings.length; i++) {
				this.jobs[i] = new InstallJob(null, this.offerings[i], new IFeature[0]);
			}
		}

		/**
		 * @return array of unique, recommended targets. Targets are sorted by type and internal order.
		 */
		public Profile[] getRecommendedProfiles(IProgressMonitor monitor) throws CoreException {

			// Progress is split 1 to 5 between preparing the offerings and expanding against
			// profiles. Each normal profile gets a status before expansion.
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, Messages.Agent_Finding_Compatible_Package_Groups).split(1, 5);

			Profile[] profiles = this.agent.getNormalProfiles();
			for (int i = 0; i < profiles.length; i++) {
				Profile profile = profiles[i];

				IStatus status = AgentUtil.validateCompatibleOfferings(profile, this.offerings);
				if (status.isOK()) {
					status = AgentUtil.validateInstallDirectoryPermissions(profile.getInstallLocation());
				}

				if (!status.isOK()) {
					myLog.debug("Not {0} due to {1}", profile.getProfileId(), status); //$NON-NLS-1$
				} else {
					// A profile that passes the compatibility and permission checks is stored with
					// NO_INFO_STATUS until it is expanded; a failing one keeps its own status.
					status = NO_INFO_STATUS;
				}
				// Passing profiles hold NO_INFO_STATUS until expanded; failing ones keep their own
				// status.
				this.profileStatusMap.put(profiles[i], status);
			}

			prepareAndResolveOfferings(pm.next());
			tryExpand(pm.next());
			return getProfiles();
		}

		/**
		 * Prepare and resolve all of the initial offerings and fixes. Throws an exception if there is a problem with preparing and resolving. This is fatal.
		 */
		private void prepareAndResolveOfferings(IProgressMonitor monitor) throws CoreException {
			// Two ticks per offering: prepare, then resolve. The first failure throws and stops
			// the whole ranking.
			SubMonitor sm = SubMonitor.convert(monitor, 2 * this.offerings.length);
			for (int i = 0; i < this.offerings.length; i++) {
				IOffering offering = this.offerings[i];
				IStatus status = this.agent.prepare(offering, ExtensionCategory.ALL, sm.newChild(1));
				if (status.isOK()) {
					status = RepositoryUtils.resolve(offering, new NoTaskNameProgressMonitor(sm.newChild(1)));
				}
				if (!status.isOK()) {
					throw new CoreException(status);
				}
			}
		}

		/**
		 * Try expanding the contents against all the possible profiles.
		 * 
		 * @throws CoreException
		 *             if there is a problem expanding. This is considered fatal.
		 */
		private void tryExpand(IProgressMonitor monitor) throws CoreException {

			// The monitor is sized for every profile in the map, but only profiles still waiting
			// for expansion use a tick.
			SubMonitor sm = SubMonitor.convert(monitor, profileStatusMap.size());
			for (Iterator i = getOkProfilesIterator(); i.hasNext();) {
				Profile profile = (Profile) i.next();
				for (int j = 0; j < this.jobs.length; j++) {
					this.jobs[j].setProfile(profile);
				}
				// Incompatible jobs skip expansion, and their status replaces NO_INFO_STATUS.
				IStatus status = AgentUtil.validateCompatibleJobs(jobs);
				if (status.isOK()) {
					status = tryExpand(profile, sm.newChild(1));
				}
				if (!status.isOK()) {
					myLog.debug("Not {0} due to {1}", profile.getProfileId(), status); //$NON-NLS-1$
				}

				// A cancel from the monitor or from expansion aborts the ranking by throwing.
				if (sm.isCanceled() || status.matches(IStatus.CANCEL)) {
					throw new CoreException(Statuses.DEFAULT_CANCEL_STATUS);
				}

				this.profileStatusMap.put(profile, status);
			}

		}

		// This is priority order
		private static final FeatureKind[] FEATURE_ORDER = { FeatureKind.OPTIONAL_NOT_SELECTED, FeatureKind.OPTIONAL_SELECTED, FeatureKind.REQUIRED_VISIBLE };

		/**
		 * @return an error exception indicates the profile cannot be compatible with the offerings
		 */
		private IStatus tryExpand(Profile profile, IProgressMonitor monitor) {
			// FEATURE_ORDER runs from all features to defaults to required only, so a profile able
			// to take every feature ranks highest. The first kind that succeeds records the
			// profile and stops; if none succeeds, the status from the last attempt is returned.
			IStatus status = null;
			SubMonitor sm = SubMonitor.convert(monitor, FEATURE_ORDER.length);
			for (int j = 0; j < FEATURE_ORDER.length; j++) {
				FeatureKind kind = FEATURE_ORDER[j];
				status = tryExpand(profile, kind, sm.newChild(1));
				if (status.isOK()) {
					this.profileLists.add(kind, profile);
					myLog.debug("Profile {0} OK for {1}", profile.getProfileId(), kind); //$NON-NLS-1$
					break;
				} else if (status.matches(IStatus.CANCEL)) {
					return status;
				}
			}
			return status;
		}

		/**
		 * @return an error status indicates the profile cannot be compatible with the offerings
		 */
		private IStatus tryExpand(Profile profile, FeatureKind kind, IProgressMonitor monitor) {
			// All jobs get the features of one kind before the joint expansion, so compatibility
			// is judged for the offerings together.
			for (int i = 0; i < this.jobs.length; i++) {
				AgentJob job = this.jobs[i];
				job.setFeatures(getFeatures(job.getOffering(), kind));
			}

			return ExpansionResult.expand(this.jobs, monitor).getStatus();
		}

		/**
		 * Get the proper features to install based on the feature kind to try.
		 * 
		 * @param offering
		 *            the offering
		 * @param kind
		 *            the kind of install
		 * @return a list of features to install
		 */
		private static List getFeatures(IOffering offering, FeatureKind kind) {
			// Maps the kind to the required, default or all features; the ArrayList copy lets the
			// job change its list without touching the offering's array.
			IFeature[] features = (kind == FeatureKind.REQUIRED_VISIBLE) ? OfferingUtil.getRequiredFeatures(offering)
					: ((kind == FeatureKind.OPTIONAL_SELECTED) ? OfferingUtil.getDefaultFeatures(offering) : ((kind == FeatureKind.OPTIONAL_NOT_SELECTED) ? OfferingUtil
							.getAllFeatures(offering) : null));
			assert features != null;
			return new ArrayList(Arrays.asList(features));
		}

		private Profile[] getProfiles() {
			// Concatenates the groups in FEATURE_ORDER; within a group the order follows the
			// iteration order of profileStatusMap.
			List profiles = new ArrayList(this.profileStatusMap.size());
			for (int i = 0; i < FEATURE_ORDER.length; i++) {
				List kindProfiles = this.profileLists.get(FEATURE_ORDER[i]);
				if (kindProfiles != null)
					profiles.addAll(kindProfiles);
			}

			return (Profile[]) profiles.toArray(new Profile[profiles.size()]);
		}

		private final FilterCollectionUtil.CollectionFilter OK_FILTER = new FilterCollectionUtil.CollectionFilter() {
			public boolean retain(Object obj) {
				Profile profile = (Profile) obj;
				// Retains profiles that succeeded or are still waiting for expansion;
				// NO_INFO_STATUS is matched by identity because it is itself an error status.
				IStatus status = (IStatus) RecommendedProfiles.this.profileStatusMap.get(profile);
				// Profiles still waiting for expansion hold NO_INFO_STATUS.
				return status.isOK() || status == NO_INFO_STATUS;
			}
		};

		private Iterator getOkProfilesIterator() {
			// Filters the map's keys lazily, so statuses are read while iterating.
			return new FilterCollectionUtil.FilterIterator(this.profileStatusMap.keySet().iterator(), this.OK_FILTER);
		}
	}

	private static IStatus isAgentPrefWriteable() {
		// Checks the preference directory and then the bundle's preference file; a file that
		// cannot be written gives the final error even if the directory check also failed.
		IStatus status = Status.OK_STATUS;

		File agentPrefsDir = CicCommonSettings.getApplicationPreferenceLocation().toFile();
		File agentPrefs = CicCommonSettings.getApplicationPreferenceLocation().append(getBundleId() + ".prefs").toFile(); //$NON-NLS-1$

		try {
			if (agentPrefsDir.exists() && !FileUtil.directoryIsWriteable(agentPrefsDir.getCanonicalPath())) {
				status = Statuses.ERROR.get(Messages.Agent_Unable_To_Write_Data, agentPrefsDir.getCanonicalPath());
			}
		} catch (IOException e) {
			log.error(e);
		}

		if (agentPrefs.exists() && !FileUtil.canWrite(agentPrefs)) {
			status = Statuses.ERROR.get(Messages.Agent_Unable_To_Write_File, agentPrefs);
		}

		return status;
	}

	/*
	 * TODO this shouldn't live in the agent, rather do as ui.ai.SystemCheck does...
	 */
	public static IStatus getAccessRightsStatus() {
		// Admin mode needs native administrator rights. Otherwise an existing data location must
		// be readable and writable, and in group mode the preferences must be writable and the
		// registry's group must match; a missing location must be creatable. Single-user mode then
		// refuses a second user's instance unless under test or during agent install; group mode
		// is refused on Windows and OS/400.
		if (CicCommonSettings.getAccessRightsMode().isAdminMode()) {
			if (!CicCommonSettings.isNativeAdministrator()) {
				return Statuses.ERROR.get(com.ibm.cic.common.core.internal.Messages.CommonSettings_Error_NoAdministratorPrivileges);
			}
		} else {
			String appdataLocation = CicCommonSettings.getApplicationDataLocation();
			File appdataFile = new File(appdataLocation);
			if (appdataFile.exists()) {
				if (!FileUtil.canRead(appdataFile) || !FileUtil.canWrite(appdataLocation)) {
					return Statuses.ERROR.get(com.ibm.cic.common.core.internal.Messages.GroupMode_enterAReadableAndWritableApplicationDataLocation, appdataLocation);
				}

				if (CicCommonSettings.getAccessRightsMode().isGroupMode()) {
					IStatus checkStatus = isAgentPrefWriteable();
					if (!checkStatus.isOK()) {
						return checkStatus;
					}

					File instRegFile = Agent.getInstance().getInstallRegistryLocation();
					if (instRegFile.exists()) {
						checkStatus = AgentUtil.checkGroupId(instRegFile.getPath());
					}

					if (!checkStatus.isOK()) {
						return checkStatus;
					}
				}
			} else if (!FileUtil.directoryIsWriteable(appdataLocation)) {
				return Statuses.ERROR.get(com.ibm.cic.common.core.internal.Messages.Enter_ApplicationDataLocation_Not_Writable, appdataLocation);
			}


			if (!CicCommonSettings.getAccessRightsMode().isGroupMode()) {
				AgentRegistry reg = AgentRegistry.getInstance();
				// Skipped when the JUnitTest system property is "true" or while the agent
				// installer runs.
				if (!Boolean.TRUE.toString().equals(System.getProperty("JUnitTest")) && !AgentInstall.getInstance().isAgentInstallerRunning() && !reg.runningInstanceOfIMMatches()) {
					return Statuses.ERROR.get(com.ibm.cic.common.core.internal.Messages.CommonSettings_Error_OnlyInstallingNonAdminCanRunIM);
				}
			} else {
				if (CicCommonSettings.isWindows()) {
					return Statuses.ERROR.get(Messages.Agent_GroupMode_UnsupportedPlatform_Windows);
				} else if (CicCommonSettings.isOS400()) {
					return Statuses.ERROR.get(Messages.Agent_GroupMode_UnsupportedPlatform_iSeries);
				}
			}
		}
		return Status.OK_STATUS;
	}

	public IRepositoryGroup getExternalRepositoryGroup() {
		return externalRepositoryGroup;
	}

	public void setExternalRepositoryGroup(IRepositoryGroup repoGroup) {
		this.externalRepositoryGroup = repoGroup;
	}

	/**
	 * Sets an external group in its constructor and keeps the previous one;
	 * restorePreviousAgentGroup puts that one back, so nested uses must be restored in reverse
	 * order.
	 */
	public static class SetRestoreExternalAgentGroup {
		private final Agent agent;
		private final IRepositoryGroup previousExternalGroup;

		public SetRestoreExternalAgentGroup(Agent agent, IRepositoryGroup group) {
			this.agent = agent;
			this.previousExternalGroup = agent.getExternalRepositoryGroup();
			this.agent.setExternalRepositoryGroup(group);
		}

		public void restorePreviousAgentGroup() {
			this.agent.setExternalRepositoryGroup(this.previousExternalGroup);

		}

	}

	public FileReplicator getJavaFileReplicator() {
		// Created on first use over the temp directory; stop clears the field.
		if (javaFileReplicator == null) {
			javaFileReplicator = new FileReplicator(getAgentData(FILENAME_TEMP));
		}
		return javaFileReplicator;
	}

	private void purgeJavaTemp() {
		purge(getAgentData(FILENAME_TEMP));
	}
	
	/**
	 * Reset by stop; when set, checkDiskSpaceInfo returns OK without checking.
	 */
	private boolean isSkipInstall = false;
	public boolean isSkipInstall() {
		return isSkipInstall;
	}

	public void setSkipInstall(boolean skipInstall) {
		this.isSkipInstall = skipInstall;
	}
	public void clearUserPreferences() {
		// Clears the values in memory only; the settings directory on disk is left as it is.
		if (this.currentUserPreferences != null) {
			try {
				currentUserPreferences.clear();
			} catch (BackingStoreException bse) {
				log.error(Messages.Agent_Error_Removing_Preference_Node, currentUserPreferences, bse);
			}
			currentUserPreferences = null;
		}	
	}
	
	public ISelectionExpression.ISelectedByBundle[] getPrecheckBundles(IOfferingOrFix offeringOrFix) {
		// Selects the offering's precheck bundles that apply to the running internal version.
		return OfferingUtil.getPrecheckBundles(offeringOrFix, AgentSettings.getRunningAgentInternalVersion());
	}
	
	public IStatus evaluatePrecheckBundles(IOfferingOrFix offeringOrFix, AgentJob job) {
		return evaluateOfferingBundles(getPrecheckBundles(offeringOrFix), job, false);
	}

	public IStatus evaluatePrereqBundles(IOfferingOrFix offeringOrFix, AgentJob job) {
		return evaluateOfferingBundles(OfferingUtil.getPrereqBundles(offeringOrFix), job, true);
	}
	
	public IStatus evaluateOfferingBundles(ISelectionExpression[] bundles, AgentJob job, boolean isCheckingPrerequisites) {
		// The prerequisite flag holds the given value during evaluation and is cleared in finally.
		// Evaluation stops at the first error or cancel, and the returned multi-status holds every
		// status so far, including the failing one.
		try {
			checkingPrerequisites = isCheckingPrerequisites;
			final CicMultiStatus ret = Statuses.ST.createMultiStatus();
			for (int i=0; i < bundles.length; i++) {
				IStatus status = bundles[i].evaluate(job);
				ret.add(status);
				if (StatusUtil.isErrorOrCancel(status)) {
					return ret;
				}
			}
			return ret;
		} finally {
			checkingPrerequisites = false;
		}
	}

	public Version getInternalVersion() {
		return AgentSettings.getRunningAgentInternalVersion();
	}

	public String getDisplayableVersion() {
		return AgentSettings.getRunningAgentVersion().toString();
	}
	
	public void addOrRemovePPA(boolean enablePPA) {
		// Resets the cached path tree for the entitled URL and, when disabled, removes that
		// repository from a loaded group. Enabling changes nothing here; loadAgentGroup adds the
		// repository when its preference is on.
		String url = CommonDef.Urls.EntitledRepositoryUrl;
		CicFileLocation location = new CicFileLocation(url);
		FileCacheManager.getInstance().resetPathTree(location);
		if (isRepositoryGroupSet()) {
			IRepositoryGroup group = getAgentRepositoryGroup();
			IRepositoryInfo info = RepositoryUtils.createRepInfoForExistingRepository(group, url);
			IRepository repository = group.findRepository(info);
			if (!enablePPA && repository != null) {
				group.removeRepository(repository);
			}
		}
	}

	public String[] getCommonDataKeys() {
		return CommonUserDataExtParser.getInstance().getCommonUserDataKeys();
	}

	@Override
	public String getCommonDataDefaultValue(String dataKey) {
		return CommonUserDataExtParser.getInstance().getCommonUserDataDefaultValue(dataKey);
	}

	@Override
	public String getCommonDataDescription(String dataKey) {
		return CommonUserDataExtParser.getInstance().getCommonUserDataDescription(dataKey);
	}

	@Override
	public IStatus validateCommonData(Map keyValueMap) {
		return CommonUserDataExtParser.getInstance().getCommonUserDataValidationStatus(keyValueMap);
	}

	public String[] getOfferingDataKeys(IOfferingOrFix offeringOrFix) {
		return OfferingUserDataExtParser.getInstance().getOfferingUserDataKeys(offeringOrFix);
	}

	@Override
	public String getOfferingDataDefaultValue(IOfferingOrFix offeringOrFix, String dataKey) {
		return OfferingUserDataExtParser.getInstance().getOfferingUserDataDefaultValue(offeringOrFix, dataKey);
	}

	@Override
	public String getOfferingDataDescription(IOfferingOrFix offeringOrFix, String dataKey) {
		return OfferingUserDataExtParser.getInstance().getOfferingUserDataDescription(offeringOrFix, dataKey);
	}

	@Override
	public IStatus validateOfferingUserData(IOfferingOrFix offeringOrFix, Map keyValueMap) {
		return OfferingUserDataExtParser.getInstance().getOfferingUserDataValidationStatus(offeringOrFix, keyValueMap);
	}

	public CommandRecorder getCommandRecorder() {
		return commandRecorder;
	}

	public void setCommandRecorder(CommandRecorder commandRecorder) {
		this.commandRecorder = commandRecorder;
	}

	public boolean isRecordMode() {
		if (commandRecorder != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Output collected for standard output; flushStdoutBuffer prints it and starts a new buffer.
	 */
	private OutputFormatter stdoutBuffer = new OutputFormatter();

	public OutputFormatter getStdoutBuffer() {
		return stdoutBuffer;
	}
	
	public void flushStdoutBuffer() {
		// Prints only when something was collected, then replaces the buffer so nothing is printed
		// twice.
		if (this.stdoutBuffer.toString().length() > 0) {
				System.out.print(this.stdoutBuffer);
				this.stdoutBuffer = new OutputFormatter();
		}
	}

	private Map totalSizeMap = null;
	
	public void setTotalSizeMap(Map sizeMap) {
		totalSizeMap = sizeMap;
	}
	
	public Map getTotalSizeMap() {
		// Returns a copy, so callers cannot change the stored map; null until setTotalSizeMap is
		// called.
		if (totalSizeMap != null) {
			return new HashMap(totalSizeMap);
		} else {
			return null;
		}
	}

	/**
	 * Locales to use per profile during the disk space check; the getter exposes the map itself,
	 * which callers fill.
	 */
	private Map<Profile, String> profileLanguageMap = new HashMap<Profile, String>();

	public void clearProfileLanguageMap() {
		profileLanguageMap.clear();
	}
	
	public Map<Profile, String> getProfileLanguageMap() {
		return profileLanguageMap;
	}
	
	
	private void swapProfileLocaleSettings() {
		// Exchanges each profile's locale selector with its map entry, so two calls restore the
		// original state. Example: profile "en" and map "en,fr" become profile "en,fr" and map
		// "en", and the second call swaps them back.
		Map<Profile, String> plm = getProfileLanguageMap();
		// swap profile's locale selector with new locale
		
		Set pSet = new HashSet(plm.keySet());
		// Iterates over a copy of the keys because the loop writes into the map.
		for (Iterator it = pSet.iterator(); it.hasNext();) {
			Profile p = (Profile) it.next();
			if (p == null) {
				continue;
			}
			String inProfile = p.getData("cic.selector.nl");
			// A missing selector is stored as an empty string, so the map always receives a value.
			inProfile = (inProfile == null)?"":inProfile;
			String inMap = plm.get(p);
			plm.put(p, inProfile);
			if (inMap != null) {
				p.setData("cic.selector.nl", inMap);
			}
		}
	}

	
	public IStatus checkDiskSpaceInfo(List selectedJobs, IProgressMonitor monitor) {
		// Skipped entirely when the install itself is skipped.
		if (Agent.getInstance().isSkipInstall()) {
			return Status.OK_STATUS;
		}
		SplitProgressMonitor sm = new SplitProgressMonitor(monitor, new int[] { 1, 1 });

		// The profiles carry the mapped locales only while cache sizes are computed, and are
		// swapped back right after.
		swapProfileLocaleSettings();
		
		List eclipseCacheLocationSizeList = SpaceInfoUtils.getEclipseCacheLocationSizeListMap(selectedJobs, sm.next());

		swapProfileLocaleSettings();
		
		// Without size data for either location, the check passes without validation.
		if (eclipseCacheLocationSizeList == null) {
			return Status.OK_STATUS;
		}

		Map installLocationSizeMap = SpaceInfoUtils.getInstallLocationDriveSizeListMap(selectedJobs, sm.next());
		if (installLocationSizeMap == null) {
			return Status.OK_STATUS;
		}
		Map resultMap = new HashMap();

		// The per-location totals are collected in resultMap and kept through setTotalSizeMap for
		// later display.
		IStatus spaceValidationStatus = SpaceInfoUtils.verifySpaceInfo(eclipseCacheLocationSizeList, installLocationSizeMap, resultMap,
				com.ibm.cic.agent.core.sharedUI.Messages.FeatureSelectionPage_invalidAvailableDiskSpace);
		
		setTotalSizeMap(resultMap);

		return spaceValidationStatus;
	}
}
