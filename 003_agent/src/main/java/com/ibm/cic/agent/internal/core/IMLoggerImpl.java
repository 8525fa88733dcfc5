/*
 * Adapts the agent's internal Logger to the public ILogger interface that extensions call. Each
 * constructor resolves one Logger through a Logger factory method, and each logging method
 * forwards to it and wraps the returned LogEntry in an inner Entry view, passing null through as
 * null. Listeners and stack filters supplied by callers are adapted to the internal logging types
 * in the same way. start accepts both this adapter's own Entry objects and other ILogEntry
 * implementations, which it first copies into a LogEntry.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.api.ILogEntry;
import com.ibm.cic.agent.core.api.ILogListener;
import com.ibm.cic.agent.core.api.ILogStackFilter;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.common.logging.LogEntry;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;

/**
 * The public logger (ILogger) of extensions: each call goes to the agent's own logger of the same
 * name, so entries reach the same log files and listeners.
 */
public class IMLoggerImpl implements ILogger {

	/**
	 * The single delegate that every public method forwards to; Entry.getLogger returns it as
	 * well.
	 */
	private final Logger logger;

	public IMLoggerImpl(String name) {
		// The public constructors all chain to the private one, so the delegate is fixed once and
		// is not checked for null afterwards.
		this(Logger.getLogger(name));
	}

	public IMLoggerImpl(@SuppressWarnings("rawtypes") Class clazz) {
		this(Logger.getLogger(clazz));
	}

	/** The global logger. */
	public IMLoggerImpl() {
		this(Logger.getGlobalLogger());
	}

	public IMLoggerImpl(@SuppressWarnings("rawtypes") Class clazz, Plugin plugin) {
		// The plugin form picks a logger tied to the plugin; the name and class forms differ only
		// in how the logger is looked up.
		this(Logger.getLogger(clazz, plugin));
	}

	public IMLoggerImpl(String name, Plugin plugin) {
		this(Logger.getLogger(name, plugin));
	}

	/**
	 * @param debugOption the debug option that sets the level of the logger
	 */
	public IMLoggerImpl(@SuppressWarnings("rawtypes") Class clazz, String debugOption) {
		this(Logger.getLogger(clazz, debugOption));
	}

	/**
	 * @param usingDebug the name is also the debug option that sets the level
	 */
	public IMLoggerImpl(String name, boolean usingDebug) {
		// With usingDebug false this behaves exactly like the name-only constructor.
		this(usingDebug ? Logger.getLoggerUsingDebug(name) : Logger.getLogger(name));
	}

	private IMLoggerImpl(Logger logger) {
		this.logger = logger;
	}

	/** The public view of an entry of the agent's log. */
	private class Entry implements ILogEntry {
		/**
		 * The wrapped internal entry; start takes it back directly instead of copying its fields.
		 */
		private final LogEntry entry;
		/**
		 * Stored only in this view and not in the LogEntry, and every wrap call builds a fresh
		 * Entry, so a new view of the same LogEntry starts with a null href.
		 */
		private String href;

		Entry(LogEntry entry) {
			this.entry = entry;
		}

		public Logger getLogger() {
			// Returns the outer adapter's delegate instead of asking the LogEntry for its logger.
			return logger;
		}

		public int getNum() {
			// The remaining getters pass straight through to the LogEntry, so the view shows
			// whatever the entry holds when each getter is called.
			return entry.getNum();
		}

		public int getStartNum() {
			return entry.getStartNum();
		}

		public String getMessage() {
			return entry.getMessage();
		}

		public long getTime() {
			return entry.getTime();
		}

		public String getThreadName() {
			return entry.getThreadName();
		}

		public String getCallingClass() {
			return entry.getCallingClass();
		}

		public String getCallingMethod() {
			return entry.getCallingMethod();
		}

		public Throwable getException() {
			return entry.getException();
		}

		public Object[] getArgs() {
			return entry.getArgs();
		}

		public void setHref(String relativePath) {
			this.href = relativePath;
		}

		public String getHref() {
			return href;
		}

		public String getLoggerName() {
			return entry.getLoggerName();
		}

		public int getLevel() {
			return entry.getLevel();
		}

		public String getFormattedMessage() {
			return entry.getFormattedMessage();
		}
	}

	private ILogEntry wrap(LogEntry entry) {
		// Keeps null as null so callers can test the result of any log call; a non-null entry gets
		// a new Entry view on every call.
		return entry == null ? null : new Entry(entry);
	}

	public String getName() {
		return logger.getName();
	}

	public String getSimpleName() {
		return logger.getSimpleName();
	}

	public void setMinLevel(int minLevel) {
		logger.setMinLevel(minLevel);
	}

	/**
	 * Passes the entries of this logger at or above the level to the listener.
	 */
	public void setLevel(int level, final ILogListener listener) {
		// The name is captured once, because the listener is registered with LogManager at the
		// given level rather than with this logger and must filter entries by logger name itself.
		final String name = getName();
		// Each call registers one more listener, so calling setLevel twice with the same listener
		// delivers each matching entry to it twice.
		LogManager.addListener(new com.ibm.cic.common.logging.ILogListener() {
			public void logEntry(LogEntry entry) {
				// Null-tolerant comparison: a null name matches only entries whose logger name is
				// also null.
				if (name == null ? entry.getLoggerName() == null : name.equals(entry.getLoggerName()))
					listener.logEntry(wrap(entry));
			}

			public void close() {
				// Closing is forwarded as is, so the caller's listener is closed whenever
				// LogManager closes this adapter listener.
				listener.close();
			}
		}, level);
	}

	public void setStackFilter(final ILogStackFilter filter) {
		// A null filter is passed on as null; otherwise an anonymous adapter forwards each stack
		// frame to the caller's filter.
		logger.setStackFilter(filter == null ? null : new Logger.LogStackFilter() {
			public boolean isLogger(StackTraceElement ste) {
				return filter.isLogger(ste);
			}
		});
	}

	public boolean isLoggable(int level) {
		return logger.isLoggable(level);
	}

	public ILogEntry log(int level, String msg) {
		return wrap(logger.log(level, msg));
	}

	public ILogEntry log(int level, String msg, Throwable ex) {
		return wrap(logger.log(level, msg, ex));
	}

	public ILogEntry log(int level, String msg, Object[] args) {
		return wrap(logger.log(level, msg, args));
	}

	public ILogEntry log(int level, String msg, Object[] args, String href) {
		// Logs through the three-argument form first and sets the href only when an entry came
		// back.
		ILogEntry entry = log(level, msg, args);
		if (entry != null)
			entry.setHref(href);
		return entry;
	}

	public ILogEntry log(int level, String msg, Object[] args, URL url) {
		// A URL is reduced to its external form string before the href overload runs; a null URL
		// gives a null href.
		return log(level, msg, args, url == null ? null : url.toExternalForm());
	}

	public boolean isDebugLoggable() {
		return logger.isDebugLoggable();
	}

	public boolean isInfoLoggable() {
		return logger.isInfoLoggable();
	}

	public boolean isNoteLoggable() {
		return logger.isNoteLoggable();
	}

	public boolean isWarningLoggable() {
		return logger.isWarningLoggable();
	}

	public boolean isErrorLoggable() {
		return logger.isErrorLoggable();
	}

	public ILogEntry statusNotOK(IStatus status) {
		return wrap(logger.statusNotOK(status));
	}

	public ILogEntry statusNotOK(String message, IStatus status) {
		return wrap(logger.statusNotOK(message, status));
	}

	public ILogEntry status(IStatus status) {
		return wrap(logger.status(status));
	}

	public ILogEntry status(String message, IStatus status) {
		return wrap(logger.status(message, status));
	}

	public ILogEntry debug(Object msg) {
		return wrap(logger.debug(msg));
	}

	public ILogEntry info(Object msg) {
		return wrap(logger.info(msg));
	}

	public ILogEntry note(Object msg) {
		return wrap(logger.note(msg));
	}

	public ILogEntry warning(Object msg) {
		return wrap(logger.warning(msg));
	}

	public ILogEntry error(Object msg) {
		return wrap(logger.error(msg));
	}

	public ILogEntry debug(Throwable t) {
		// The cast makes the call resolve to the Logger overload that takes Object; the same cast
		// is used in all five Throwable forms.
		return wrap(logger.debug((Object) t));
	}

	public ILogEntry info(Throwable t) {
		return wrap(logger.info((Object) t));
	}

	public ILogEntry note(Throwable t) {
		return wrap(logger.note((Object) t));
	}

	public ILogEntry warning(Throwable t) {
		return wrap(logger.warning((Object) t));
	}

	public ILogEntry error(Throwable t) {
		return wrap(logger.error((Object) t));
	}

	public ILogEntry debug(String msg) {
		return wrap(logger.debug(msg));
	}

	public ILogEntry info(String msg) {
		return wrap(logger.info(msg));
	}

	public ILogEntry note(String msg) {
		return wrap(logger.note(msg));
	}

	public ILogEntry warning(String msg) {
		return wrap(logger.warning(msg));
	}

	public ILogEntry error(String msg) {
		return wrap(logger.error(msg));
	}

	public ILogEntry debug(String msg, Object[] args) {
		return wrap(logger.debug(msg, args));
	}

	public ILogEntry info(String msg, Object[] args) {
		return wrap(logger.info(msg, args));
	}

	public ILogEntry note(String msg, Object[] args) {
		return wrap(logger.note(msg, args));
	}

	public ILogEntry warning(String msg, Object[] args) {
		return wrap(logger.warning(msg, args));
	}

	public ILogEntry error(String msg, Object[] args) {
		return wrap(logger.error(msg, args));
	}

	public ILogEntry debug(String msg, Object arg0) {
		return wrap(logger.debug(msg, arg0));
	}

	public ILogEntry info(String msg, Object arg0) {
		return wrap(logger.info(msg, arg0));
	}

	public ILogEntry note(String msg, Object arg0) {
		return wrap(logger.note(msg, arg0));
	}

	public ILogEntry warning(String msg, Object arg0) {
		return wrap(logger.warning(msg, arg0));
	}

	public ILogEntry error(String msg, Object arg0) {
		return wrap(logger.error(msg, arg0));
	}

	public ILogEntry debug(String msg, Object arg0, Object arg1) {
		return wrap(logger.debug(msg, arg0, arg1));
	}

	public ILogEntry info(String msg, Object arg0, Object arg1) {
		return wrap(logger.info(msg, arg0, arg1));
	}

	public ILogEntry note(String msg, Object arg0, Object arg1) {
		return wrap(logger.note(msg, arg0, arg1));
	}

	public ILogEntry warning(String msg, Object arg0, Object arg1) {
		return wrap(logger.warning(msg, arg0, arg1));
	}

	public ILogEntry error(String msg, Object arg0, Object arg1) {
		return wrap(logger.error(msg, arg0, arg1));
	}

	public ILogEntry debug(String msg, Object arg0, Object arg1, Object arg2) {
		return wrap(logger.debug(msg, arg0, arg1, arg2));
	}

	public ILogEntry info(String msg, Object arg0, Object arg1, Object arg2) {
		return wrap(logger.info(msg, arg0, arg1, arg2));
	}

	public ILogEntry note(String msg, Object arg0, Object arg1, Object arg2) {
		return wrap(logger.note(msg, arg0, arg1, arg2));
	}

	public ILogEntry warning(String msg, Object arg0, Object arg1, Object arg2) {
		return wrap(logger.warning(msg, arg0, arg1, arg2));
	}

	public ILogEntry error(String msg, Object arg0, Object arg1, Object arg2) {
		return wrap(logger.error(msg, arg0, arg1, arg2));
	}

	/** A new file, named by the time, in the given sub-directory of the log directory. */
	public File createExternalLogFile(String name, String suffix) {
		return LogManager.createSupplementaryLogFile(name, suffix);
	}

	public void start(ILogEntry mssg) {
		// An Entry from this adapter hands back its original LogEntry; any other ILogEntry is
		// turned into a new LogEntry bound to this logger, built from only its level, message,
		// exception and args.
		LogEntry entry = mssg instanceof Entry ? ((Entry) mssg).entry
				: new LogEntry(logger, mssg.getLevel(), mssg.getMessage(), mssg.getException(), mssg.getArgs());
		logger.start(entry);
	}

	public void stop() {
		// Forwarded unchanged; whatever pairing with start the delegate expects applies here too.
		logger.stop();
	}
}
