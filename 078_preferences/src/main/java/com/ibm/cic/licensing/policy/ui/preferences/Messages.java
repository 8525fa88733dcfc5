/*
 * Holds the pages' localized strings; NLS.initializeMessages fills each public static String field
 * from the bundle BUNDLE_NAME when the class loads.
 */
package com.ibm.cic.licensing.policy.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.policy.ui.preferences.Messages"; //$NON-NLS-1$

	public static String preferencesTitle;
	public static String writeError;

	static {
		// initialize resource bundle
		Class c = Messages.messagesClass;
		if (c == null) {
			try {
				// Loads the class named like the bundle, cached in messagesClass.
				c = Class.forName(BUNDLE_NAME);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass = c;
		}
		NLS.initializeMessages(BUNDLE_NAME, c);
	}

	static Class messagesClass;
}
