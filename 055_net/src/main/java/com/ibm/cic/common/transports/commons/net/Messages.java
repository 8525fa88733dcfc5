/*
 * NLS fills the public static String fields at class initialization, matching each field name to a
 * key in the messages bundle.
 */
package com.ibm.cic.common.transports.commons.net;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.transports.commons.net.messages"; //$NON-NLS-1$

	public static String FtpCommonsNetDownloadHandler_retrieveFileStream_returns_null;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
