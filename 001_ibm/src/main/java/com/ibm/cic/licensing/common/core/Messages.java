/*
 * Localized licensing strings: the static block fills each public static field from the messages
 * bundle by matching its name to a key, so renaming a field also means renaming its key.
 */
package com.ibm.cic.licensing.common.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.common.core.messages"; //$NON-NLS-1$

	public static String LicenseType_Floating;
	public static String LicenseType_Nodelocked;
	public static String LicenseType_Perm;
	public static String LicenseType_Term;
	public static String LicenseType_Trial;
	public static String LicenseType_Unknown;
	public static String Key_Available;
	public static String Key_Expired;
	public static String Key_Expires_In_Days;
	public static String Key_Not_Available;
	public static String LicenseServerAvailable;
	public static String LicenseServerNoKey;
	public static String LicenseServerNotAvailable;
	public static String LicenseServerNotAvailableNoKey;
	public static String Running_Disconnected_Mode;
	/**
	 * Bound with the absolute path of the license directory as {0}.
	 */
	public static String LicenseDir_Access_Denied;
	public static String License_Required;
	public static String License_Purchase_Link;
	/**
	 * Bound with the license type as {0} and the product name as {1}.
	 */
	public static String No_License_Provider;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
