package com.ibm.cic.common.logging;

import org.eclipse.osgi.util.NLS;

/**
 * One message given to a {@link Logger}: its level, key (message or format), arguments,
 * exception, and where, when and by which thread it was made.
 */
public class LogEntry {

	private static int lastNum = 0;

	private final int num;
	private final long time;
	private final int level;
	private final String loggerName;
	private final String message;
	private final Throwable exception;
	private final Object[] args;
	private final String threadName;
	private final String callingClass;
	private final String callingMethod;
	private int startNum;

	public LogEntry(Logger logger, int level, String key, Throwable thrown, Object[] args) {
		synchronized (LogEntry.class) {
			this.num = ++lastNum;
		}
		this.time = System.currentTimeMillis();
		this.level = level;
		this.loggerName = logger.getName();
		this.message = key;
		this.exception = thrown;
		this.args = args;
		this.threadName = Thread.currentThread().getName();
		StackTraceElement caller = LogUtil.getCaller(logger);
		this.callingClass = caller == null ? null : caller.getClassName();
		this.callingMethod = caller == null ? null : caller.getMethodName();
	}

	/** @return the number of the entry, counting from 1 in the order entries are made */
	public int getNum() {
		return num;
	}

	public long getTime() {
		return time;
	}

	public int getLevel() {
		return level;
	}

	public String getLoggerName() {
		return loggerName;
	}

	/** @return the key: the message itself, or its format when there are arguments */
	public String getMessage() {
		return message;
	}

	public Object[] getArgs() {
		return args;
	}

	public Throwable getException() {
		return exception;
	}

	public String getThreadName() {
		return threadName;
	}

	public String getCallingClass() {
		return callingClass;
	}

	public String getCallingMethod() {
		return callingMethod;
	}

	/** @return the number of the entry that started the activity this entry stops, or 0 */
	public int getStartNum() {
		return startNum;
	}

	public void setStartNum(int startNum) {
		this.startNum = startNum;
	}

	/**
	 * @return the message with its arguments put in the {0}, {1} ... places; the message as it is
	 *         when there are no arguments
	 */
	public String getFormattedMessage() {
		if (args == null || args.length == 0 || message == null)
			return message;
		Object[] strings = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			strings[i] = LogUtil.toString(args[i]);
		return NLS.bind(message, strings);
	}

	public String toString() {
		return Level.getName(level) + ' ' + getFormattedMessage();
	}
}
