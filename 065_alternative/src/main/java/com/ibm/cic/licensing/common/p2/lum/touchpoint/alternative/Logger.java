/*
 * Sends plugin messages to the Eclipse platform log for this bundle, or prints them to standard
 * output when no bundle log can be obtained. The static block reads the debug option once, at
 * class load, and tries to bind the log. Every log method retries the binding while it is still
 * null, so messages sent before the bundle resolves go to the console and later ones go to the
 * platform log. debug messages appear only if the option was "true" at class load, and they are
 * logged at INFO severity.
 */
package com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class Logger {

	private static ILog logger;
	private static final String PLUGIN_ID = "com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative";
	private static final String DEBUG_OPTION = PLUGIN_ID + "/debug";

	private static boolean DEBUG = false;

	static {
		// Activate debug
		String s = Platform.getDebugOption(DEBUG_OPTION);
		if ("true".equalsIgnoreCase(s)) {
			DEBUG = true;
		}
		intializeLogger();
	}

	private static void intializeLogger() {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		// A null bundle leaves logger null, and the log methods then fall back to the console.
		logger = bundle == null ? null : Platform.getLog(bundle);
	}

	public static void info(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	public static void log(int sev, String message) {
		if (logger == null) {
			intializeLogger();
		}
		if (logger == null) {
			log2console(message, null);
		} else {
			logger.log(new Status(sev, PLUGIN_ID, message));
		}
	}

	public static void log(int sev, String message, Exception e) {
		if (logger == null) {
			intializeLogger();
		}
		if (logger == null) {
			log2console(message, e);
		} else {
			logger.log(new Status(sev, PLUGIN_ID, message, e));
		}
	}

	public static void log(Status status) {
		if (logger == null) {
			intializeLogger();
		}
		if (logger == null) {
			log2console(status.getMessage(), status.getException());
		} else {
			logger.log(status);
		}
	}

	public static void error(Exception ex) {
		log(IStatus.ERROR, ex.getMessage(), ex);
	}

	public static void error(String message) {
		log(IStatus.ERROR, message);
	}

	public static void debug(String message) {
		if (DEBUG) {
			log(new Status(IStatus.INFO, PLUGIN_ID, message));
		}
	}

	private static void log2console(String message, Throwable e) {
		System.out.println("Logger not initialized...LOG: " + message);
		if (e != null) {
			e.printStackTrace();
		}
	}

	public static void log(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}
}
