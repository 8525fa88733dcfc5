package com.ibm.cic.agent.core.api;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface to a Logger class. A Logger is a logical object that will log
 * messages depending on the logging mode. A Logger has a name associated that
 * helps to narrow logging.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 *              Clients should obtain implementations from the IM User
 *              Interface.
 */
public interface ILogger {
	/**
	 * Returns the name of the logger
	 * 
	 * @return the name
	 */
	public String getName();

	/**
	 * @return a simple name for this log. This will not include any package
	 *         names.
	 */
	public String getSimpleName();

	/**
	 * Messages below this level are not logged.
	 */
	public void setMinLevel(int minLevel);

	/**
	 * sets the minimum level of this logger before messages are logged. Note
	 * this may conflict with LoggerConfig where a log action is set to something
	 * and this call changes it. We use the last call to determine the level.
	 * 
	 * @param level
	 * @param listener
	 */
	public void setLevel(int level, ILogListener listener);

	/**
	 * sets the stack filter for this logger that is used to determine the
	 * calling class and method for log messages.
	 * 
	 * @param filter
	 */
	public void setStackFilter(ILogStackFilter filter);

	/**
	 * Lets callers skip building a costly message when the level would be filtered out.
	 */
	public boolean isLoggable(int level);

	/**
	 * Logs at an explicit level; the convenience methods below pick the level for you.
	 */
	public ILogEntry log(int level, String msg);

	/**
	 * Logs at an explicit level and attaches the throwable to the entry.
	 */
	public ILogEntry log(int level, String msg, Throwable ex);

	/**
	 * The args fill the {0}, {1}, and so on placeholders in msg.
	 */
	public ILogEntry log(int level, String msg, Object[] args);

	/**
	 * Like the args form, but the entry also carries the given href.
	 */
	public ILogEntry log(int level, String msg, Object[] args, String href);

	/**
	 * These checks pair with the methods of the same level below, so callers can test before
	 * formatting a message.
	 */
	public boolean isDebugLoggable();

	/**
	 * True when an info message would be logged at the current level.
	 */
	public boolean isInfoLoggable();

	/**
	 * True when a note would be logged at the current level.
	 */
	public boolean isNoteLoggable();

	/**
	 * True when a warning would be logged at the current level.
	 */
	public boolean isWarningLoggable();

	/**
	 * True when an error would be logged at the current level.
	 */
	public boolean isErrorLoggable();

	/**
	 * Logs the status only when it is not OK.
	 * 
	 * @param status
	 *            to log if status is non ok
	 * 
	 * @return the log entry
	 */
	public ILogEntry statusNotOK(IStatus status);

	/**
	 * Logs the status only when it is not OK.
	 * 
	 * @param message
	 *            to add or null if same as status
	 * @param status
	 *            to log if status is non ok
	 * 
	 * @return the log entry
	 */
	public ILogEntry statusNotOK(String message, IStatus status);

	/**
	 * Logs the status as a normal status
	 * 
	 * @param status
	 *            to always log
	 */
	public ILogEntry status(IStatus status);

	/**
	 * Logs the status as a normal status
	 * 
	 * @param message
	 * @param status
	 */
	public ILogEntry status(String message, IStatus status);

	/**
	 * Logs a debug message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry debug(Object msg);

	/**
	 * Logs a info message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry info(Object msg);

	/**
	 * Logs a notable/highlight message. Note: that notes will be logged to the
	 * console unless the -nologo is specified on the command-line.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry note(Object msg);

	/**
	 * Logs a warning message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry warning(Object msg);

	/**
	 * Logs a error message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry error(Object msg);

	/**
	 * Logs a debug message with a throwable.
	 * 
	 * @param t
	 * @return the log entry
	 */
	public ILogEntry debug(Throwable t);

	/**
	 * Logs a info message with a throwable.
	 * 
	 * @param t
	 * @return the log entry
	 */
	public ILogEntry info(Throwable t);

	/**
	 * Logs a notable/highlight message with a throwable. Note: that notes will
	 * be logged to the console unless the -nologo is specified on the
	 * command-line.
	 * 
	 * @param t
	 * @return the log entry
	 */
	public ILogEntry note(Throwable t);

	/**
	 * Logs a warning message with a throwable.
	 * 
	 * @param t
	 * @return the log entry
	 */
	public ILogEntry warning(Throwable t);

	/**
	 * Logs a error message with a throwable.
	 * 
	 * @param t
	 * @return the log entry
	 */
	public ILogEntry error(Throwable t);

	/**
	 * Logs a debug message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry debug(String msg);

	/**
	 * Logs a info message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry info(String msg);

	/**
	 * Logs a notable/highlight message. Note: that notes will be logged to the
	 * console unless the -nologo is specified on the command-line.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry note(String msg);

	/**
	 * Logs a warning message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry warning(String msg);

	/**
	 * Logs a error message.
	 * 
	 * @param msg
	 * @return the log entry
	 */
	public ILogEntry error(String msg);

	/**
	 * Logs a debug message with arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * @param msg
	 * @param args
	 * @return the log entry
	 */
	public ILogEntry debug(String msg, Object[] args);

	/**
	 * Logs a info message with arguments to insert into the message. You should
	 * use {0} in your message string where the first argument, {1} where the
	 * second argument, etc.
	 * 
	 * @param msg
	 * @param args
	 * @return the log entry
	 */
	public ILogEntry info(String msg, Object[] args);

	/**
	 * Logs a notable/highlight message with arguments to insert into the
	 * message. You should use {0} in your message string where the first
	 * argument, {1} where the second argument, etc. Note: that notes will be
	 * logged to the console unless the -nologo is specified on the
	 * command-line.
	 * 
	 * @param msg
	 * @param args
	 * @return the log entry
	 */
	public ILogEntry note(String msg, Object[] args);

	/**
	 * Logs a warning message with arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * @param msg
	 * @param args
	 * @return the log entry
	 */
	public ILogEntry warning(String msg, Object[] args);

	/**
	 * Logs a error message with arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * @param msg
	 * @param args
	 * @return the log entry
	 */
	public ILogEntry error(String msg, Object[] args);

	/**
	 * Logs a debug message with one argument to insert into the message. You
	 * should use {0} in your message string where the argument should go.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @return the log entry
	 */
	public ILogEntry debug(String msg, Object arg0);

	/**
	 * Logs a info message with one argument to insert into the message. You
	 * should use {0} in your message string where the argument should go.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @return the log entry
	 */
	public ILogEntry info(String msg, Object arg0);

	/**
	 * Logs a notable/highlight message with one arguments to insert into the
	 * message. You should use {0} in your message string where the argument
	 * should go. Note: that notes will be logged to the console unless the
	 * -nologo is specified on the command-line.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @return the log entry
	 */
	public ILogEntry note(String msg, Object arg0);

	/**
	 * Logs a warning message with one argument to insert into the message. You
	 * should use {0} in your message string where the arguments should go.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @return the log entry
	 */
	public ILogEntry warning(String msg, Object arg0);

	/**
	 * Logs a error message with one argument to insert into the message. You
	 * should use {0} in your message string where the argument should go.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @return the log entry
	 */
	public ILogEntry error(String msg, Object arg0);

	/**
	 * Logs a debug message with two arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @return the log entry
	 */
	public ILogEntry debug(String msg, Object arg0, Object arg1);

	/**
	 * Logs a info message with two arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @return the log entry
	 */
	public ILogEntry info(String msg, Object arg0, Object arg1);

	/**
	 * Logs a notable/highlight message with two arguments to insert into the
	 * message. You should use {0} in your message string where the first
	 * argument, {1} where the second argument, etc. Note: that notes will be
	 * logged to the console unless the -nologo is specified on the
	 * command-line.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @return the log entry
	 */
	public ILogEntry note(String msg, Object arg0, Object arg1);

	/**
	 * Logs a warning message with two arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @return the log entry
	 */
	public ILogEntry warning(String msg, Object arg0, Object arg1);

	/**
	 * Logs a error message with two arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @return the log entry
	 */
	public ILogEntry error(String msg, Object arg0, Object arg1);

	/**
	 * Logs a debug message with three arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return the log entry
	 */
	public ILogEntry debug(String msg, Object arg0, Object arg1, Object arg2);

	/**
	 * Logs a info message with three arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return the log entry
	 */
	public ILogEntry info(String msg, Object arg0, Object arg1, Object arg2);

	/**
	 * Logs a notable/highlight message with three arguments to insert into the
	 * message. You should use {0} in your message string where the first
	 * argument, {1} where the second argument, etc. Note: that notes will be
	 * logged to the console unless the -nologo is specified on the
	 * command-line.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return the log entry
	 */
	public ILogEntry note(String msg, Object arg0, Object arg1, Object arg2);

	/**
	 * Logs a warning message with three arguments to insert into the message.
	 * You should use {0} in your message string where the first argument, {1}
	 * where the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return the log entry
	 */
	public ILogEntry warning(String msg, Object arg0, Object arg1, Object arg2);

	/**
	 * Logs a error message with three arguments to insert into the message. You
	 * should use {0} in your message string where the first argument, {1} where
	 * the second argument, etc.
	 * 
	 * uses {} around the message to reference the arguments @see {@link MessageFormat}
	 * @param msg
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @return the log entry
	 */
	public ILogEntry error(String msg, Object arg0, Object arg1, Object arg2);

	/**
	 * Like the href form, but with a URL as the link target.
	 */
	public ILogEntry log(int level, String msg, Object[] args, URL url);

	/**
	 * Will create a file with the following name:
	 * 
	 * /path/to/log/file/date-time-random-name.suffix
	 * 
	 * @param name
	 *            cannot have spaces
	 * @param suffix
	 *            to end name; maybe have the . such as .zip or .txt
	 * @return new file
	 */
	public File createExternalLogFile(String name, String suffix);

	/**
	 * When this is called, the logged messages will be tagged with the start
	 * message.
	 * 
	 * @param mssg
	 */
	public void start(ILogEntry mssg);

	/**
	 * Stops the current start started by {@link #start(ILogEntry)}.
	 */
	public void stop();

}
