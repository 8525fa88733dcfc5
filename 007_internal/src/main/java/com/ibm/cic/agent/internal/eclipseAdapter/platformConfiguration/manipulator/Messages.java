/*
 * Holds the localized message strings of the configuration manipulator. When the class is first
 * loaded, NLS fills each public static field from the properties bundle named by BUNDLE_NAME,
 * matching fields to keys by name.
 */
package com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.messages"; //$NON-NLS-1$

	public static String ConfigurationEditor_Did_Not_Find;
	public static String ConfigurationEditor_Eclipse_Install_Not_Found;
	public static String ConfigurationEditor_Error_Reading;
	public static String ConfigurationEditor_Error_Writing;
	public static String ConfigurationEditor_File_Not_Found;
	public static String ConfigurationEditor_Bundles_Not_Found;
	public static String ConfigurationEditor_Bundle_Not_Found;
	public static String ConfigurationEditor_Initialize_Failed;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated and only its static fields are used.
	 */
	private Messages() {
	}
}
