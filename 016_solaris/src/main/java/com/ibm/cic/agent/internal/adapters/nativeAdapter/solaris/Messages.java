/*
 * Loads localized message strings for the Solaris native adapter into the public static String
 * fields below when the class initializes. It also offers bind overloads that substitute zero,
 * three or four arguments into a template.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.solaris;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.solaris.messages"; //$NON-NLS-1$


	/**
	 * Passes an empty argument array so the template goes through the same NLS formatting as the
	 * other overloads.
	 */
	public static String bind(String template) {
		return bind(template, new Object[] {});
	}

	public static String bind(String template, Object binding1, Object binding2, Object binding3) {
		return bind(template, new Object[] { binding1, binding2, binding3 });
	}

	public static String bind(String template, Object binding1, Object binding2, Object binding3, Object binding4) {
		return bind(template, new Object[] { binding1, binding2, binding3, binding4 });
	}

	static Class messagesClass;

	public static String desktopIcon_error;

	public static String error_invalid_context;

	public static String error_create_file;

	static {
		Class clazz = messagesClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.ibm.cic.agent.internal.adapters.nativeAdapter.solaris.Messages"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass = clazz;
		}
		// Fills each public static String field whose name matches a key in the messages bundle,
		// using the class resolved just above.
		initializeMessages(BUNDLE_NAME, clazz);
	}

}
