/*
 * Holds the operating system names shown to users, which ProfileOS reads; loading the class fills
 * each public static String field from the messages bundle.
 */
package com.ibm.cic.common.core.definitions;

import org.eclipse.osgi.util.NLS;

/**
 * The names of the profile definitions shown to a user.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.definitions.messages"; //$NON-NLS-1$

	public static String ProfileOS_aix;
	public static String ProfileOS_hpux;
	public static String ProfileOS_linux;
	public static String ProfileOS_macosx;
	public static String ProfileOS_solaris;
	public static String ProfileOS_win32;

	static {
		// Each field takes the bundle value whose key equals the field's name, so a renamed field
		// needs the same key renamed in the bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
