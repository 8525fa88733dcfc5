package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.Messages;

import java.io.OutputStream;

import org.eclipse.osgi.util.NLS;

/**
 * A log that sends output to {@link System#out} or {@link System#err}, based on the {@link Level}.
 * <p>
 * Note: The {@link System} streams used to initialize a new instance may be different from the
 * streams used previously by the same instance. When {@link #logEntry(LogEntry)} detects a stream
 * change, a new {@link StreamLog} is created and the old one closed.
 * <p>
 * This class is thread-safe.
 * 
 */
public class ConsoleLog implements ILogListener {

	/** A {@link StreamLog} that refuses to close the underlying stream. */
	private class SysLog extends StreamLog {

		/**
		 * Kept separately from the parent's stream so checkLog can compare it by identity with the
		 * current System stream; close() sets it to null so the next compare always fails.
		 */
		private OutputStream os;

		public SysLog(OutputStream os) {
			super();
			setOutputStream(os);
			this.os = os;
		}

		public OutputStream getOutputStream() {
			return os;
		}

		/**
		 * Delegates to the enclosing ConsoleLog, so a formatter set on it applies to both the
		 * stdout and stderr logs.
		 */
		public String format(LogEntry entry) {
			return ConsoleLog.this.format(entry);
		}

		/** Releases the stream without closing it. */
		public synchronized void close() {
			// Only the reference is dropped; System.out and System.err stay open for the rest of
			// the process.
			os = null;
		}

		/** Returns the default encoding. */
		protected String getEncoding() {
			// A null encoding is taken here to mean the platform default encoding.
			return null;
		}
	}

	/**
	 * The interface ConsoleLog uses to format log entries.
	 */
	public static interface IFormatter {
		/**
		 * Formats the specified entry.
		 * 
		 * @param sb
		 *            the content of the formatted entry is appended to this buffer
		 * @param startTime
		 *            the time the log started
		 * @param entry
		 *            the entry to be formatted
		 */
		public void format(StringBuffer sb, long startTime, LogEntry entry);
	}

	/** The time the instance was started. */
	private final long startTime = System.currentTimeMillis();

	/**
	 * Captured at construction time; logEntry replaces these if System.setOut or System.setErr is
	 * called later.
	 */
	private SysLog syserr = new SysLog(System.err);
	private SysLog sysout = new SysLog(System.out);

	/** Formats the entries sent to this log. */
	private IFormatter formatter = new Formatter();

	/**
	 * Synchronized because the default Formatter keeps the previous entry as state, and concurrent
	 * calls would corrupt the heading-omission check.
	 */
	public synchronized String format(LogEntry entry) {
		try {
			StringBuffer sb = new StringBuffer(128);
			formatter.format(sb, startTime, entry);
			return sb.toString();
		} catch (Throwable e) {
			// Any failure in a custom formatter becomes a message line instead of propagating into
			// the caller's logging call.
			return NLS.bind(Messages.ConsoleLog_Error_Formatting_Record, e);
		}
	}

	/**
	 * Appends all the information in the entry to the specified buffer.
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param entry
	 *            the entry to be formatted
	 * @param startTime
	 *            the time this log started
	 */
	public static void formatFullHeading(StringBuffer sb, LogEntry entry, long startTime) {
		formatHeading(sb, entry, startTime);
		sb.append(LogUtil.NEWLINE).append("  "); //$NON-NLS-1$

		formatNoHeading(sb, entry);
	}

	/**
	 * Appends the header of the entry to the specified buffer. The header contains the following
	 * elements in order:
	 * <ul>
	 * <li>elapsed time since log start
	 * <li>level
	 * <li>thread name of the entry, if known
	 * <li>calling class, or logger name
	 * <li>calling method, if known
	 * </ul>
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param entry
	 *            the entry to be formatted
	 * @param startTime
	 *            the time this log started
	 */
	public static void formatHeading(StringBuffer sb, LogEntry entry, long startTime) {
		// Elapsed time, not wall-clock time, is shown; an entry stamped 1500 ms after startTime is
		// printed as 1500 ms of elapsed time.
		LogUtil.appendElapsed(sb, entry.getTime() - startTime);
		sb.append(' ').append(Level.getName(entry.getLevel()));
		if (entry.getThreadName() != null) {
			sb.append(' ');
			LogUtil.appendThread(sb, entry.getThreadName());
		}
		String className = entry.getCallingClass();
		sb.append(' ');
		// The logger name stands in when the calling class is unknown, so the heading always names
		// a source.
		sb.append(className != null ? className : entry.getLoggerName());
		String sourceMethod = entry.getCallingMethod();
		if (sourceMethod != null) {
			sb.append(' ').append(sourceMethod);
		}
	}

	/**
	 * Appends all the information in the entry to the specified buffer, excluding the time and date.
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param entry
	 *            the entry to be formatted
	 * @see #formatNoHeading(StringBuffer, LogEntry)
	 */
	public static void formatLevelHeading(StringBuffer sb, LogEntry entry) {
		sb.append(Level.getName(entry.getLevel()));
		sb.append(": "); //$NON-NLS-1$
		formatNoHeading(sb, entry);
	}

	/**
	 * Appends all the information in the entry to the specified buffer, excluding the heading.
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param entry
	 *            the entry to be formatted
	 * @see #formatHeading(StringBuffer, LogEntry, long)
	 */
	public static void formatNoHeading(StringBuffer sb, LogEntry entry) {
		// The message is indented, and a non-null exception goes on its own line at depth 1; the
		// entry always ends with a newline.
		sb.append(LogUtil.indent(entry.getFormattedMessage()));
		if (entry.getException() != null) {
			sb.append(LogUtil.NEWLINE);
			LogUtil.appendObject(sb, 1, entry.getException());
		}
		sb.append(LogUtil.NEWLINE);
	}

	/** Releases the console streams without closing them. */
	public void close() {
		syserr.close();
		sysout.close();
	}

	/**
	 * Compares by identity: a stream that was swapped out gets a new SysLog, and the old one is
	 * released without closing the System stream.
	 */
	private SysLog checkLog(SysLog log, OutputStream os) {
		if (os == log.getOutputStream())
			return log;
		log.close();
		log = new SysLog(os);
		return log;
	}

	/**
	 * @param entry
	 *            {@link LogEntry} to be handled by this log
	 */
	public synchronized void logEntry(LogEntry entry) {
		// Only ERROR goes to stderr; WARNING and every lower level go to stdout.
		if (entry.getLevel() == Level.ERROR) {
			syserr = checkLog(syserr, System.err);
			syserr.logEntry(entry);
		} else {
			sysout = checkLog(sysout, System.out);
			sysout.logEntry(entry);
		}
	}

	/**
	 * Returns the formatter used by this log.
	 * 
	 * @return the formatter used by this log
	 */
	public IFormatter getFormatter() {
		return formatter;
	}

	/**
	 * Sets the formatter for this log. A formatter receives each log entry and formats it.
	 * 
	 * @param formatter
	 *            the formatter to use
	 */
	public void setFormatter(IFormatter formatter) {
		// The field is read in the synchronized format() but written here without a lock.
		this.formatter = formatter;
	}

	private static class Formatter implements IFormatter {
		/**
		 * Holds state across calls, so this formatter must be used by one log only and under its
		 * lock.
		 */
		private LogEntry prevEntry = null;

		public void format(StringBuffer sb, long startTime, LogEntry entry) {
			// Debug entries that follow a matching debug entry print only their body, which groups
			// related debug lines under one heading.
			if (omitHeading(entry) == false) {
				formatHeading(sb, entry, startTime);
				sb.append(LogUtil.NEWLINE);
			}
			formatNoHeading(sb, entry);
		}

		private boolean omitHeading(LogEntry entry) {
			// Consecutive debug entries from the same logger, class and method
			// share the heading of the first one.
			boolean result = prevEntry != null &&
					entry.getLevel() == Level.DEBUG && prevEntry.getLevel() == Level.DEBUG &&
					entry.getLoggerName().equals(prevEntry.getLoggerName()) &&
					equals(entry.getCallingClass(), prevEntry.getCallingClass()) &&
					equals(entry.getCallingMethod(), prevEntry.getCallingMethod()) &&
					equals(entry.getCallingMethod(), prevEntry.getCallingMethod());
			// Updated on every call, including non-debug entries, so any entry in between restarts
			// the grouping.
			prevEntry = entry;
			return result;
		}

		private static boolean equals(Object x, Object y) {
			// Null-tolerant equality: two nulls count as equal.
			return x == null ? y == null : x.equals(y);
		}
	}
}
