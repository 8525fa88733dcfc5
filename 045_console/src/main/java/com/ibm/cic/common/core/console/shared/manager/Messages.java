/*
 * Exposes the localized disk prompt texts. When the class loads, NLS fills each public static
 * String field from the bundle key with the same name.
 */
package com.ibm.cic.common.core.console.shared.manager;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.console.shared.manager.messages"; //$NON-NLS-1$

	public static String DiskChangePrompt_insertDiskLabel;

	public static String DiskChangePrompt_insertDiskLabelWithSetLabel;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
