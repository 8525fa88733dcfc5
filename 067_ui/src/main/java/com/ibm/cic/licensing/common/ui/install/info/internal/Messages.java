/*
 * Supplies localized error texts for parsing install-info XML and for looking up installation
 * locations and launcher paths. When the class loads, NLS fills each public static String field
 * from the bundle's entry with the same key.
 */
package com.ibm.cic.licensing.common.ui.install.info.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS resolves and loads during class initialization.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.common.ui.install.info.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly; renaming one without its key leaves it
	 * unmatched.
	 */
	public static String InstallInfoParser_parseError;
	public static String InstallInfoParser_unexpectedVersion;
	public static String InstallInfoParser_unexpectedCharacterData;
	public static String InstallInfoParser_unexpectedElement;
	public static String InstallInfoParser_unexpectedAttribute;
	public static String InstallInfoParser_illegalValueForAttribute;
	public static String InstallInfoParser_missingRequiredAttribute;
	
	public static String InstallInfoUtils_missingCicAppDataLocation;
	public static String InstallInfoUtils_missingImLocation;
	public static String InstallInfoUtils_missingImPackage;
	public static String InstallInfoUtils_missingImLauncherPath;
	public static String InstallInfoUtils_missingImLauncher;
	public static String InstallInfoUtils_noInstallLocation;
	public static String InstallInfoUtils_missingInstallLocation;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
