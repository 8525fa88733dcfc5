/*
 * Holds localized message strings for this package, which NLS fills from the messages bundle when
 * the class loads. The bind overloads pack their arguments into an Object array and pass it to the
 * array form of bind.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.hpux;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.hpux.messages"; //$NON-NLS-1$

	public static String desktopIcon_error;
	public static String error_invalid_context;
	public static String error_create_file;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * With no arguments, the pattern is bound against an empty array.
	 */
	public static String bind(String arg0) {
		return bind(arg0, new Object[0]);
	}

	public static String bind(String arg0, Object arg1, Object arg2, Object arg3) {
		return bind(arg0, new Object[] { arg1, arg2, arg3 });
	}

	public static String bind(String arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		return bind(arg0, new Object[] { arg1, arg2, arg3, arg4 });
	}

}
