/*
 * Holds the one translatable string of the internal test fix code, which NLS fills from the
 * internal messages bundle when the class loads.
 */
package com.ibm.cic.dev.core.newTestFix.internal;

import org.eclipse.osgi.util.NLS;

/**
 * messages of the test fix operations
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.dev.core.newTestFix.internal.messages"; //$NON-NLS-1$
	public static String PopulateProjectFromTemplates_failedToPopulateProject;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
