package com.ibm.cic.agent.core;

/**
 * These values are string keys used to group extensions. ALL has to be updated whenever a category
 * is added.
 */
public class ExtensionCategory {
	
	/**
	 * 
	 * This category should only be applicable to offerings
	 * 
	 * Extensions that are described under this category should implement IAgentLicenseProvider
	 */
	public static final String OFFERING_LICENSE = "OfferingLicense";
	
	/**
	 * 
	 * This extension may be applicable to either an offering or fix.
	 * 
	 * Extensions that are described under this category should implement IAgentBrandingProvider
	 */
	public static final String OFFERING_BRANDING = "OfferingBranding";
	
	/**
	 * This category should only be applicable to offerings
	 */
	public static final String INSTALL_WIZARD_PAGES = "InstallWizardPages";
	
	/**
	 * This category should only be applicable to offerings
	 */
	public static final String INSTALL_HANDLER = "InstallHandler";
	
	/**
	 * A list of all extension categories
	 */
	public static final String[] ALL = {
		OFFERING_LICENSE,
		OFFERING_BRANDING,
		INSTALL_WIZARD_PAGES,
		INSTALL_HANDLER,	
	};
}
