/*
 * Holds localized message strings: the static block has NLS fill each public static String field
 * from the bundle named by BUNDLE_NAME.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.aix.messages"; //$NON-NLS-1$
	public static String error_create_file;
	 
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
