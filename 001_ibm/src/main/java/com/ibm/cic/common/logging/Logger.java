package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.Messages;

import java.util.LinkedList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Class for obtaining loggers. The intent is to have each class use their
 * own logger rather than a set of static methods in a separate class.
 * <pre>
 * 	private static final Logger logger = Logger.getLogger(MyClass.class);
 * 	private static final Logger globalLogger = Logger.getGlobalLogger();
 * </pre> Loggers represent name spaces and are typically hierarchical. Each
 * message is deemed to be a message of some severity Level. A message of a
 * certain severity category can be logged to the logger with the corresponding
 * severity category name. 
 * <br>For example:
 * <pre>
 * 		logger.info("any object that needs toString to be called");
 * 		logger.warning("any object that needs toString to be called");
 * </pre> 
 * 
 * There are two ways of retrieving a logger. The first way
 * is to use the static method {@link Logger#getLogger(Class)} or one of its
 * variants; the second is to get the Logger for the indicated name using
 * {@link Logger#getLogger(String)}. The global logger has the name "global".
 * 
 * @see LogEntry
 * @see Level
 */
public class Logger {
	/** the global name used for the default logger */
	private static final String GLOBAL_NAME = "global"; //$NON-NLS-1$

	public static final String NEWLINE = LogUtil.NEWLINE;

	private final String name;

	/**
	 * A lower value logs more, since isLoggable accepts any level at or above minLevel.
	 */
	private int minLevel; // log at this level or higher

	/**
	 * Gets the logger for the indicated name. If one does not exist, it will be
	 * created and initialized to the default Logger settings.
	 * 
	 * @param name
	 *            normally the fully qualified name of a class. For nested
	 *            classes, both the .name_of_parent.name_of_child and the
	 *            $name_of_parent$name_of_child notations will work.
	 * @return a logger for the given name
	 * @see Level
	 */
	public static synchronized Logger getLogger(String name) {
		// LogManager owns creation and reuse of the logger for a name. All static lookups
		// synchronize on the Logger class.
		return LogManager.getLogger(name);
	}

	/**
	 * 
	 * @param clazz
	 *            the full name of the class, or nested class is constructed
	 *            by replacing all '$'s with '.'s. For example com.abc.xyz$Nested
	 *            turns into com.abc.xyz.Nested.
	 * @return a logger for the indicated clazz
	 */
	public static synchronized Logger getLogger(Class clazz) {
		// Replacing '$' with '.' makes a nested class map to the same name as its dotted form, for
		// example com.abc.xyz$Nested to com.abc.xyz.Nested.
		return getLogger(clazz.getName().replace('$', '.'));
	}

	
	/**
	 * 
	 * @param clazz
	 *            the full name of the class, or nested class is constructed
	 *            by replacing all '$'s with '.'s. For example com.abc.xyz$Nested
	 *            turns into com.abc.xyz.Nested.
	 * @param plugin the plugin whose debug options set the level
	 * @return a logger for the indicated clazz
	 */
	public static synchronized Logger getLogger(Class clazz, Plugin plugin) {
		return getLogger(clazz.getName().replace('$', '.'), plugin);
	}

	
	/**
	 * 
	 * @param name
	 *            name of the logger
	 * @param plugin the plugin whose debug options set the level
	 * @return a logger for the indicated name
	 */
	public static synchronized Logger getLogger(String name, Plugin plugin) {
		Logger logger = getLogger(name);
		// The level comes from the plugin's debug options, keyed by this logger's simple name. A
		// result of -1 leaves the level unchanged.
		logger.setLevelFromDebug(plugin);
		return logger;
	}
	
	/**
	 * 
	 * @param debugOption
	 *            the debug option, also used as the name of the logger
	 * @return a logger for the indicated debug option
	 */
	public static synchronized Logger getLoggerUsingDebug(String debugOption) {
		Logger logger = getLogger(debugOption);
		logger.setLevelFromDebug(debugOption);
		return logger;
	}

	/**
	 * 
	 * @param name
	 *            name used to build the debug option
	 * @param plugin the plugin whose debug options set the level
	 * @return a logger for the resulting debug option
	 */
	public static synchronized Logger getLoggerUsingDebug(String name, Plugin plugin) {
		return getLoggerUsingDebug(LogManager.getDebugOption(name, plugin));
	}

	/**
	 * Retrieves the logger for the given class, and turns on debug logging if
	 * the given debug option is set to true.
	 * 
	 * @param clazz
	 *            the class whose name is used for the logger
	 * @param debugOption
	 *            the full name of the debug option that will enable logging
	 * @return the new logger
	 */
	public static synchronized Logger getLogger(Class clazz, String debugOption) {
		// This overload uses the raw class name without replacing '$', so for a nested class it
		// reaches a different logger than getLogger(Class).
		Logger logger = getLogger(clazz.getName());
		// Only the text "true", in any case, enables debug; a missing option gives null, which
		// reads as false.
		if (new Boolean(Platform.getDebugOption(debugOption)).booleanValue())
			logger.setMinLevel(Level.DEBUG);
		return logger;
	}

	/**
	 * Gets the logger of the calling class, as {@link #getLogger(Class)} would for it.
	 * 
	 * @return a logger for the class that calls this method
	 */
	public static synchronized Logger getLogger() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 2)
			return getGlobalLogger();
		return getLogger(stack[1].getClassName().replace('$', '.'));
	}

	/**
	 * Gets the logger for a part of what the parent logger logs, named
	 * "&lt;parent name&gt;.&lt;name&gt;".
	 * 
	 * @return a logger for the indicated name below the parent
	 */
	public static synchronized Logger getLogger(Logger parent, String name) {
		return getLogger(parent.getName() + '.' + name);
	}

	/**
	 * Gets the global logger.
	 * 
	 * @return a logger for the global name
	 */
	public static Logger getGlobalLogger() {
		return getLogger(GLOBAL_NAME);
	}

	/**
	 * Entries passed to start, newest first. The list is created on the first call to start.
	 */
	private LinkedList started = null;
	
	/**
	 * use {@link #getLogger(String)} for this.
	 * 
	 * @param name
	 */
	protected Logger(String name) {
		this.name = name;
		// New loggers start at INFO, so DEBUG messages are dropped until the level is lowered.
		this.minLevel = Level.INFO;
	}
	
	/**
	 * @return name minLevel
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(name)).append(' ').append(Level.getName(this.minLevel)).toString();
	}

	/**
	 * @return the name of this logger
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the simple name of the logger, the portion after the last '.'
	 * 
	 * @return the simple name
	 */
	public String getSimpleName() {
		return LogUtil.getSimpleName(name);
	}

	/**
	 * Sets the min level for which a message will be logged
	 * 
	 * @param level
	 *            the level; -1 leaves the level unchanged
	 */
	public void setMinLevel(int level) {
		// -1 is the "no setting" value returned by debug option lookups.
		if (level == -1)
			return;
		// This field is only ever lowered here, while the given level is still passed on to
		// LogManager as it is.
		if (level < minLevel)
			minLevel = level;
		LogManager.setLevelAll(level, this);
	}

	private LogStackFilter stackFilter = null;
	/**
	 * Sets a callback for a logger to tell whether a stack trace element is a 
	 * logger. This means that the messages inside the logging methods are skipped, and
	 * is used in determining what line of code click on to determine the source
	 * of the logging event.
	 * 
	 * @param stackFilter
	 */
	public void setStackFilter(LogStackFilter stackFilter) {
		this.stackFilter = stackFilter;
	}
	
	private void setLevelFromDebug(Plugin plugin) {
		setMinLevel(LogManager.getLevelFromDebug(this.getSimpleName(), plugin));
	}

	private void setLevelFromDebug(String debugOption) {
		setMinLevel(LogManager.getLevelFromDebug(debugOption));
	}

	/**
	 * Tells whether the logger will log the indicated level. This can be used to
	 * avoid constructing expensive strings that would not be logged.
	 * 
	 * @param level
	 *            one of the Levels
	 * @return <code>true</code> if it will log for the given level
	 */
	public boolean isLoggable(int level) {
		if (level >= minLevel)
			return true;
		return false;
	}

	/**
	 * Facility for logging messages with a general level of severity.
	 * 
	 * @param level
	 *            integer level, typically a level from the Level interface
	 * @param key
	 *            general purpose message string
	 * @return the created LogEntry
	 */
	public LogEntry log(int level, String key) {
		// The log methods do not check the level themselves. The level checks live in statusNotOK,
		// status and myLog0 through myLog3.
		LogEntry entry = new LogEntry(this, level, key, null, null);
		LogManager.logAll(entry);
		return entry;
	}

	/**
	 * Facility for logging messages with a general level of severity.
	 * 
	 * @param level
	 *            integer level, typically a level from the Level interface
	 * @param key
	 *            general purpose message string, or if string formatting is
	 *            needed, then you must supply all values so that the string be
	 *            formatted if needed
	 * @param thrown
	 *            the throwable being logged
	 * @return the created LogEntry
	 */
	public LogEntry log(int level, String key, Throwable thrown) {
		LogEntry entry = new LogEntry(this, level, key, thrown, null);
		LogManager.logAll(entry);
		return entry;
	}

	/**
	 * As {@link #log(int, String, Throwable)}, with the throwable first.
	 */
	public LogEntry log(int level, Throwable thrown, String key) {
		return log(level, key, thrown);
	}

	/**
	 * Facility for logging messages with a general level of severity.
	 * 
	 * @param level
	 *            integer level, typically a level from the Level interface
	 * @param key
	 *            general purpose message string, or if string formatting is
	 *            needed, then you must supply all values so that the string be
	 *            formatted if needed
	 * @param parameters
	 *            the values for the message placeholders
	 * @return the created LogEntry
	 */
	public LogEntry log(int level, String key, Object[] parameters) {
		LogEntry entry = new LogEntry(this, level, key, null, parameters);
		LogManager.logAll(entry);
		return entry;
	}

	/**
	 * As {@link #log(int, String, Object[])}, with the throwable (or null) logged too.
	 */
	public LogEntry log(int level, Throwable thrown, String key, Object[] parameters) {
		LogEntry entry = new LogEntry(this, level, key, thrown, parameters);
		LogManager.logAll(entry);
		return entry;
	}

	/**
	 * Tests whether this logger will issue loggings at debug level
	 * 
	 * @return <code>true</code> if they will be logged
	 */
	public boolean isDebugLoggable() {
		return isLoggable(Level.DEBUG);
	}

	/**
	 * Tests whether this logger will issue loggings at info level
	 * 
	 * @return <code>true</code> if they will be logged
	 */
	public boolean isInfoLoggable() {
		return isLoggable(Level.INFO);
	}

	/**
	 * Tests whether this logger will issue loggings at note level
	 * 
	 * @return <code>true</code> if they will be logged
	 */
	public boolean isNoteLoggable() {
		return isLoggable(Level.NOTE);
	}

	/**
	 * Tests whether this logger will issue loggings at warning level
	 * 
	 * @return <code>true</code> if they will be logged
	 */
	public boolean isWarningLoggable() {
		return isLoggable(Level.WARNING);
	}

	/**
	 * Tests whether this logger will issue loggings at error level
	 * 
	 * @return <code>true</code> if they will be logged
	 */
	public boolean isErrorLoggable() {
		return isLoggable(Level.ERROR);
	}

	/**
	 * Same as {@link #status(IStatus)} except returns without writing
	 * anything if the <code>status.isOK()</code>.
	 * 
	 * @param status
	 *            the possibly multi status
	 * 
	 * @see #status(String, IStatus)
	 */
	public LogEntry statusNotOK(IStatus status) {
		return statusNotOK(null, status);
	}

	/**
	 * Same as {@link #status(String, IStatus)} except returns without writing
	 * anything if the <code>status.isOK()</code>.
	 * 
	 * @param key
	 *            the string key for the <code>LogEntry</code>
	 * @param status
	 *            the possibly multi status
	 */
	public LogEntry statusNotOK(String key, IStatus status) {
		// An OK status logs nothing and returns null.
		if (status.isOK())
			return null; 
		return status(key, status);
	}

	/**
	 * Same as {@link #status(String, IStatus)} excepts the key (message) is
	 * null.
	 * 
	 * @see #status(String, IStatus)
	 */
	public LogEntry status(IStatus status) {
		return status(null, status);
	}

	/**
	 * This field is static, so it is shared by every logger, and it is compared by identity. The
	 * same status instance passed twice in a row to any logger is logged only once, even if the
	 * first call was then dropped by the level check.
	 */
	static private IStatus prevStatus = null;
	
	/**
	 * Logs the status object and its children as a single entry. The key, if
	 * given, is put on the first line and the status is indented below it.
	 * Children are nested with an increasing indent so that the depth of the
	 * children is apparent. The level is taken from the status severity, and
	 * the first exception found in the status tree is attached.
	 * 
	 * @param key
	 *            the string key for the <code>LogEntry</code>
	 * @param status
	 *            the possibly multi status
	 */
	public LogEntry status(String key, IStatus status) {
		// don't log the same status twice in a row
		if (status == prevStatus) {
			return null;
		}
		prevStatus = status;

		int level;
		// matches tests severity bits: ERROR or CANCEL map to ERROR, WARNING maps to WARNING, and
		// everything else maps to INFO.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL))
			level = Level.ERROR;
		else if (status.matches(IStatus.WARNING))
			level = Level.WARNING;
		else if (status.matches(IStatus.INFO))
			level = Level.INFO;
		else if (status.isOK())
			level = Level.INFO;
		else
			level = Level.INFO;
		if (!isLoggable(level))
			return null;

		StringBuffer sb = new StringBuffer();
		// With a key, the key takes the first line and the status is indented one level below it.
		if (key == null)
			LogUtil.appendObject(sb, 0, status);
		else {
			sb.append(key).append(NEWLINE);
			LogUtil.appendObject(sb, 1, status);
		}
		
		// The first exception found anywhere in the status tree is attached to the entry.
		LogEntry result = log(level, sb.toString(),
				LogUtil.getAnyException(status)); 
		return result;
	}


	/**
	 * The object is logged through the "{0}" pattern; a Throwable is also attached as the thrown
	 * exception.
	 */
	public LogEntry debug(Object obj) {
		return myLog1(Level.DEBUG, "{0}", obj); //$NON-NLS-1$
	}

	public LogEntry info(Object obj) {
		return myLog1(Level.INFO, "{0}", obj); //$NON-NLS-1$
	}

	public LogEntry note(Object obj) {
		return myLog1(Level.NOTE, "{0}", obj); //$NON-NLS-1$
	}

	public LogEntry warning(Object obj) {
		return myLog1(Level.WARNING, "{0}", obj); //$NON-NLS-1$
	}

	public LogEntry error(Object obj) {
		return myLog1(Level.ERROR, "{0}", obj); //$NON-NLS-1$
	}

	public LogEntry debug(String key) {
		return myLog0(Level.DEBUG, key, null); 
	}

	public LogEntry info(String key) {
		return myLog0(Level.INFO, key, null);
	}

	public LogEntry note(String key) {
		return myLog0(Level.NOTE, key, null);
	}

	public LogEntry warning(String key) {
		return myLog0(Level.WARNING, key, null);
	}

	public LogEntry error(String key) {
		return myLog0(Level.ERROR, key, null);
	}

	public LogEntry debug(String key, Object[] obj) {
		return myLog0(Level.DEBUG, key, obj);
	}

	public LogEntry info(String key, Object[] obj) {
		return myLog0(Level.INFO, key, obj);

	}

	public LogEntry note(String key, Object[] obj) {
		return myLog0(Level.NOTE, key, obj);
	}

	public LogEntry warning(String key, Object[] obj) {
		return myLog0(Level.WARNING, key, obj);
	}

	public LogEntry error(String key, Object[] obj) {
		return myLog0(Level.ERROR, key, obj);
	}

	/**
	 * Logs a message |Throwable at debug level if the logger has debug enabled.
	 * 
	 * @param key
	 *            the pattern for the message or Throwable
	 * @param param
	 *            parameter for the pattern or Throwable
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry debug(String key, Object param) {
		return myLog1(Level.DEBUG, key, param);
	}

	/**
	 * Logs a message |Throwable at info level if the logger has info enabled.
	 * 
	 * @param key
	 *            the pattern for the message or Throwable
	 * @param param
	 *            parameter for the pattern or Throwable
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry info(String key, Object param) {
		return myLog1(Level.INFO, key, param);
	}

	/**
	 * Logs a message |Throwable at note level if the logger has note enabled.
	 * 
	 * @param key
	 *            the pattern for the message or Throwable
	 * @param param
	 *            parameter for the pattern or Throwable
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry note(String key, Object param) {
		return myLog1(Level.NOTE, key, param);
	}

	/**
	 * Logs a message |Throwable at warning level if the logger has warning enabled.
	 * 
	 * @param key
	 *            the pattern for the message or Throwable
	 * @param param
	 *            parameter for the pattern or Throwable
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry warning(String key, Object param) {
		return myLog1(Level.WARNING, key, param);
	}

	/**
	 * Logs a message |Throwable at error level if the logger has error enabled.
	 * 
	 * @param key
	 *            the pattern for the message or Throwable
	 * @param param
	 *            parameter for the pattern or Throwable
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry error(String key, Object param) {
		return myLog1(Level.ERROR, key, param);
	}

	/**
	 * Logs a message at debug level if the logger has debug enabled. If
	 * parameters are used, they are inserted into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry debug(String key, Object param1, Object param2) {
		return myLog2(Level.DEBUG, key, param1, param2);
	}

	/**
	 * Logs a message at info level if the logger has info enabled. If
	 * parameters are used, they are inserted into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry info(String key, Object param1, Object param2) {
		return myLog2(Level.INFO, key, param1, param2);

	}

	/**
	 * Logs a message at note level if the logger has note enabled. If
	 * parameters are used, they are inserted into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry note(String key, Object param1, Object param2) {
		return myLog2(Level.NOTE, key, param1, param2);
	}

	/**
	 * Logs a message at warning level. If parameters are used, they are
	 * inserted into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry warning(String key, Object param1, Object param2) {
		return myLog2(Level.WARNING, key, param1, param2);
	}

	/**
	 * Logs a message at error level. If parameters are used, they are inserted
	 * into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry error(String key, Object param1, Object param2) {
		return myLog2(Level.ERROR, key, param1, param2);
	}

	/**
	 * Logs a message at debug level. If parameters are used, they are inserted
	 * into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry debug(String key, Object param1, Object param2, Object param3) {
		return myLog3(Level.DEBUG, key, param1, param2, param3);
	}

	/**
	 * Logs a message at info level. If parameters are used, they are inserted
	 * into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry info(String key, Object param1, Object param2, Object param3) {
		return myLog3(Level.INFO, key, param1, param2, param3);

	}

	/**
	 * Logs a message at note level. If parameters are used, they are inserted
	 * into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry note(String key, Object param1, Object param2, Object param3) {
		return myLog3(Level.NOTE, key, param1, param2, param3);
	}

	/**
	 * Logs a message at warning level. If parameters are used, they are
	 * inserted into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry warning(String key, Object param1, Object param2, Object param3) {
		return myLog3(Level.WARNING, key, param1, param2, param3);
	}

	/**
	 * Logs a message at error level. If parameters are used, they are inserted
	 * into the string.
	 * 
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	public LogEntry error(String key, Object param1, Object param2, Object param3) {
		return myLog3(Level.ERROR, key, param1, param2, param3);
	}

	/**
	 * Marks the start of an activity. A call to stop must match each call to
	 * start. When stop is called, then the elapsed time since the call to start
	 * is logged, along with the message of the entry passed in to start.
	 * 
	 * @param entry
	 *            the entry that marks the start of the activity
	 */
	public void start(LogEntry entry) {
		if (started == null)
			started = new LinkedList();
		started.addFirst(entry);
	}

	/**
	 * Marks the end of an activity start denoted by the matching call to the
	 * start method. A log entry is created with the elapsed time since the
	 * call to start and the message of the matching entry. If there is no
	 * matching start, a warning is logged.
	 */
	public void stop() {
		// An unmatched stop logs a warning rather than throwing.
		if (started == null || started.size() == 0) {
			warning(Messages.Logger_Stop_Called_Without_Matching_Start);
			return;
		}
		// Last in, first out, so nested start and stop pairs match like brackets.
		LogEntry entry = (LogEntry) started.removeFirst();
		if (entry != null) {
			// The stop entry reuses the start entry's level and formatted message, and the elapsed
			// time is formatted by toElapsedTime.
			LogEntry stopEntry = new LogEntry(this, entry.getLevel(),
					Messages.Logger_Elapsed_Time_Seconds_For, null, new Object[] {LogUtil.toElapsedTime(System.currentTimeMillis()
							- entry.getTime()), entry.getFormattedMessage()});
			// Records the start entry's number so that the two entries can be related.
			stopEntry.setStartNum(entry.getNum());
			LogManager.logAll(stopEntry);
		}
	}

	public LogEntry debug(String key, Object param1, Object param2, Object param3, Object param4, Object... more) {
		return myLog0(Level.DEBUG, key, params(param1, param2, param3, param4, more));
	}

	public LogEntry info(String key, Object param1, Object param2, Object param3, Object param4, Object... more) {
		return myLog0(Level.INFO, key, params(param1, param2, param3, param4, more));
	}

	public LogEntry note(String key, Object param1, Object param2, Object param3, Object param4, Object... more) {
		return myLog0(Level.NOTE, key, params(param1, param2, param3, param4, more));
	}

	public LogEntry warning(String key, Object param1, Object param2, Object param3, Object param4, Object... more) {
		return myLog0(Level.WARNING, key, params(param1, param2, param3, param4, more));
	}

	public LogEntry error(String key, Object param1, Object param2, Object param3, Object param4, Object... more) {
		return myLog0(Level.ERROR, key, params(param1, param2, param3, param4, more));
	}

	private static Object[] params(Object param1, Object param2, Object param3, Object param4, Object[] more) {
		Object[] result = new Object[4 + more.length];
		result[0] = param1;
		result[1] = param2;
		result[2] = param3;
		result[3] = param4;
		System.arraycopy(more, 0, result, 4, more.length);
		return result;
	}

	/**
	 * Logs the message with the exception at error level.
	 */
	public LogEntry error(Throwable thrown, String key) {
		if (!isErrorLoggable())
			return null;
		return log(Level.ERROR, key, thrown);
	}

	/**
	 * Logs the message, formatted with the parameters, with the exception at error level.
	 */
	public LogEntry error(Throwable thrown, String key, Object[] parameters) {
		if (!isErrorLoggable())
			return null;
		LogEntry entry = new LogEntry(this, Level.ERROR, key, thrown, parameters);
		LogManager.logAll(entry);
		return entry;
	}

	/**
	 * Logs the message at error level as plain text, not as a message with an id.
	 */
	public LogEntry errorNoUid(String key, Object[] params) {
		return myLog0(Level.ERROR, key, params);
	}

	/**
	 * Logs the message at warning level as plain text, not as a message with an id.
	 */
	public LogEntry warningNoUid(String key, Object[] params) {
		return myLog0(Level.WARNING, key, params);
	}

	/**
	 * The value of this logger's attribute, the debug option "&lt;logger name&gt;/&lt;attr&gt;";
	 * null when it is not set.
	 */
	public String getAttr(String attr) {
		return Platform.getDebugOption(getName() + '/' + attr);
	}

	private LogEntry myLog0(int level, String key, Object[] params) {
		if (!isLoggable(level))
			return null;
		return log(level, key, params);
	}

	/**
	 * Creates the LogEntry if the level is set. If the argument is a
	 * Throwable, then it calls {@link #log(int, String, Throwable)}, otherwise
	 * the argument is used as the single message parameter.
	 * 
	 * @param level
	 * @param key
	 * @param param
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	private LogEntry myLog1(int level, String key, Object param) {
		if (!isLoggable(level))
			return null;
		// A Throwable parameter becomes the entry's exception; a {0} in the key shows its text.
		if (param instanceof Throwable && key.indexOf("{0}") < 0) //$NON-NLS-1$
			return log(level, key, (Throwable) param);
		if (param instanceof Throwable) {
			LogEntry entry = new LogEntry(this, level, key, (Throwable) param, new Object[] { param.toString() });
			LogManager.logAll(entry);
			return entry;
		}
		return log(level, key, new Object[] {param});
	}

	/**
	 * Creates the LogEntry if the level is set.
	 * 
	 * @param level
	 * @param key
	 * @param param1
	 * @param param2
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	private LogEntry myLog2(int level, String key, Object param1, Object param2) {
		if (!isLoggable(level))
			return null;
		return log(level, key, new Object[] {param1, param2});
	}

	/**
	 * Creates the LogEntry if the level is set.
	 * 
	 * @param level
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return the LogEntry is returned if the entry is logged otherwise null
	 */
	private LogEntry myLog3(int level, String key, Object param1, Object param2, Object param3) {
		if (!isLoggable(level))
			return null;
		return log(level, key, new Object[] {param1, param2, param3});
	}

	/**
	 * The custom stack filter is consulted first, then the package rules in LogUtil.isLogger.
	 */
	public boolean isLogger(StackTraceElement ste) {
		if (stackFilter != null) {
			if (stackFilter.isLogger(ste))
				return true;
		}
		if (LogUtil.isLogger(ste.getClassName()))
			return true;
		return false;
	}
	
	/**
	 * When logging a message, a stack element must be used to get the method and line were the log call was made. 
	 * If a class calls other logging methods, some of which are in other classes, 
	 * then the stack trace element is to the last call, and not where the log call was made.
	 */
	public interface LogStackFilter {
		/**
		 * Returns true when the frame should be treated as part of the logging code and skipped
		 * when locating the caller.
		 */
		public boolean isLogger(StackTraceElement ste);
	}
}
