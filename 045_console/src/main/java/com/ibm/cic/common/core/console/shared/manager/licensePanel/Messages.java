/*
 * Holds the localized license page texts. When the class loads, NLS fills each public static
 * String field from the key with the same name in the bundle named by BUNDLE_NAME.
 */
package com.ibm.cic.common.core.console.shared.manager.licensePanel;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.console.shared.manager.licensePanel.messages"; //$NON-NLS-1$

	public static String LicensePage_problems;
	public static String LicensePage_description;
	public static String LicensePage_accept;
	public static String LicensePage_decline;
	public static String LicensePage_multiaccept;
	public static String LicensePage_multidecline;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
