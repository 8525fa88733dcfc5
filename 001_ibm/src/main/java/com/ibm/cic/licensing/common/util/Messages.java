/*
 * Supplies localized texts for parse errors: on class load, NLS.initializeMessages sets each
 * public String field from the messages bundle entry whose key matches the field's name.
 */
package com.ibm.cic.licensing.common.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.common.util.messages"; //$NON-NLS-1$

	public static String parse_error;
	public static String missing_required_attribute;
	public static String unexpected_attribute;
	public static String illegal_value_for_attribute;
	public static String unexpected_element;
	public static String unexpected_character_data;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
