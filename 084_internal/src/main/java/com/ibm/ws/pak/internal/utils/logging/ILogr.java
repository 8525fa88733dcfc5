/*
 * Routes every message to a single static logger that a subclass installs with setLogger. The
 * public static methods build a title and text, then call that logger's abstract log overloads
 * with level DEBUG or WARN. methodEntry, methodExit and methodReturn format their text with
 * PakCoreMessages.bind and go through debug, so they are dropped along with everything else until
 * a logger is set. The log file path and the size limit are kept as static state for subclasses.
 */
package com.ibm.ws.pak.internal.utils.logging;

import com.ibm.ws.pak.internal.PakCoreMessages;

/**
 * Static front of the engine's logging. Messages go to the logger set with setLogger; before one
 * is set they are dropped.
 */
public abstract class ILogr {

	protected static final int DEBUG = 0;
	protected static final int WARN = 1;

	protected abstract void log(String msg, final int LEVEL);

	protected abstract void log(String prefx, String msg, final int LEVEL);

	protected abstract void log(String prefx, String msg, Exception e, final int LEVEL);

	public static void debug(String msg) {
		if (m_logger != null) {
			// The prefix is joined to the title, not to the message, so the title passed on is " "
			// followed by the debug title.
			m_logger.log(getPrefix() + PakCoreMessages.PAK_CORE_LOG_DEBUG_TITLE, msg, DEBUG);
		}
	}

	public static void warn(String sClassName, String sMethodName, String msg, Exception e) {
		if (m_logger != null) {
			// The class and method are joined as "Class.method: msg", and the exception goes to
			// the overload that takes one.
			m_logger.log(getPrefix() + PakCoreMessages.PAK_CORE_LOG_WARN_TITLE, sClassName + "." + sMethodName + ": " + msg, e, WARN);
		}
	}

	public static void methodEntry(String sClassName, String sMethodName) {
		debug(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGENTRY_ENTRY, sClassName, sMethodName));
	}

	public static void methodExit(String sClassName, String sMethodName) {
		debug(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGEXIT_EXIT, sClassName, sMethodName));
	}

	public static void methodReturn(String sClassName, String sMethodName, Object objectReturned) {
		debug(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGENTRY_RETURN,
				new Object[] { sClassName, sMethodName, String.valueOf(objectReturned) }));
	}

	protected static void setLogger(ILogr logger) {
		m_logger = logger;
	}

	protected static boolean isLoggerInitialized() {
		return m_logger != null;
	}

	protected static String getLogFileFullPath() {
		return m_sLogFileFullPath;
	}

	protected static void setLogFileFullPath(String sLogFileFullPath) {
		m_sLogFileFullPath = sLogFileFullPath;
	}

	/**
	 * Size in megabytes at which an existing log is set aside when the logger starts.
	 */
	protected static long getLogMaxSize() {
		return N_LOG_MAX_SIZE_MB;
	}

	protected static boolean isLogEnabled() {
		// Fixed at true: nothing in this class turns logging off.
		return true;
	}

	protected static String getPrefix() {
		return " ";
	}

	private static ILogr m_logger = null;
	private static String m_sLogFileFullPath = null;
	private static final long N_LOG_MAX_SIZE_MB = 10;
}
