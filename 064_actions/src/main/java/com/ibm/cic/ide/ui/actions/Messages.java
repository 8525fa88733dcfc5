/*
 * Localized strings for the launch action; the static initializer fills each public static field
 * from the BUNDLE_NAME properties bundle, matched by field name.
 */
package com.ibm.cic.ide.ui.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.ide.ui.actions.Messages"; //$NON-NLS-1$

	public static String LaunchInstallationManagerAction_noLauncherErrorTitle;
	public static String LaunchInstallationManagerAction_execLauncherErrorMessage_2;

	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

	private Messages() {
	}

}
