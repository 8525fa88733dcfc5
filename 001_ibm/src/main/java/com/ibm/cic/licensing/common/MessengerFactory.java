package com.ibm.cic.licensing.common;

import com.ibm.cic.licensing.common.util.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Gives the messenger of the licensing UI plug-in (com.ibm.cic.licensing.common.ui) where it is
 * installed; without it, messages go to the log.
 */
public class MessengerFactory {

	private static final String UI_PLUGIN_ID = "com.ibm.cic.licensing.common.ui"; //$NON-NLS-1$

	private static final String UI_MESSENGER_CLASS = "com.ibm.cic.licensing.common.ui.Messenger"; //$NON-NLS-1$

	private static IMessengerProvider messenger = null;

	public static synchronized IMessengerProvider getMessenger() {
		if (messenger == null) {
			Bundle bundle = Platform.getBundle(UI_PLUGIN_ID);
			if (bundle != null) {
				try {
					messenger = (IMessengerProvider) bundle.loadClass(UI_MESSENGER_CLASS).newInstance();
				} catch (Exception e) {
					Logger.logNtrace("Cannot create the licensing UI messenger", e); //$NON-NLS-1$
				}
			}
			if (messenger == null) {
				messenger = new IMessengerProvider() {
					public void displayErrorWithDetailsAndExit(String message, String details) {
						Logger.logNtrace(Logger.ERROR, message + ": " + details); //$NON-NLS-1$
						// no dialog to show it in: the program ends all the same
						System.exit(1);
					}
				};
			}
		}
		return messenger;
	}

	private MessengerFactory() {
	}
}
