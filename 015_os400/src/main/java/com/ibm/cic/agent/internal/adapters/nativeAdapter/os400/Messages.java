/*
 * Loads localized message text from a properties bundle into the public static String fields
 * below, once when the class loads. The bind overloads wrap their zero, three or four arguments in
 * an array and pass it to NLS.bind for substitution into such a message.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.os400;

import org.eclipse.osgi.util.NLS;

/**
 * Message keys
 */
@SuppressWarnings("nls")
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.os400.messages"; //$NON-NLS-1$
	/**
	 * NLS.initializeMessages fills this field from the bundle entry whose key equals the field
	 * name.
	 */
	public static String desktopIcon_error;
	public static String error_invalid_context;
	public static String error_create_file;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String bind(String message) {
		return NLS.bind(message, new Object[0]);
	}
	public static String bind(String message, Object arg0, Object arg1, Object arg2) {
		return NLS.bind(message, new Object[] { arg0, arg1, arg2 });
	}
	public static String bind(String message, Object arg0, Object arg1, Object arg2, Object arg3) {
		return NLS.bind(message, new Object[] { arg0, arg1, arg2, arg3 });
	}
}
