/*
 * Exposes localized license-panel text, filled from a properties bundle by NLS when the class
 * first loads.
 */
package com.ibm.cic.agent.core.console.manager.licensePanel;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.console.manager.licensePanel.messages"; //$NON-NLS-1$
	
	/**
	 * NLS assigns this from the bundle entry whose key matches the field name.
	 */
	public static String LicensePage_DeclineMsg_Install;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
