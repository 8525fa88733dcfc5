package com.ibm.cic.common.logging;

/**
 * Records exceptions that the caller handles or ignores, at DEBUG level, so that they can still
 * be found in the debug log.
 */
public class ExceptionUtil {

	private static final Logger log = Logger.getLogger(ExceptionUtil.class);

	/** Logs an expected exception at DEBUG level. */
	public static void debugLog(Throwable e) {
		if (log.isDebugLoggable())
			log.log(Level.DEBUG, "Exception handled", e); //$NON-NLS-1$
	}

	/** Logs at DEBUG level an exception that is ignored and whose handling ought to be reviewed. */
	public static void debugLogToReview(Throwable e) {
		if (log.isDebugLoggable())
			log.log(Level.DEBUG, "Exception ignored, to review", e); //$NON-NLS-1$
	}
}
