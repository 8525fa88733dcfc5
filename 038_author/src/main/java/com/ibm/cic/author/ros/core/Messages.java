/*
 * Loads the PULock_InstanceLocationNotFound text from the messages bundle into its static field
 * when the class is first loaded.
 */
package com.ibm.cic.author.ros.core;

import org.eclipse.osgi.util.NLS;

/**
 * Translated messages of the authoring core.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.author.ros.core.messages"; //$NON-NLS-1$

	public static String PULock_InstanceLocationNotFound;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
