package com.ibm.cic.licensing.common.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Static log and trace facade of the licensing code. Messages go to the platform log of the
 * bundle holding this class when the platform runs, else to standard error. Tracing is
 * switched on by the debug options below.
 */
public class Logger {

	public static final String PLUGIN_ID = "com.ibm.cic.licensing.common"; //$NON-NLS-1$

	public static final int INFO = IStatus.INFO;
	public static final int WARNING = IStatus.WARNING;
	public static final int ERROR = IStatus.ERROR;

	/** Debug option for method level tracing. */
	public static final String DEBUG_METHODS = PLUGIN_ID + "/debug/methods"; //$NON-NLS-1$
	/** Debug option for tracing of caught exceptions. */
	public static final String DEBUG_EXCEPTIONS = PLUGIN_ID + "/debug/exceptions"; //$NON-NLS-1$

	public static boolean isTracing(String option) {
		if (!Platform.isRunning()) {
			return false;
		}
		return "true".equalsIgnoreCase(Platform.getDebugOption(option)); //$NON-NLS-1$
	}

	public static void trace(String msg) {
		System.out.println("[" + PLUGIN_ID + "] " + msg); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Traces the message, and the exception too when exception tracing is on. */
	public static void trace(String msg, Throwable e) {
		trace(msg);
		if (e != null && isTracing(DEBUG_EXCEPTIONS)) {
			e.printStackTrace(System.out);
		}
	}

	public static void logNtrace(String msg) {
		logNtrace(INFO, msg, null);
	}

	public static void logNtrace(String msg, Throwable e) {
		logNtrace(ERROR, msg, e);
	}

	public static void logNtrace(int severity, String msg) {
		logNtrace(severity, msg, null);
	}

	/**
	 * Logs the message with the given severity, and traces it too when method tracing is on.
	 */
	public static void logNtrace(int severity, String msg, Throwable e) {
		log(new Status(severity, PLUGIN_ID, 0, msg == null ? "" : msg, e)); //$NON-NLS-1$
		if (isTracing(DEBUG_METHODS)) {
			trace(msg);
			if (e != null && isTracing(DEBUG_EXCEPTIONS)) {
				e.printStackTrace(System.out);
			}
		}
	}

	private static void log(IStatus status) {
		Bundle bundle = Platform.isRunning() ? FrameworkUtil.getBundle(Logger.class) : null;
		if (bundle != null) {
			ILog log = Platform.getLog(bundle);
			log.log(status);
			return;
		}
		System.err.println("[" + PLUGIN_ID + "] " + status.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		if (status.getException() != null) {
			status.getException().printStackTrace(System.err);
		}
	}
}
