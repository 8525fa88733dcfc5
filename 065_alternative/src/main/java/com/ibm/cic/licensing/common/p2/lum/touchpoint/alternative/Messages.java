/*
 * Holds localized message strings: at class load, NLS fills each public static String field from
 * the properties bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative.messages"; //$NON-NLS-1$

	public static String no_LumLicFile_param_found;
	public static String no_LumLicFile_exist;
	public static String error_lum_install;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
