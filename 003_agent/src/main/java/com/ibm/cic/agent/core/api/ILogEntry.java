package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.logging.Logger;

/**
 * One logged record. Its message, args, calling context and level are read by listeners.
 */
public interface ILogEntry {
	/**
	 * @return the logger that logged this message.
	 * @noreference internal use only
	 */
	public Logger getLogger();

	/**
	 * @return the num
	 */
	public int getNum();

	/**
	 * @return the stack level that the logging started from
	 */
	public int getStartNum();

	/**
	 * @return the message
	 */
	public String getMessage();

	/**
	 * @return the time
	 */
	public long getTime();

	/**
	 * @return the thread name
	 */
	public String getThreadName();

	/**
	 * @return the caller class name
	 */
	public String getCallingClass();

	/**
	 * @return the caller method name
	 */
	public String getCallingMethod();

	/**
	 * @return the exception
	 */
	public Throwable getException();

	/**
	 * @return the args
	 */
	public Object[] getArgs();

	/**
	 * Sets the href.
	 * 
	 * @param relativePath
	 */
	public void setHref(String relativePath);

	/**
	 * @return href
	 */
	public String getHref();

	/**
	 * @return parents long logger name
	 */
	public String getLoggerName();

	/**
	 * @return the level
	 */
	public int getLevel();

	/**
	 * @return formatted message
	 */
	public String getFormattedMessage();

}
