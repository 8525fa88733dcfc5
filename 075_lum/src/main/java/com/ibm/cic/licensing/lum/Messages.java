/*
 * Fills the static String fields from the com.ibm.cic.licensing.lum.messages bundle when the class
 * loads. LUMCheck binds Invalid_Lum_ID with a product id.
 */
package com.ibm.cic.licensing.lum;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.lum.messages"; //$NON-NLS-1$
	
	public static String Invalid_Lum_ID;

	static {
	  NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	 	// Do not instantiate
	}
}
