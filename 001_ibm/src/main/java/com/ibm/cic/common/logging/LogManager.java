package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.SortedProperties;
import com.ibm.cic.common.core.utils.TempUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;

/**
 * The main entry point into the logging API.
 */
@SuppressWarnings(value={"deprecation","unchecked"})
public class LogManager {

	private LogManager() {
	}

	private static final String DEBUG_OPTION = "/debug/"; //$NON-NLS-1$
	private static final String LOGGING_OPTION = "/logging/"; //$NON-NLS-1$
	private static final String SAMPLE_PROPERTIES = "sample.properties"; //$NON-NLS-1$

	private static Logger log;

	private static Map loggers;
	private static Properties debugProperties = new SortedProperties();

	private static List listeners = new LinkedList();
	
	private static File logDirectory = null;
	private static FileLog fileLog = null;

	// The first call creates the map and sets up logging. initialize itself requests loggers,
	// which re-enter here and find the map already present. Each name maps to one Logger, created
	// on first request.
	static Logger getLogger(String name) {
		if (loggers == null) {
			loggers = new HashMap();
			initialize();
		}

		Logger oldLogger = (Logger) loggers.get(name);
		if (oldLogger != null)
			return oldLogger;

		// Record the logger name so that it appears in the sample debug
		// properties file written at shutdown.
		debugProperties.setProperty(name, Level.getName(Level.DEBUG));

		// The level is applied only after the logger is in the map, so a later reread of the
		// properties also reaches it.
		Logger newLogger = new Logger(name);
		loggers.put(name, newLogger);
		LogProperties.setLevel(newLogger);

		return newLogger;
	}

	/**
	 * Add a listener, causing all messages to be passed to it whose level is >=
	 * the default for that listener.
	 * @param listener
	 */
	public static void addListener(ILogListener listener) {
		addListener(listener, -1);
	}

	/**
	 * Add a listener, causing all messages to be passed to it whose level is >=
	 * level.
	 * @param listener
	 * @param level
	 */
	public static void addListener(ILogListener listener, int level) {
		// The levels from log.properties are applied first, then the current log directory if this
		// is a FileLog.
		ListenerWrapper wrapper = new ListenerWrapper(listener, level);
		listeners.add(wrapper);
		LogProperties.setLevel(wrapper);
		setDirectory(listener);
	}

	/**
	 * Remove a listener.
	 * @param listener
	 */
	public static void removeListener(ILogListener listener) {
		// Only the first wrapper whose listener equals the argument is removed.
		for (ListIterator i = listeners.listIterator(); i.hasNext(); ) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			if (wrapper.getListener().equals(listener)) {
				i.remove();
				return;
			}
		}
	}

	/**
	 * Get a List of listeners which are of a given type.
	 * @param cls
	 * @return list of ILogListeners
	 */
	public static List getListeners(Class cls) {
		ArrayList list = new ArrayList();
		for (ListIterator i = listeners.listIterator(); i.hasNext(); ) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			// Matching is by exact class, so instances of subclasses are not returned.
			if (wrapper.getListener().getClass().equals(cls))
				list.add(wrapper.getListener());
		}
		return list;
	}

	/**
	 * Log an exception in a situation where we cannot access the other log
	 * listeners.
	 * @param exception
	 */
	public static void reportError(Exception exception) {
		System.err.println(NLS.bind(Messages.LogListener_Unexpected_Exception_During_Logging, exception));
		exception.printStackTrace();
	}

	/**
	 * Get the default log file. May be <code>null</code>.
	 * @return the default log file
	 */
	public static File getDefaultLogFile() {
		// Throws NullPointerException if the FileLog could not be created.
		return fileLog.getFile();
	}

	/**
	 * Create a supplementary log file which is associated with the current
	 * run's log files.
	 * <p>
	 * This may be used to log program output, etc.
	 * @param subDirectory
	 * @param fileExtension
	 * @return the log file
	 */
	public static File createSupplementaryLogFile(String subDirectory, String fileExtension) {
		// The file goes in a subdirectory of the current log directory and is named from the
		// current time.
		return LogUtil.createLogFile(new File(logDirectory, subDirectory), System.currentTimeMillis(), fileExtension);
	}

	/*
	 * Initialize the LogManager and set up the logging infrastructure.
	 * 
	 * Called the first time a logger is requested.
	 */
	private static void initialize() {

		//
		// Create and install the listeners
		//

		try {
			ConsoleLog consoleLog = new ConsoleLog();
			addListener(consoleLog, Level.NOTE);
		} catch (Throwable e) {
			System.err.println(NLS.bind(Messages.LogManager_Error_Setting_Up_Logging, e));
		}

		try {
			fileLog = new FileLog();
			addListener(fileLog, Level.INFO);
		} catch (Throwable e) {
			System.err.println(NLS.bind(Messages.LogManager_Error_Setting_Up_Logging, e));
		}

		//
		// Inform anyone reading the log about where the initial log file is
		//

		log = Logger.getLogger(LogManager.class);
		// Without a directory set earlier, logs go to a per-user folder in the temp directory.
		// Setting the directory also reads log.properties.
		if (logDirectory == null) {
			setDirectory(getTempLogDir());
		}
		// If FileLog could not be created, fileLog is null here.
		log.info(Messages.LogManager_Initial_Log_File, fileLog);

		try {
			if (Platform.isRunning())
				Platform.addLogListener(new PlatformLogListener());
		} catch (Throwable e) {
			System.err.println(NLS.bind(Messages.LogManager_Error_Setting_Up_Logging, e));
		}

		//
		// Install a shutdown hook so when the program ends we do the
		// appropriate cleanup.
		//
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			// Closing errors are swallowed because the JVM is exiting.
			public void run() {
				try {
					closeAll();
				} catch (Throwable e) {
					// If we weren't able to close all of the logs, there's
					// probably nothing we can do about it.
				}
			}
		}));

	}

	private static void setDirectory(ILogListener listener) {
		if (logDirectory != null && listener instanceof FileLog) {
			((FileLog) listener).setDirectory(logDirectory);
		}
	}

	// Listeners are closed before the sample properties are written, so the sample lists every
	// logger name requested during the run.
	private static void closeAll() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			wrapper.getListener().close();
		}

		saveDebugProperties();
	}

	// Without a log directory (none set, or one purged during the run) no sample file is written.
	private static void saveDebugProperties() {
		if (logDirectory == null || !logDirectory.isDirectory())
			// No log directory to write the sample file into
			return;
		File file = new File(logDirectory, SAMPLE_PROPERTIES);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			debugProperties.store(out, NLS.bind(Messages.LogManager_Sample_Debug_Properties, LogProperties.LOG_PROPERTIES_FILE));
		} catch (IOException e) {
			reportError(e);
		} finally {
			FileUtil.close(out);
		}
	}

	private static class ListenerWrapper {

		private static final int DEFAULT_LEVEL = Level.INFO;

		private Map loggerLevel = new HashMap();
		private int defaultLevel;
		private int minLevel = DEFAULT_LEVEL;
		private final String name;
		private final ILogListener listener;

		public ListenerWrapper(ILogListener listener, int defaultLevel) {
			this.listener = listener;
			name = listener.getClass().getName();
			// A level of -1 means "no level given" and falls back to INFO.
			this.defaultLevel = defaultLevel == -1 ? DEFAULT_LEVEL : defaultLevel;
			minLevel = computeMinLevel();
		}

		public int getDefaultLevel() {
			return defaultLevel;
		}

		public String toString() {
			return name + ' ' + Level.getName(defaultLevel);
		}

		public ILogListener getListener() {
			return listener;
		}

		public String getName() {
			return name;
		}

		public void setDefaultLevel(int defaultLevel) {
			this.defaultLevel = defaultLevel;
			minLevel = computeMinLevel();
		}

		public void setLevel(int level, Logger logger) {
			loggerLevel.put(logger.getName(), new Integer(level));
			minLevel = computeMinLevel();
		}

		/**
		 * An entry passes only if its level is at least the level for its logger name, or the
		 * default level when that logger has no override.
		 */
		public boolean isLoggable(LogEntry entry) {
			if (entry.getLevel() < minLevel)
				return false;
			// The level will either be the one we found, or the default
			// logger level which is guaranteed to be >= the minLevel
			Integer intLevel = (Integer) loggerLevel.get(entry.getLoggerName());
			int level = intLevel == null ? defaultLevel : intLevel.intValue();
			if (entry.getLevel() >= level)
				return true;
			else
				return false;
		}

		protected void reportError(Throwable e) {
			System.err.println(NLS.bind(Messages.LogListener_Unexpected_Exception_During_Logging, e));
		}

		/**
		 * The minimum is the lowest of the default level and every per-logger override, so
		 * isLoggable can reject most entries with a single comparison before it looks up the map.
		 */
		private int computeMinLevel() {

			//
			// The configuration is stored in two parts: the default level
			// and a map of loggers to overriding levels. The minimum level
			// accepts anything that is acceptable in any of them.
			//
			int result = defaultLevel;
			for (Iterator i = loggerLevel.values().iterator(); i.hasNext(); /**/) {
				Integer level = (Integer) i.next();
				if (level.intValue() < result)
					result = level.intValue();
			}
			return result;

		}
	}

	/**
	 * Reads the log properties file
	 * 
	 * <pre>
	 *                 log.properties
	 * </pre>
	 * 
	 * which has the form of java properties files. Each key is the name of a
	 * logger or listener and its value is a level name. Keys containing
	 * "/debug" are debug options whose value is true or false; a debug option
	 * that is true sets the DEBUG level for the matching name.
	 */
	private static class LogProperties {

		/*
		 * The name of the system property to define which file is a logging
		 * property file.
		 */
		private static final String LOG_PROPERTIES_PROPERTY = "com.ibm.cic.common.logging.config"; //$NON-NLS-1$
		private static final String LOG_PROPERTIES_FILE = "log.properties"; //$NON-NLS-1$

		private static Map props = new TreeMap();
		private static Map defaultProps = new TreeMap();

		private static File propFile = null;
		private static Logger myLog = null;

		public static File getFile() {
			return propFile;
		}

		private static boolean isDebugProperty(String name) {
			if (name.indexOf("/debug") != -1) //$NON-NLS-1$
				return true;
			else
				return false;
		}

		/**
		 * props is rebuilt from defaultProps on each read, so entries removed from the file stop
		 * applying. Debug keys are kept only when true, and level names that don't parse are
		 * logged and skipped.
		 */
		public static void readProperties(File logDir) throws IOException {
			if (myLog == null)
				myLog = Logger.getLogger(LogProperties.class);

			propFile = getLogPropertiesFile(logDir);
			props.clear();
			props.putAll(defaultProps);

			if (propFile != null) {
				myLog.info(Messages.LogManager_Log_Properties_File, propFile);
				Properties properties = new Properties();
				InputStream is = new FileInputStream(propFile);
				try {
					properties.load(is);
				} finally {
					is.close();
				}

				for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
					String name = (String) e.nextElement();
					String value = properties.getProperty(name).trim();
					if (isDebugProperty(name)) {
						Boolean b = Boolean.valueOf(value);
						if (b.equals(Boolean.TRUE))
							props.put(name, b);
					} else {
						String levelName = value;
						int level = Level.getLevel(levelName);
						if (level == -1) {
							myLog.warning(Messages.LogManager_Bad_Level_Name, propFile, levelName);
						} else {
							props.put(name, new Integer(level));
						}
					}
				}

			} else {
				myLog.info(Messages.LogManager_No_Log_Properties_File_Found, logDir);
			}
		}

		/**
		 * A level of -1 removes the default for this name. Returns the previous default, or -1 if
		 * there was none. Properties are re-read at once so the change takes effect.
		 */
		public static int setDefaultLevel(String name, int level) {
			Object result = level == -1 ? defaultProps.remove(name) : defaultProps.put(name, new Integer(level));
			rereadProperties();
			return result == null ? -1 : ((Integer) result).intValue();
		}

		public static void setListenerLevels(List listeners) {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				ListenerWrapper wrapper = (ListenerWrapper) i.next();
				setLevel(wrapper);
			}
		}

		public static void setLoggerLevels(Collection loggers) {
			for (Iterator i = loggers.iterator(); i.hasNext();) {
				Logger logger = (Logger) i.next();
				setLevel(logger);
			}
		}

		/**
		 * Settings are applied in the sorted key order of props, so when several non-debug keys
		 * match, the last one in that order wins. A true debug option whose name equals the
		 * listener's name forces DEBUG.
		 */
		public static void setLevel(ListenerWrapper wrapper) {

			for (Iterator i = props.keySet().iterator(); i.hasNext();) {
				String name = (String) i.next();
				if (isDebugProperty(name)) {
					if (name.equals(wrapper.getName())) {
						// always associate debug mode with DEBUG level
						wrapper.setDefaultLevel(Level.DEBUG);
						continue;
					}
				} else if (matches(name, wrapper)) {
					int level = ((Integer) props.get(name)).intValue();
					wrapper.setDefaultLevel(level);
				}
			}
		}

		/**
		 * Same rules as for listeners, but name matching uses the dotted logger rules and the
		 * result sets the logger's minimum level.
		 */
		public static void setLevel(Logger logger) {
			for (Iterator i = props.keySet().iterator(); i.hasNext();) {
				String name = (String) i.next();
				if (isDebugProperty(name)) {
					if (name.equals(logger.getName())) {
						// always associate debug mode with DEBUG level
						logger.setMinLevel(Level.DEBUG);
						continue;
					}
				} else if (matches(name, logger)) {
					int level = ((Integer) props.get(name)).intValue();
					logger.setMinLevel(level);
				}
			}
		}

		/**
		 * A listener matches by its fully qualified class name or by its simple name.
		 */
		private static boolean matches(String name, ListenerWrapper wrapper) {
			String listenerName = wrapper.getName();
			if (listenerName.equals(name) || LogUtil.getSimpleName(listenerName).equals(name))
				return true;
			else
				return false;
		}

		/**
		 * Matching is by dotted segments, so "a.b" matches "a.b", "a.b.c" and "x.a.b" but not
		 * "a.bc".
		 */
		private static boolean matches(String name, Logger logger) {

			//
			// Three rules apply to matches(name, logger): exact match, if the
			// logger name starts with the name followed by a dot, or if the
			// logger name ends with a dot followed by the name. This last means
			// you can specify a last name and it will match.
			//

			String loggerName = logger.getName();
			if (loggerName.equals(name) || loggerName.startsWith(name + '.') || loggerName.endsWith('.' + name))
				return true;
			else
				return false;
		}

		/**
		 * Lookup order is the file named by the system property, then log.properties in the log
		 * directory, then log.properties in the user's home directory. A file named by the system
		 * property is returned even if it does not exist.
		 */
		private static File getLogPropertiesFile(File logDir) {

			//
			// Uses the file named by the system property if set, otherwise
			// LOG_PROPERTIES_FILE in the log directory, otherwise
			// LOG_PROPERTIES_FILE in the user's home directory.
			//

			String def = System.getProperty(LOG_PROPERTIES_PROPERTY);
			if (def != null) {
				return new File(def);
			} else {
				if (logDir != null) {
					File logFile = new File(logDir, "log.properties"); //$NON-NLS-1$
					if (logFile.exists())
						return logFile;
				}

				String home = System.getProperty("user.home"); //$NON-NLS-1$
				File logFile = new File(home, LOG_PROPERTIES_FILE);
				if (logFile.exists())
					return logFile;
				else
					return null;
			}
		}

	}

	/**
	 * Re-read the log properties file, and use it to set up the various listener levels.
	 */
	private static void rereadProperties() {
		// If the file cannot be read, the error is logged and the current levels stay unchanged.
		try {
			LogProperties.readProperties(logDirectory);
		} catch (IOException e) {
			log.error(Messages.LogManager_Error_Reading_Log_Properties, LogProperties.getFile(), e);
			return;
		}
		LogProperties.setListenerLevels(listeners);
		LogProperties.setLoggerLevels(loggers.values());
	}

	public static Integer getListenerDefaultLevel(String name) {
		// Get the default trace level from a listener.
		for (ListIterator i = listeners.listIterator(); i.hasNext(); /**/) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			if (wrapper.getListener().getClass().getName().equals(name))
				return new Integer(wrapper.getDefaultLevel());
		}
		return null;
	}

	// Only clears the stored directory and each FileLog's directory; the levels are not re-read.
	/**
	 * Told when the log directory changes.
	 */
	public interface ILogDirChangeListener {
		/**
		 * @param newDir the new directory, or null when it is reset to the default
		 */
		void logDirChanged(File newDir);
	}

	private static List logDirChangeListeners = new LinkedList();

	public static void addLogDirChangeListener(ILogDirChangeListener listener) {
		synchronized (logDirChangeListeners) {
			logDirChangeListeners.add(listener);
		}
	}

	private static void fireLogDirChanged(File newDir) {
		List copy;
		synchronized (logDirChangeListeners) {
			copy = new ArrayList(logDirChangeListeners);
		}
		for (Iterator i = copy.iterator(); i.hasNext();)
			((ILogDirChangeListener) i.next()).logDirChanged(newDir);
	}

	public static void resetDirectory() {
		logDirectory = null;
		for (Iterator i = listeners.iterator(); i.hasNext(); /**/) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			ILogListener listener = wrapper.getListener();
			if (listener instanceof FileLog)
				((FileLog) listener).resetDirectory();
		}
		fireLogDirChanged(null);
	}

	/**
	 * The directory the log files are written to; null before logging is set up.
	 */
	public static File getDirectory() {
		return logDirectory;
	}

	public static void setDirectory(String dirName) {
		setDirectory(new File(dirName));
	}

	// dir must not be null. The directory is created if missing, then every FileLog is moved into
	// it and the properties are re-read from there.
	public static void setDirectory(File dir) {
		logDirectory = dir;
		dir.mkdirs();

		for (Iterator i = listeners.iterator(); i.hasNext(); /**/) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			setDirectory(wrapper.getListener());
		}

		rereadProperties();
		fireLogDirChanged(dir);
	}

	// The folder is "ciclogs", or "ciclogs_<user>" when the user name is known. If the temp
	// directory lookup fails, java.io.tmpdir is used.
	private static File getTempLogDir() {
		try {
			String user = System.getProperty("user.name"); //$NON-NLS-1$
			String prefix = "ciclogs"; //$NON-NLS-1$
			if (user != null && user.length() > 0)
				prefix += "_" + user; //$NON-NLS-1$
			File tempDir = TempUtil.getJavaTempDir();
			return new File(tempDir, prefix);
		} catch (CoreException e) {
			return new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		}
	}

	// Each listener filters independently using its own levels.
	static void logAll(LogEntry entry) {
		for (Iterator i = listeners.iterator(); i.hasNext(); /**/) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			if (wrapper.isLoggable(entry))
				wrapper.getListener().logEntry(entry);
		}
	}

	// Sets this logger's override in every listener, which may lower that listener's minimum
	// level.
	static void setLevelAll(int level, Logger logger) {
		for (Iterator i = listeners.iterator(); i.hasNext(); /**/) {
			ListenerWrapper wrapper = (ListenerWrapper) i.next();
			wrapper.setLevel(level, logger);
		}
	}

	public static int setDefaultLevel(String name, int level) {
		return LogProperties.setDefaultLevel(name, level);
	}

	static String getDebugOption(String name, Plugin plugin) {
		String pluginId = plugin.getBundle().getSymbolicName();
		return pluginId + DEBUG_OPTION + name;
	}

	static int getLevelFromDebug(String name, Plugin plugin) {
		if (plugin.getBundle() == null)
			return -1; // not running as a bundle: no debug options
		return getLevelFromDebug(getDebugOption(name, plugin));
	}

	// Returns DEBUG when the debug option is "true", otherwise the level named by the matching
	// logging option, otherwise -1. Both option names are always recorded in the sample properties
	// file, even when they are off.
	static int getLevelFromDebug(String debugOption) {
		String loggingOption = getLoggingOption(debugOption);
		/* Add all of our options to the sample file */
		debugProperties.setProperty(debugOption, Boolean.TRUE.toString());
		if (loggingOption != null)
			debugProperties.setProperty(loggingOption, Level.getName(Level.DEBUG));

		if (new Boolean(Platform.getDebugOption(debugOption)).booleanValue())
			return Level.DEBUG;
		else if (loggingOption != null)
			return Level.getLevel(Platform.getDebugOption(loggingOption));
		else
			return -1; // not on
	}

	// Rewrites the first "/debug/" into "/logging/", so "a.b/debug/trace" becomes
	// "a.b/logging/trace"; returns null when the option has no "/debug/" segment.
	private static String getLoggingOption(String debugOption) {
		int i = debugOption.indexOf(DEBUG_OPTION);
		return i < 0 ? null : debugOption.substring(0, i) + LOGGING_OPTION + debugOption.substring(i + DEBUG_OPTION.length());
	}

	static boolean showCaller() {
		return true;
	}

	// Forwards Eclipse platform log statuses into this logging system.
	private static class PlatformLogListener implements org.eclipse.core.runtime.ILogListener {
		public void logging(IStatus status, String plugin) {
			log.status(null, status);
		}
	}

}
