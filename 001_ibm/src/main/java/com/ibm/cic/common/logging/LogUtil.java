package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.Messages;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;

import org.eclipse.core.runtime.IStatus;


/**
 * Static helpers for formatting log text: object and status dumps, stack traces, timestamps,
 * elapsed times and log file names.
 */
public class LogUtil {
	
	/**
	 * Throwing here means an instance cannot be made even through reflection.
	 */
	private LogUtil() {
		throw new AssertionError("Instances of Util should not be created"); //$NON-NLS-1$
	}
	/** The system's line separator */
	public static final String NEWLINE = getNewLine();

	/** The string that is used for each extra indentation. Currently 2 spaces */
	public static final String INDENT = "  "; //$NON-NLS-1$

	/** The default stack trace depth when printing on error exit */
	public static int STACK_TRACE_LIMIT = 4;

	/** For stack traces, a value <= 0 means no limit */
	public static int STACK_TRACE_NO_LIMIT = -1;

	private static final String PACKAGE;
	private static final String RUNTIME = "org.eclipse.core.internal.runtime."; //$NON-NLS-1$
	private static final String COMMON_CORE_TRACE_PACKAGE;

	// cached class lookups used to compute the package prefixes below
	static Class logUtilClass, traceClass;
	static {
		// Both classes are looked up by name once, during class initialization. A lookup failure
		// is rethrown as NoClassDefFoundError, so initialization fails instead of leaving the
		// prefixes below unset.
		Class c = logUtilClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.cic.common.logging.LogUtil"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			logUtilClass = c;
		}
		// PACKAGE keeps a trailing '.', so startsWith matches this package and its subpackages
		// only. "com.ibm.cic.common.logging." does not match a class in
		// "com.ibm.cic.common.loggingx".
		PACKAGE = new StringBuffer(String.valueOf(c
				.getPackage().getName())).append('.').toString();
		Class c1 = traceClass;
		if (c1 == null) {
			try {
				c1 = Class.forName("com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			traceClass = c1;
		}
		// This prefix has no trailing dot. isLogger pairs it with a "Trace" suffix test, so only
		// trace classes in that package count as logger frames.
		COMMON_CORE_TRACE_PACKAGE = c1.getPackage().getName();
	}

	/**
	 * Gets the simple name of the class by stripping off the package portion of
	 * the name.
	 * 
	 * @param name
	 *            The full name of the class
	 * @return The simple name
	 */
	public static String getSimpleName(String name) {
		// With no '.' in the name, lastIndexOf gives -1 and the whole name comes back. For example
		// "a.b.C" gives "C".
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * On Windows, the NEWLINE is "\r\n" and the log file viewers need carriage
	 * returns. On Unix the linefeeds are sufficient. So if any linefeed has
	 * been inserted into the string that doesn't have a preceding carriage
	 * return, then insert a carriage return right before the linefeed.
	 * 
	 * @param string
	 *            must not be null
	 * @return the string with newlines fixed up if necessary
	 */
	public static String fixNewlines(String string) {
		// Only acts when the line separator is CRLF and the string holds a LF; in every other case
		// the same string is returned unchanged. The string must not be null.
		if (NEWLINE.equals("\r\n") && string.indexOf('\n') >= 0) { //$NON-NLS-1$
			int length = string.length();
			// estimate the new length
			StringBuffer sb = new StringBuffer(11 * length / 10);
			for (int i = 0; i < length; i++) {
				char c = string.charAt(i);
				// The i == 0 test keeps charAt(i - 1) in range. "a\nb" becomes "a\r\nb", while
				// "a\r\nb" is left as it is.
				if (c == '\n' && (i == 0 || string.charAt(i - 1) != '\r'))
					sb.append('\r');
				sb.append(c);
			}
			// When every LF already had a CR, nothing was inserted and the original instance is
			// returned.
			return sb.length() > length ? sb.toString() : string;
		} else
			return string;
	}

	/**
	 * Returns the string representation of the given object. Arrays, statuses
	 * and throwables are formatted specially.
	 * 
	 * @param obj
	 *            the object, may be <code>null</code>
	 * @return the string representation
	 */
	public static String toString(Object obj) {
		StringBuffer sb = new StringBuffer();
		appendObject(sb, 0, obj);
		return sb.toString();
	}

	/**
	 * Creates a new file in the given directory with the given extensions,
	 * starting with the given time as the basename. First the time is converted
	 * to a string in a yyyyMMdd_hhmm format. If a file with that name already
	 * exists, a letter from 'a' up to 'y' is appended to the basename until a
	 * new file can be created.
	 * 
	 * @param dir
	 *            must not be null
	 * @param startTime
	 *            time used to construct the basename
	 * @param ext
	 *            extensions - typically .log or .txt
	 * @return the file if is was created otherwise null
	 */
	public static File createLogFile(File dir, long startTime, String ext) {
		// The result of mkdirs is ignored; if the directory cannot be made, createNewFile fails
		// and the method ends up returning null.
		dir.mkdirs();
		StringBuffer name = new StringBuffer();
		LogUtil.appendDateTime(name, startTime);
		// simpleLen marks the end of the timestamp, so each retry truncates back to it and appends
		// a new letter plus the extension.
		int simpleLen = name.length();
		name.append(ext);
		File logFile = new File(dir, name.toString());
		try {
			if (logFile.createNewFile())
				return logFile;
		} catch (IOException e) {
			// try the suffixed names in the loop below
		}
		// Tries the suffixes 'a' through 'y', 25 names; reaching 'z' ends the loop. An IOException
		// on one name just moves on to the next.
		for (char c = 'a'; c != 'z'; c++) {
			name.setLength(simpleLen);
			name.append(c).append(ext);
			File file = new File(dir, name.toString());
			try {
				if (file.createNewFile())
					return file;
			} catch (IOException e) {
				// ignore - try the next name
			}
		}
		// Reached only when the plain name and all 25 suffixed names could not be created.
		return null;
	}

	/**
	 * Appends the string representation of an object to the given string
	 * buffer, appending the results on a new lines if necessary.
	 * 
	 * @param obj
	 *            if <code>null</code>, its string representation is
	 *            <code>"null"</code>
	 */
	public static void appendObject(StringBuffer sb, int indent, Object obj) {
		// The indent applies only before the first line of a value. Array elements are appended
		// with indent 0, so an array stays on one line, and an empty array prints as "[ ]".
		if (obj == null) {
			appendIndent(sb, indent);
			sb.append("null"); //$NON-NLS-1$
		} else if (obj instanceof Object[]) {
			appendIndent(sb, indent);
			Object[] array = (Object[]) obj;
			sb.append('[');
			for (int i = 0; i < array.length; i++) {
				appendObject(sb, 0, array[i]);
				sb.append(',');
			}

			// Every element was followed by a comma, so the last one is removed; an empty array
			// gets a space so the brackets are not adjacent.
			if (array.length == 0)
				sb.append(' ');
			else
				sb.setLength(sb.length() - 1); // remove trailing ,
			sb.append(']');
		} else if (obj instanceof IStatus) {
			// Statuses and throwables apply the indent themselves, line by line.
			appendStatus(sb, indent, (IStatus) obj);
		} else if (obj instanceof Throwable) {
			appendStackTrace(sb, indent, (Throwable) obj);
		} else {
			appendIndent(sb, indent);
			// A toString that throws must not break logging. The failure is caught and its stack
			// trace is appended one indent deeper under a message.
			try {
				sb.append(obj);
			} catch (Throwable t) {
				sb
						.append(Messages.Util_Unexpected_Exception_In_ToString)
						.append(NEWLINE);
				appendObject(sb, indent + 1, t);
			}
		}
	}

	/**
	 * Appends the string representation of an exception/throwable to the given
	 * string buffer, appending the results on new lines Uses the default depth
	 * of the stack trace produced.
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param indent
	 *            the indent. Each additional indent is two spaces
	 * @param e
	 *            the exception
	 */
	private static void appendStackTrace(StringBuffer sb, int indent, Throwable e) {
		appendStackTrace(STACK_TRACE_LIMIT, sb, indent, e);
	}

	/**
	 * Appends the string representation of an exception/throwable to the given
	 * string buffer, appending the results on new lines. If <code>limit</code>
	 * is greater than zero, than only the first limit lines are appended,
	 * otherwise all of them are appended
	 * 
	 * @param sb
	 *            the buffer to append to
	 * @param indent
	 *            the indent. Each additional indent is two spaces
	 * @param e
	 *            the exception
	 * @param limit
	 *            the stack trace depth. If <= 0, then the whole stack is
	 *            printed
	 */
	public static void appendStackTrace(int limit, StringBuffer sb, int indent,
			Throwable e) {
		// A limit greater than 0 and smaller than the stack depth truncates the trace. For
		// example, a limit of 4 on a stack of 10 frames appends 4 "at" lines followed by "...".
		StackTraceElement[] stack = e.getStackTrace();
		int length = stack.length;
		if (limit > 0 && limit < length)
			length = limit;
		appendIndent(sb, indent);
		sb.append(e);
		for (int i = 0; i < length; i++) {
			StackTraceElement s = stack[i];
			sb.append(NEWLINE);
			appendIndent(sb, indent + 1);
			sb.append("at ").append(s); //$NON-NLS-1$
		}
		if (length < stack.length) {
			sb.append(NEWLINE);
			appendIndent(sb, indent + 1);
			sb.append("..."); //$NON-NLS-1$
		}
	}

	/**
	 * Gets the StackTraceElement of the caller of the Logger
	 * 
	 * @param logger
	 *            must not be <code>null</code>
	 * @return the caller's stack element, or null if none is found
	 */
	public static StackTraceElement getCaller(Logger logger) {
		// Finds the first frame that belongs to a logger, then returns the first frame after it
		// that is not a logger. Frames whose method starts with "log" or "access$" (synthetic
		// accessors of nested classes) are also skipped. Returns null if no logger frame is found.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		int i = 0;
		for (; i < stack.length; i++) {
			if (logger.isLogger(stack[i]))
				break;
		}
		for (; i < stack.length; i++) {
			if (!logger.isLogger(stack[i])) {
				String methodName = stack[i].getMethodName();
				if (!methodName.startsWith("log")      //$NON-NLS-1$
				&&  !methodName.startsWith("access$")) //$NON-NLS-1$
					return stack[i];
			}
		}
		return null;
	}

	static boolean isLogger(String className) {
		// A frame counts as a logger if it is in this package or its subpackages, in the Eclipse
		// runtime internals, or in a class ending in "Trace" under the common core trace package.
		if (className.startsWith(PACKAGE)
			|| className.startsWith(RUNTIME)
			|| (className.startsWith(COMMON_CORE_TRACE_PACKAGE) && className.endsWith("Trace"))) //$NON-NLS-1$
			return true;
		return false;
	}

	/**
	 * Converts the time to a string in the local ISO8601 format
	 * ("yyyy-MM-dd'T'HH:mm:ss+hh:mm"), with the milliseconds omitted.
	 * 
	 * @param millis
	 *            millisecond when the message was logged
	 * @return the time as a string
	 */
	public static String toISO8601(long millis) {
		// 20 is only the starting capacity; the appended offset makes the text longer and the
		// buffer grows.
		StringBuffer sb = new StringBuffer(20);
		appendISO8601(sb, millis);
		return sb.toString();
	}

	public static void appendISO8601(StringBuffer sb, long millis) {
		appendDate(sb, millis);
		sb.append('T');
		appendTime(sb, millis);
		appendTimeZone(sb, millis);
	}

	public static void appendDate(StringBuffer sb, long millis) {
		// Each append method builds its own calendar in the default time zone, so the calls are
		// independent of one another.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		sb.append(calendar.get(Calendar.YEAR)).append('-');
		// Calendar months are zero-based, hence the +1.
		appendInt2(sb, calendar.get((Calendar.MONTH)) + 1).append('-');
		appendInt2(sb, calendar.get((Calendar.DAY_OF_MONTH)));
	}

	public static void appendTime(StringBuffer sb, long millis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		appendInt2(sb, calendar.get((Calendar.HOUR_OF_DAY))).append(':');
		appendInt2(sb, calendar.get((Calendar.MINUTE))).append(':');
		appendInt2(sb, calendar.get((Calendar.SECOND)));
	}

	public static void appendTimeZone(StringBuffer sb, long millis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		// ZONE_OFFSET plus DST_OFFSET is the offset in effect at this time. For example, -18000000 ms
		// is -300 minutes, which prints as "-05:00".
		int offset = (calendar.get((Calendar.ZONE_OFFSET)) + calendar.get((Calendar.DST_OFFSET))) / 1000 / 60; // offset
																		// in
																		// minutes
		if (offset >= 0)
			sb.append('+');
		else {
			sb.append('-');
			offset = -offset;
		}
		appendInt2(sb, offset / 60).append(':');
		// Offsets that are not whole hours are kept. For example, 330 minutes prints as "05:30".
		appendInt2(sb, offset % 60);
	}

	public static void appendDateTime(StringBuffer sb, long millis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(millis);
		// Prints the format yyyyMMdd_HHmm, with no separators within the date or the time, using
		// the 24-hour clock. This is the basename used for log files.
		sb.append(calendar.get(Calendar.YEAR));
		appendInt2(sb, calendar.get(Calendar.MONTH) + 1);
		appendInt2(sb, calendar.get(Calendar.DAY_OF_MONTH));
		sb.append('_');
		appendInt2(sb, calendar.get(Calendar.HOUR_OF_DAY));
		appendInt2(sb, calendar.get(Calendar.MINUTE));
	}

	/**
	 * Converts the milliseconds to time in the format d-hh:mm:ss.ss. If days
	 * is zero, then the d- prefix is not given. The hour field is
	 * skipped if both hours and days are zero.
	 * 
	 * @param millis
	 *            milliseconds to represent as a time. Must be positive
	 * @return the elapsed time as a string
	 */
	public static String toElapsedTime(long millis) {
		StringBuffer sb = new StringBuffer(10);
		appendElapsed(sb, millis);
		return sb.toString();
	}

	public static void appendElapsed(StringBuffer sb, long millis) {
		// Splits the value into centiseconds, seconds, minutes, hours and days. For example,
		// 90061010 ms gives 1 day, 1 h, 1 min, 1 s and 1 cs, printed as "1-01:01:01.01".
		long x = millis / 10;
		int cs = (int) (x % 100);
		x /= 100;
		int sec = (int) (x % 60);
		x /= 60;
		int min = (int) (x % 60);
		x /= 60;
		int hr = (int) (x % 24);
		x = x / 24;
		int day = (int) x;

		// Minutes and seconds always print, while hours print only when hours or days are
		// non-zero. For example, 61010 ms gives "01:01.01".
		if (day != 0)
			sb.append(day).append('-');
		if (hr != 0 || day != 0)
			appendInt2(sb, hr).append(':');
		appendInt2(sb, min).append(':');
		appendInt2(sb, sec).append('.');
		appendInt2(sb, cs);
	}

	public static void appendThread(StringBuffer sb, String thread) {
		sb.append("[Thread:"); //$NON-NLS-1$
		sb.append(thread);
		sb.append("]"); //$NON-NLS-1$
	}

	private static StringBuffer appendInt2(StringBuffer sb, int i) {
		// Pads only values below 10 to two digits; larger values are printed in full.
		if (i < 10)
			sb.append('0');
		sb.append(i);
		return sb;
	}

	/**
	 * Reads line.separator inside a privileged block. Any failure, including a missing class,
	 * falls back to "\n".
	 */
	private static String getNewLine() {
		try {
			return (String) AccessController.doPrivileged(new java.security.PrivilegedAction() {
				public Object run() {
					return System.getProperty("line.separator"); //$NON-NLS-1$
				}
			});
		} catch (Throwable t) {
			// ignore it
		}
		return "\n"; //$NON-NLS-1$
	}

	/**
	 * Recursively appends the message and exceptions of the status and children
	 * to the buffer. Appends newlines as appropriate. Indents according to the
	 * indent parameter.
	 * 
	 * @param sb
	 *            must not be <code>null</code>
	 * @param indent
	 *            the initial indent
	 * @param status
	 *            the status to append
	 */
	private static void appendStatus(StringBuffer sb, int indent,
			IStatus status) {
		// A non-empty message and an exception each raise the indent for whatever follows.
		// Children nest one level deeper per ancestor line, and each child is followed by NEWLINE.
		String m = status.getMessage();
		if (m != null && m.length() > 0) {
			appendIndent(sb, indent);
			sb.append(m);
			sb.append(NEWLINE);
			indent++;
		}
		if (status.getException() != null) {
			appendIndent(sb, indent);
			sb.append(status.getException());
			sb.append(NEWLINE);
			indent++;
		}
		IStatus[] stati = status.getChildren();
		for (int i = 0; i < stati.length; i++) {
			appendStatus(sb, indent, stati[i]);
			sb.append(NEWLINE);
		}
		// This tests the whole buffer, not only what this call wrote. If nothing at all has been
		// written, status.toString() is used instead, so the output is never empty.
		if (sb.length() > 0)
			stripOffTrailingNewLine(sb);
		else {
			appendIndent(sb, indent);
			sb.append(status.toString());
		}
	}

	private static void appendIndent(StringBuffer sb, int indent) {
		for (int i = 0; i < indent; i++)
			sb.append(INDENT);
	}

	/**
	 * Strips off the trailing NEWLINE from the given string buffer, if there
	 * is one.
	 */
	public static void stripOffTrailingNewLine(StringBuffer sb) {
		if (sb.length() >= NEWLINE.length() && sb.lastIndexOf(NEWLINE) == sb.length() - NEWLINE.length())
			sb.setLength(sb.length() - NEWLINE.length());
	}

	/**
	 * Strips off the trailing NEWLINE from the given string, if there is one.
	 * 
	 * @param s
	 *            must not be null
	 */
	public static String stripOffTrailingNewLine(String s) {
		if (s.endsWith(NEWLINE)) {
			int endIndex = s.length() - NEWLINE.length();
			return s.substring(0, endIndex);
		}
		return s;
	}

	/**
	 * Replaces the special xml entities in the string with & < > to &amp;
	 * &lt; &gt; respectively.
	 * 
	 * @param x
	 *            must not be null
	 * @return the string with xml entities applied
	 */
	public static String escape(String x) {
		// '&' is replaced first so that the ampersands of the entities added afterwards are not
		// escaped again. For example, "a<b&c" gives "a&lt;b&amp;c".
		return x.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll( //$NON-NLS-1$ //$NON-NLS-2$
				">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String indent(String string) {
		return indent(string, INDENT);
	}

	public static String indent(String string, String indent) {
		if (indent == null || indent.length() == 0)
			return string;
		// In multiline mode '^' matches the start of each line. "a\nb" becomes "  a\n  b", and
		// "a\n" becomes "  a\n", with no indent added after the final line break.
		return string.replaceAll("(?m)^", indent);
	}

	/**
	 * Gets the first non-null exception in the status tree
	 * 
	 * @param status
	 *            the status to search
	 * @return the exception or null if it doesn't exist
	 */
	public static Throwable getAnyException(IStatus status) {
		// Depth-first search: children are searched only when this status has no exception of its
		// own and is a multi status. The first exception found wins.
		Throwable t = status.getException();
		if (t == null && status.isMultiStatus()) {
			IStatus[] stati = status.getChildren();
			for (int i = 0; i < stati.length; i++) {
				IStatus st = stati[i];
				t = getAnyException(st);
				if (t != null)
					return t;
			}
			return null;
		}
		return t;
	}
}
