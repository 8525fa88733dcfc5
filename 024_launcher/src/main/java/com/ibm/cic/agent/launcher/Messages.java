/*
 * Binds each public static message field to its localized string from the properties bundle named
 * by BUNDLE_NAME when the class loads.
 */
package com.ibm.cic.agent.launcher;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.launcher.Messages"; //$NON-NLS-1$

	public static String LaunchAgentAction_noLauncherErrorMessage;
	public static String LaunchAgentAction_noLauncherErrorTitle;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
