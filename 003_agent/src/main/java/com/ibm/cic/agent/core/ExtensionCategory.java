package com.ibm.cic.agent.core;

/**
 * These are constant values for the extension points categories
 */
public class ExtensionCategory {

	/**
	 * The id for the category that may contain multiple extension point items for the offering and/or fix
	 * license.
	 */
	public static final String OFFERING_LICENSE = "OfferingLicense"; //$NON-NLS-1$

	/**
	 * The id for the category that may contain multiple extension point items for the branding
	 * for a specific offering or fix.
	 */
	public static final String OFFERING_BRANDING = "OfferingBranding"; //$NON-NLS-1$

	/**
	 * The id for the extension point category that may contain multiple extension point items for the offering and/or fix
	 * that contains wizard pages.
	 */
	public static final String INSTALL_WIZARD_PAGES = "InstallWizardPages"; //$NON-NLS-1$

	/**
	 * The id for the extension point category that may contain multiple extension point items for the offering and/or fix
	 * that can handle a install life cycle event.
	 */
	public static final String INSTALL_HANDLER = "InstallHandler"; //$NON-NLS-1$
	/**
	 * Return array of all extension categories
	 */
	public static final String[] ALL = new String[] { OFFERING_LICENSE, OFFERING_BRANDING, INSTALL_WIZARD_PAGES, INSTALL_HANDLER };
}
