package com.ibm.cic.planverifier;

import java.util.Date;

import org.eclipse.osgi.service.debug.DebugOptions;

/**
 * Defines a class to hold trace settings. 
 * Provides utility methods to enable tracing.
 */
public class Tracing {

	public static boolean DEBUG = false;
	public static boolean DEBUG_CORE_UNITS = false;
	
	static {
		// The options are read once, when the class loads; changing the options later has no
		// effect. Without a DebugOptions service both flags stay false.
		DebugOptions options =(DebugOptions)ServiceHelper.getService(VerifierActivator.getContext(), DebugOptions.class.getName()); 
		if (options!=null) {
			DEBUG = options.getBooleanOption("com.ibm.cic.planverifier/debug", false); //$NON-NLS-1$
			// Core-unit tracing is read only when general debug is on.
			if (DEBUG) {
				DEBUG_CORE_UNITS = options.getBooleanOption("com.ibm.cic.planverifier/corebundles", false); //$NON-NLS-1$
			}
		}
	}
	/**
	 * Log a string in debug mode.
	 * 
	 * @param string
	 *            the string to be logged.
	 */
	public static void debug(String string) {
		StringBuffer data = new StringBuffer();
		data.append("[planverifier] "); //$NON-NLS-1$
		data.append(new Date(System.currentTimeMillis()));
		data.append(" - ["); //$NON-NLS-1$
		data.append(Thread.currentThread().getName());
		data.append("] "); //$NON-NLS-1$
		data.append(string);
		// This writes to standard output, not to the platform log.
		System.out.println(data.toString());
	}
}
