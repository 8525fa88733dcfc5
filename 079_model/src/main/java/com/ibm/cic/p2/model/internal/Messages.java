/*
 * Holds the localized message strings for this package. When the class is loaded,
 * NLS.initializeMessages fills each public static String field from the messages bundle entry with
 * the same key. The private constructor means the class is used only through these static fields.
 */
package com.ibm.cic.p2.model.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.p2.model.internal.messages"; //$NON-NLS-1$

	public static String CicP2Model_missingBundle;
	public static String CicP2Model_bundleStartFailed;
	public static String FilterReader_errEnd;
	public static String FilterReader_errInvalidOperator;
	public static String FilterReader_errMissingAttr;
	public static String FilterReader_errMissingFilter;
	public static String FilterReader_errUnexpectedChars;
	public static String FilterReader_errValue;
	public static String FilterReader_missingLParen;
	public static String FilterReader_missingRParen;
	public static String P2MetadataSource_errReadOnly;
	public static String P2Session_errCreateFailed;
	public static String P2Session_taskLabelOpen;
	public static String ServiceWrapper_errAquireService;
	public static String ServiceWrapper_errSerivceInstance;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
