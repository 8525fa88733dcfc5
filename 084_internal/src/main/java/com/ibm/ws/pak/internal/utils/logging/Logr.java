package com.ibm.ws.pak.internal.utils.logging;

import com.ibm.ws.pak.internal.PakCoreMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Logging class, which is used by program that does not have ISMP to be their logging mechanism. 
 * 
 * 
 */
public class Logr extends ILogr {
	
	/**
	 * Initialize the logger given a log file location, using the default log file name.
	 * 
	 * @param sLogLocation
	 * @throws Exception
	 */
	static public void initLogger(String sLogLocation) throws Exception {
		Logr.initLogger(sLogLocation, "pakengine.log");
	}
	
	
	/**
	 * 
	 * Initialize the Logr, differing from setLogger, which may be called multiple times to change the logging object being used.
	 * If the logger is already initialized with the same log file, this method will simply
	 * return, having no impact.
	 * 
	 * @param sLogLocation
	 * @param sLogFileName
	 * @throws Exception
	 */
	static public void initLogger(String sLogLocation, String sLogFileName) throws Exception {
		// create a File Object based on the Path Information
		File logPath = new File(sLogLocation + File.separatorChar + sLogFileName);
		// Logger can't be setup if location or file name is not defined
		if (    sLogLocation == null ||
				sLogFileName == null) {
		
			// A null location or name is tolerated only when a logger already exists; the call
			// then leaves it unchanged.
			if (isLoggerInitialized()) {
				Logr.debug(PakCoreMessages.PAK_CORE_LOG_ALREADY_INITIALIZED);
				return;
			}
			
			// logPath was built before the null check, so the message shows a path such as
			// "null/pakengine.log".
			throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, logPath.getAbsolutePath())); 
		}

		// If Log Object and Filename are the same, we don't need to re-initialize logging.
		if (isLoggerInitialized() && (getLogFileFullPath() != null) && (getLogFileFullPath().equals(logPath.getAbsolutePath()))) {
		
			Logr.debug(PakCoreMessages.PAK_CORE_LOG_ALREADY_INITIALIZED);
			return;
		}
		
		// Verify we have a valid log.	
		verifyLogLocation(sLogLocation);

		// The location is checked and created before the logger is swapped in, so a bad directory
		// leaves the previous logger in place.
		setLogger(new Logr());		
		
		// The path must be recorded before backupLogFile and writeLog run, since both read it
		// through getLogFileFullPath.
		setLogFileFullPath(logPath.getAbsolutePath());
		
		// Backup the file if necessary.
		backupLogFile(new File(getLogFileFullPath()));
	}
	
	
	/**
	 * Verify that the directory for the log file is a valid location and can be used.
	 * 
	 * @param sLogLocation The location of the log directory.
	 * @throws Exception If any invalid condition is encountered.
	 */
	private static void verifyLogLocation(String sLogLocation) throws Exception {
		if ((sLogLocation == null) || sLogLocation.equals("")) { //$NON-NLS-1$
			throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, sLogLocation)); 
		}
		File logDir = new File(sLogLocation);
		if (logDir.exists()) {
			if (!logDir.canWrite()) {
				throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, sLogLocation)); 
			}
		}
		else {
			// mkdir creates only the last directory level; a missing parent makes this fail.
			boolean success = logDir.mkdir();
			if (!success) {
				throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, logDir)); 
			}
		}
	}
	
	
	/**
	 * Default Logr LOG implementation. This logging implementation writes to the log file.
	 */
	@Override
	protected void log(String msg, final int LEVEL) {
		
		log(null, msg, null, LEVEL);
	}
	
	
	/**
	 * Default Logr LOG implementation. This logging implementation writes to the log file.
	 */
	@Override
	protected void log(String prefx, String msg, final int LEVEL) {
		
		log(prefx, msg, null, LEVEL);
	}
	
	
	/**
	 * Default Logr LOG implementation. This logging implementation writes to the log file,
	 * followed by the exception message and stack trace if an exception is given.
	 */
	@Override
	protected void log(String prefx, String msg, Exception e, final int LEVEL) {

		if (!isLogEnabled()) {			
			return;
		}
		
		// An empty prefix is replaced by the default prefix plus log title, so every line gets a
		// prefix.
		if (prefx == null || prefx.length() == 0) {
			
			prefx = getPrefix() + PakCoreMessages.PAK_CORE_LOG_LOG_TITLE;
		}
		
		String logMessage = null;
		logMessage = getTimeString() + prefx + msg + "\n";
		writeLog(logMessage, true);		
		
		if (e != null) {
			
			// Exception lines reuse the resolved prefix and level and go through this same method,
			// so they obey the enable check too.
			log(prefx, "EXCP=" + e.getMessage(), LEVEL);
			StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0; i < ste.length; i++) {
				
				log(prefx, "... " + ste[i], LEVEL);
			}
		}
	}	
	
	
	/**
	 * If the logFile reaches the maximum log size, then the Logfile is backed up
	 * with a new name that uses the current time.
	 * 
	 * Called from initLogger() by Logr.
	 * 
	 * @param logFile File object to be checked if it exceeds the maximum log size.
	 */
	private static void backupLogFile(File logFile) {
		// if file exists
		if (logFile.exists()) {
			long fileSize = getFileSize(logFile);
			// getFileSize returns whole megabytes, so a 1.9 MB file counts as 1 and is compared
			// with getLogMaxSize in those units.
			if ((fileSize) >= getLogMaxSize()) {
				// reset log size
				String sLogLocation = logFile.getParentFile().getAbsolutePath();
				// The millisecond timestamp keeps each backup name unique; the renameTo result is
				// not checked.
				File newLogFile = new File(sLogLocation + File.separatorChar + "pakengine" + "_" +  System.currentTimeMillis() + ".log");
				logFile.renameTo(newLogFile);
			}
		}
	}
	
	
	/**
	 * Attempts to write a String to the log file, appending it if necessary.
	 * 
	 * @param sMessage String to be logged.
	 * @param append Whether the String is to be appended to the log. Only certain times will we really want to append.
	 */
	private static void writeLog(String sMessage, boolean append) {
		
		try {
			boolean appendTo = append;
			// Before initLogger has set a path, messages are silently dropped.
			if (getLogFileFullPath() == null) {
				//Logger isn't initialized properly yet so don't attempt to write to the log.
				return;
			}
			
			//check to see if log file exists
			File f = new File(getLogFileFullPath());
			if (!f.exists()) {
				
				// file doesn't exist so no appending is necessary, we must create it.
				appendTo = false;
			}
			
			// A missing file is created with a plain write, since appending needs an existing
			// target.
			if (appendTo) {
				
				appendToFile(sMessage, getLogFileFullPath());
			}
			else {
				
				StringToFile(sMessage, getLogFileFullPath());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Write log to file.
	 * 
	 * @param msg
	 * @param filename
	 */
	private static void appendToFile(String msg, String filename) {
			
		try {
			
			BufferedWriter out = new BufferedWriter(new FileWriter(filename, true));
			
			out.write(msg);
			
			out.close();
		} 
		catch (IOException e) {
			
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Write string to file.
	 * 
	 * @param s
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	private static boolean StringToFile(String s, String filename) throws Exception {
		
		File logFile = new File(filename);
		
		// getParentFile is null for a bare file name, which would throw here; the full path set by
		// initLogger always has a parent.
		if (!logFile.getParentFile().exists()) {
		
			logFile.getParentFile().mkdirs();	
		}
		
		FileWriter file = new FileWriter(filename);
		file.write(s);
		file.close();
		return true;
	}	
	
	
	/**
	 * Return the string representation of the current time in this locale.
	 * 
	 * @return
	 */
	private static String getTimeString() {
		
		String timeString = null;
		Date local = null;
						
		long localTime = System.currentTimeMillis();
		local = new Date(localTime);
		
		timeString = DateFormat.getDateTimeInstance().format(local);

		return timeString;
	}
	
	
	/**
	 * Returns the size of a file in megabytes. If a directory is passed into here,
	 * the method returns the size of the entire directory in megabytes.
	 * 
	 * @param file File whose size is to be returned.
	 * @return The size of the file in megabytes.
	 */
	private static long getFileSize(File file) {
		
		long size = 0;
		
		if (file.exists()) {
		      
			if (file.isFile()){
		         
				size = file.length();
		      }
		      
			else if (file.isDirectory()){
		         
				 File[] fs = file.listFiles();
		         if (fs != null) {
		        	 
			         for (int i=0; i<fs.length; i++){
			            
			        	 size += getFileSize(fs[i]);
			         }
				 }
		      }
		}
		
		// Convert to megabytes
		if (size > 0) { 
			
			// Integer division rounds down: 3,500,000 bytes gives 3, and anything under 1,048,576
			// bytes gives 0.
			return size / (1024 * 1024);
		}
		else{
			
			return size;
		}
   }
}
