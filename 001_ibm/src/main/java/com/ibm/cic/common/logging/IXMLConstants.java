package com.ibm.cic.common.logging;

/**
 * Names of the XML elements and attributes used in the log files.
 */
public interface IXMLConstants {
	/** The XML element of messages. */
	public String E_MESSAGE = "message"; //$NON-NLS-1$
	/** The XML element of a key to a localized message. */
	public String E_KEY = "key"; //$NON-NLS-1$
	/** The XML element of argument. */
	public String E_ARG = "arg"; //$NON-NLS-1$
	/** The XML element of logs. */
	public String E_LOG = "log"; //$NON-NLS-1$
	/** The XML element of logs entries. */
	public String E_ENTRY = "entry"; //$NON-NLS-1$
	/** The XML element of logs class. */
	public String E_CLASS = "class"; //$NON-NLS-1$
	/** The XML element of logs method name. */
	public String E_METHOD = "method"; //$NON-NLS-1$
	/** The XML element of logs exception stack trace. */
	public String E_STACK = "stack"; //$NON-NLS-1$
	/** The XML element of logs exception. */
	public String E_EXCEPTION = "exception"; //$NON-NLS-1$
	/** The XML element of logs logger. */
	public String E_LOGGER = "logger"; //$NON-NLS-1$
	/** The XML attribute of a log's level. */
	public String A_LEVEL = "level"; //$NON-NLS-1$
	/** The XML attribute of the number of log entries. */
	public String A_NUM = "num"; //$NON-NLS-1$
	/** The number of first log entry in a log file. */
	public String A_START_NUM = "startNum"; //$NON-NLS-1$
	/** The XML attributes of a start date-time. */
	public String A_START = "start"; //$NON-NLS-1$
	/** The XML attributes of a date-time. */
	public String A_TIME = "time"; //$NON-NLS-1$
	/** The XML attribute of a log entry's elapsed time. */
	public String A_ELAPSED = "elapsed"; //$NON-NLS-1$
	/** The XML attribute of a log entry's thread. */
	public String A_THREAD = "thread"; //$NON-NLS-1$
}
