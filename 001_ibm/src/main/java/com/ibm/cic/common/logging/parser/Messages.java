/*
 * Loads the log parser's localized strings from the messages bundle into the static String fields,
 * such as the record parse error.
 */
package com.ibm.cic.common.logging.parser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.logging.parser.messages"; //$NON-NLS-1$

	public static String CicLogParser_error_parsing_log_record;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
