package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

/**
 * Various system properties used to influence behavior.
 *
 */
public class UserOptions {
	private static final Logger log = Logger.getLogger(UserOptions.class, ComIbmCicCommonCorePlugin.getDefault());

	// Uri to represent mount points
	public static final String CIC_REPO_SIMULATED_MOUNT_PATH = "cic.repo.mountpath"; //$NON-NLS-1$

	// Class path, part of id, for which to enable detailed validation
	public static final String CIC_MODEL_VALIDATION_FILTER = "cic.model.validation.filter"; //$NON-NLS-1$

	// Ignore unexpected digest algos. Do not become fatal if download has an unexpected digest
	public static final String CIC_REPO_IGNORE_UNEXPECTED_DIGEST = "cic.repo.download.ignoreUnexpectedDigest"; //$NON-NLS-1$

	// ignore optional artifact toc file
	public static final String CIC_REPO_IGNORE_ARTIFACT_TOC = "cic.repo.atoc.ignore"; //$NON-NLS-1$

	// do not write optional artifact toc file
	public static final String CIC_REPO_DONT_WRITE_ARTIFACT_TOC = "cic.repo.atoc.dontWrite"; //$NON-NLS-1$

	// compatibility switch when artifact table of content was introduced.
	// Besides writting toc, also write atoc.props.
    public static final String CIC_REPO_ATOC_COMPATIBILITY = "cic.repo.atoc.compatibility"; //$NON-NLS-1$

    //Ignore optional volume-info for backwards compatibility
    public static final String CIC_REPO_VOLUME_SUPPORT_INITIAL_VERSION = "cic.repo.volume.supportInitialVersion"; //$NON-NLS-1$

    // any files for which there is a download in progress, always use temp file
	public static final String CIC_DOWNLOAD_ALWAYS_TEMP_FOR_DIP = "cic.download.alwaysTempForDownloadInProgress"; //$NON-NLS-1$

	// flush and sync every time repo is closed
	public static final String CIC_DOWNLOAD_SYNC_ON_CLOSE = "cic.download.syncOnClose"; //$NON-NLS-1$

	// force export to add digests
	public static final String CIC_EXPORT_FORCE_ADD_DIGESTS = "cic.export.forceAddDigests"; //$NON-NLS-1$

	// if export manages download file stats, then if a downloaded file is larger than
	// originally computed, update intermediate collection (xml) file and also
	// upate the download size.
	public static final String CIC_EXPORT_UPDATE_DOWNLOAD_SIZE = "cic.export.updateDownloadSize"; //$NON-NLS-1$

    // Whether to unload bundles on exit only.
	public static final String CIC_AGENT_UNLOAD_BUNDLES_ON_EXIT_ONLY = "cic.unload.bundles.on.exit.only"; //$NON-NLS-1$

	// number of threads used to add artifact files concurrently; the property name
	// depends on whether the java runtime reports a single available processor
	public static final String CIC_REPO_ADD_THREADS;
	static {
		// The property name, not its value, depends on the CPU count, so the single-CPU and
		// multi-CPU settings are read from different keys.
		boolean single = Runtime.getRuntime().availableProcessors() == 1;
		CIC_REPO_ADD_THREADS = single? "cic.repo.singleCPU.addThreads": "cic.repo.multiCPU.addThreads"; //$NON-NLS-1$ //$NON-NLS-2$
	}
    // override default console log level.
	public static final String CIC_AGENT_DEFAULT_CONSOLE_LOG_LEVEL = "cic.agent.defaultConsoleLogLevel"; //$NON-NLS-1$
    // add extra trackex info
	public static final String CIC_AGENT_USE_EXTRA_TRACKEX = "cic.agent.useExtraTrackex"; //$NON-NLS-1$
    // control whether or not to use new suspend/resume code
	public static final String CIC_DOWNLOAD_NEW_SUSPEND_RESUME = "cic.download.newSuspendResume"; //$NON-NLS-1$
	// enable rollback/recover
	public static final String CIC_AGENT_ENABLE_ROLLBACK ="cic.agent.enableRollback";	//$NON-NLS-1$

	// *** values queried when user options are initialized ***
	private static String simulatedMountPath;
	private static String modelValidationFilter;
	private static boolean ignoreUnexpectedDigest;
	private static boolean ignoreAtoc;
	private static boolean dontWriteAtoc;
	private static boolean repoVolumeSupportInitialVersion;
	private static boolean atocCompatibility;
	private static boolean downloadAlwaysTempForDip;
	private static boolean downloadSyncOnClose;
	private static boolean exportForceAddDigests;
	private static boolean exportUpdateDownloadSize;
	private static boolean unloadBundlesOnExitOnly;
	private static int repoAddThreads;
	private static String agentDefaultConsoleLogLevel;
	private static boolean useExtraTrackex;
	private static boolean downloadNewSuspendResume;
	private static boolean enableRollback;

	private static String EMPTY_STRING = ""; //$NON-NLS-1$


	static {
		// This block comes after the field declarations so that initialize() runs once every
		// property name constant is set.
		initialize();
		// The logging flag is reset here, so the first call to getDownloadSyncOnClose still logs
		// even after set() has reinitialized the options.
		loggeddownloadSyncOnClose = false;
	}

	/**
	 * Reads every option again from system properties; set() calls this so changes made at run
	 * time take effect.
	 */
	public static void initialize() {
		simulatedMountPath = System.getProperty(CIC_REPO_SIMULATED_MOUNT_PATH);
		modelValidationFilter = System.getProperty(CIC_MODEL_VALIDATION_FILTER, EMPTY_STRING);
		// When the property is not set, the default is the name of Level.MAX.
		agentDefaultConsoleLogLevel = System.getProperty(CIC_AGENT_DEFAULT_CONSOLE_LOG_LEVEL, Level.getName(Level.MAX));
		ignoreUnexpectedDigest = getBoolean(CIC_REPO_IGNORE_UNEXPECTED_DIGEST);
		ignoreAtoc = getBoolean(CIC_REPO_IGNORE_ARTIFACT_TOC);
		dontWriteAtoc = getBoolean(CIC_REPO_DONT_WRITE_ARTIFACT_TOC);
		repoVolumeSupportInitialVersion = getBoolean(CIC_REPO_VOLUME_SUPPORT_INITIAL_VERSION);
		atocCompatibility = getBoolean(CIC_REPO_ATOC_COMPATIBILITY);
		downloadAlwaysTempForDip = getBoolean(CIC_DOWNLOAD_ALWAYS_TEMP_FOR_DIP);
		// Sync on close, updating the download size, extra trackex and the new suspend/resume code
		// are on unless turned off; the other flags are off by default.
		downloadSyncOnClose = getBoolean(CIC_DOWNLOAD_SYNC_ON_CLOSE, true);
		exportForceAddDigests = getBoolean(CIC_EXPORT_FORCE_ADD_DIGESTS);
		exportUpdateDownloadSize = getBoolean(CIC_EXPORT_UPDATE_DOWNLOAD_SIZE, true);
		unloadBundlesOnExitOnly = getBoolean(CIC_AGENT_UNLOAD_BUNDLES_ON_EXIT_ONLY);
		repoAddThreads = getInt(CIC_REPO_ADD_THREADS, 0);
		useExtraTrackex = getBoolean(CIC_AGENT_USE_EXTRA_TRACKEX, true);
		downloadNewSuspendResume = getBoolean(CIC_DOWNLOAD_NEW_SUSPEND_RESUME, true);
		enableRollback=getBoolean(CIC_AGENT_ENABLE_ROLLBACK, false);
	}

	public static String set(String name, String value) {
		String oldValue = System.getProperty(name);
		// System.setProperty does not accept a null value, so null is stored as an empty string;
		// for boolean options that reads as false, not as the default.
		System.setProperty(name, value == null? EMPTY_STRING: value);
		initialize();
		return oldValue;
	}

	public static String getSimulatedMountPath() {
	    return simulatedMountPath;
	}

	public static String getModelValidationFilter()
	{
		return modelValidationFilter;
	}

	/**
	 * Corresponds to the property called CIC_REPO_IGNORE_UNEXPECTED_DIGEST
	 * @return boolean true if unexpected digests should be ignored
	 */
	public static boolean getIgnoreUnexpectedDigest()
	{
		return ignoreUnexpectedDigest;
	}

	/**
	 * Correpsonds to the property called CIC_REPO_IGNORE_ARTIFACT_TOC
	 * @return boolean true if should ignorea artifact toc file
	 */
	public static boolean getIgnoreAtoc()
	{
		return ignoreAtoc;
	}

	/**
	 * Corresponds to the property called 'CIC_REPO_VOLUME_SUPPORT_INITIAL_VERSION'
	 * @return boolean - true if should ignore optional volume-info for backwards compatibility
	 */
    public static boolean getRepoVolumeSupportInitialVersion()
    {
        return repoVolumeSupportInitialVersion;
    }
	/**
	 * Correpsonds to the property called CIC_REPO_DONT_WRITE_ARTIFACT_TOC
	 * @return boolean true if should not write the artifact toc file
	 */
	public static boolean getDontWriteAtoc()
	{
		return dontWriteAtoc;
	}

	/**
	 * Correpsonds to the property called CIC_REPO_ATOC_COMPATIBILITY
	 * @return boolean true if we are told to maintain backwards read compatiblity
	 * for artifact table of content.  We will also write the older atoc.propos file for compatibility.
	 */
	public static boolean maintainAtocCompatibility()
	{
		return atocCompatibility;
	}
	/**
	 * Correspondes to property called CIC_DOWNLOAD_ALWAYS_TEMP_FOR_DIP
	 *
	 * @return boolean true if client telss us to always use a temp file
	 * if the from repo has a download in progress.
	 */
	public static boolean getDownloadAlwaysUseTempForDip()
	{
		return downloadAlwaysTempForDip;
	}

	/**
 	 * Corresponds to property CIC_EXPORT_FORCE_ADD_DIGESTS
 	 * @return force adding digests to to the repo structure
	 */
	public static boolean getExportForceAddDigests()
	{
		return exportForceAddDigests;
	}

	/**
 	 * Corresponds to property {@link #CIC_EXPORT_UPDATE_DOWNLOAD_SIZE}
 	 * @return whether export updates the downlaod size when computing repo download stattistics. If false, it will still compute digests, but will not udpate the downlaod stat.
	 */
	public static boolean getExportUpdateDownloadSize()
	{
		return exportUpdateDownloadSize;
	}

    /**
     * States whether or not to unload bundles on exit only.
     *
     * @return true if bundles should be unloaded on exit only
     */
    public static boolean shouldUnloadBundlesOnExitOnly() {
        return unloadBundlesOnExitOnly;
    }

    /**
     * Determines if adding artifact files should be done concurrently using multiple threads.
     * @return boolean
     */
    public static boolean isAddThreads() {
    	// Any positive count turns on concurrent adding; zero, a negative value or an unparsable
    	// value turns it off.
    	if (getAddThreads() > 0) {
    		return true;
    	}
		return false;
    }

    /**
     * Gets the value for the number of threads to be used when adding artifact files concurrently.
     * @return int Zero indicates add concurrently should not be used.
     */
    public static int getAddThreads() {
		return repoAddThreads;
    }

    /**
     * The default console log-level.
     * @return the default console log-level.
     */
    public static String getAgentDefaultConsoleLogLevel() {
    	return agentDefaultConsoleLogLevel;
    }

    /**
     * Whether to add extra trackex info.
     * @return boolean.
     */
    public static boolean useExtraTrackEx() {
    	return useExtraTrackex;
    }

    private static boolean loggeddownloadSyncOnClose;
    /**
     * Returns to caller whether to sync/flush repository on close (for download).
     */
    public static boolean getDownloadSyncOnClose() {
		// Logs the value only on the first call; this flag is not synchronized.
		if (!loggeddownloadSyncOnClose)
		{
			log.debug("{0}={1}", CIC_DOWNLOAD_SYNC_ON_CLOSE, Boolean.toString(downloadSyncOnClose)); //$NON-NLS-1$
			loggeddownloadSyncOnClose = true;
		}
    	return downloadSyncOnClose;
    }

    /**
     * Returns to caller whether to use new suspend/resume code
     */
    public static boolean getDownloadNewSuspendResume() {
    	return downloadNewSuspendResume;
    }

    /**
     * Returns to caller whether to use rollback Functionality
     */
    public static boolean isRollbackEnabled()
    {
      return enableRollback;
    }


	/**
	 * The options created so far, in creation order.
	 */
	private static final java.util.List options = new java.util.ArrayList();

	/**
	 * An option read from a system property each time it is asked for; not set means its
	 * default.
	 */
	public static class BooleanOption {
		private final String key;
		private final boolean defaultValue;

		public BooleanOption(String key) {
			this(key, false);
		}

		public BooleanOption(String key, boolean defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
			synchronized (options) {
				options.add(this);
			}
		}

		public boolean isSet() {
			return getBoolean(key, defaultValue);
		}

		public String toString() {
			return key + '=' + isSet();
		}
	}

	/**
	 * A string option read from a system property each time it is asked for.
	 */
	public static class StringOption {
		private final String key;
		private final String defaultValue;

		public StringOption(String key) {
			this(key, null);
		}

		public StringOption(String key, String defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
			synchronized (options) {
				options.add(this);
			}
		}

		public String value() {
			return System.getProperty(key, defaultValue);
		}

		public String toString() {
			return key + '=' + value();
		}
	}

	/**
	 * Logs every option whose system property is set (at info level when info is true, else
	 * at debug level).
	 */
	public static void logNonDefaultUserOptions(boolean info) {
		synchronized (options) {
			for (java.util.Iterator it = options.iterator(); it.hasNext();) {
				Object option = it.next();
				String key = option instanceof BooleanOption ? ((BooleanOption) option).key : ((StringOption) option).key;
				if (System.getProperty(key) == null)
					continue;
				if (info)
					log.info(option.toString());
				else
					log.debug(option.toString());
			}
		}
	}

	// *** internals
	private static int getInt(String property, int defaultValue) {
		String value= System.getProperty(property);
		if (value == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(value);
		}
		catch(NumberFormatException e) {
			// specified value must not have been an integer
			return defaultValue;
		}
	}

	private static boolean getBoolean(String property) {
		return getBoolean(property, false);
	}

	private static boolean getBoolean(String property, boolean defaultValue) {
		String value = System.getProperty(property);
		if (value == null)
			return defaultValue;
		// Only "true", in any case, is true; any other value that is set, including an empty one,
		// gives false instead of the default.
		return Boolean.TRUE.equals(Boolean.valueOf(value));
	}
}
