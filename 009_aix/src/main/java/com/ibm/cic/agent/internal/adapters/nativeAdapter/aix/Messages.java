/*
 * Holds the localized message strings of this package: the static block fills each public static
 * String field from the bundle entry with the same name.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.aix.messages"; //$NON-NLS-1$

	public static String desktopIcon_error;

	public static String error_invalid_context;

	public static String error_create_file;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * These overloads pack their arguments into an array for the NLS array form of bind.
	 */
	public static String bind(String message) {
		return bind(message, new Object[0]);
	}
	
	public static String bind(String message, Object arg0, Object arg1, Object arg2) {
		return bind(message, new Object[] { arg0, arg1, arg2 });
	}

	public static String bind(String message, Object arg0, Object arg1, Object arg2, Object arg3) {
		return bind(message, new Object[] { arg0, arg1, arg2, arg3 });
	}

	
	
}
