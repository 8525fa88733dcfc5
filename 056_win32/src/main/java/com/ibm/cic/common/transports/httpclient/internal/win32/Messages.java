/*
 * Supplies localized text for the win32 NTLM code: the static block has Eclipse NLS fill each
 * public static String field below from the bundle named by BUNDLE_NAME, matching each field name
 * to a key.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.transports.httpclient.internal.win32.messages"; //$NON-NLS-1$

	/**
	 * The two exception constructors bind these templates with callName, additionalInfo and the
	 * code, and the WithMessage variants also get the trimmed Windows text.
	 */
	public static String WindowsCallFailedWithLastErrorCodeException_winCallFailedWithCodeOnly;
	public static String WindowsCallFailedWithLastErrorCodeException_winCallFailedWithMessage;
	public static String WindowsCallFailedWithSecurityStatusCodeException_winSecCallFailedWithCodeOnly;
	public static String WindowsCallFailedWithSecurityStatusCodeException_winSecCallFailedWithMessage;

	public static String WinNTLMAuthGenerator_ntlmNegotiateMessageGenFailed;

	public static String WinNTLMAuthGenerator_ntlmAuthenticateMessageGenFailed;

	public static String WinNTLMSSP_unableToLoadNativeLibrary;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
