/*
 * Holds the localized strings for the license console pages. The static initializer has NLS fill
 * each public static field from the messages bundle entry whose key matches the field name, so a
 * field and its bundle key must be renamed together.
 */
package com.ibm.cic.common.core.console.shared.pages.licensePanel;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.console.shared.pages.licensePanel.messages"; //$NON-NLS-1$
	
	public static String ConLicenseNotAcceptedPage_banner;
	public static String ConLicensePage_licensePageBanner;
	public static String ConLicensePage_options;
	public static String ConLicensePage_viewLicenseListHeader;
	public static String ConLicenseViewPage_allPages;
	public static String ConLicenseViewPage_pageDown;
	public static String ConLicenseViewPage_pageXofN;
	public static String ConLicenseViewPage_pageUp;
	public static String ConLicenseViewPage_readLicenseBanner;
	public static String ConLicenseViewPage_return;
	public static String ConLicenseViewPage_showPages;
	public static String ConLicenseViewPage_Cancel;
	
	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    } 
	
	/**
	 * Private so that the class is never instantiated; only its static fields are used.
	 */
	private Messages(){
    	
    }
}
