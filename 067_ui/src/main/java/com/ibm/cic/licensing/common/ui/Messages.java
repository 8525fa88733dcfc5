/*
 * Holds the UI plug-in's translatable strings as public static fields that the Eclipse NLS class
 * fills in when the class loads. The static block passes BUNDLE_NAME and this class to
 * NLS.initializeMessages, which matches each field name to a key in the properties bundle, so a
 * field name must stay identical to its key. Other classes read the fields directly, for example
 * the button labels in Messenger and the P2 configuration messages that UIEarlyStartup formats
 * with NLS.bind.
 */
package com.ibm.cic.licensing.common.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle, resolved by NLS as messages.properties in this package
     * plus any locale variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.cic.licensing.common.ui.messages"; //$NON-NLS-1$

    public static String Table_Title_Product;

    public static String Table_Title_Version;

    public static String Table_Title_LicType;

    public static String Table_Title_LicStatus;

    public static String Table_Title_Expiration;

    public static String Dialog_Title_LicInfo;

    public static String Button_Label_ManageLicenses;

    public static String Button_Tooltip_ManageLicenses;
    
    public static String Button_Label_Ignore;

    public static String Button_Label_ExitWorkbench;

    public static String Button_Label_RestartWorkbench;

    public static String Internel_Error_No_Msg;

    public static String ManageLicensesDialog_title;

    public static String ManageLicensesDialog_applyLicense;

    public static String ManageLicensesDialog_uninstall;

    public static String ManageLicensesDialog_refreshLicenseStatus;

    public static String ManageLicensesDialog_done;

    public static String ManageLicensesDialog_mustExitWorkbench;

    public static String EarlyLicenseCheck_noLicenseTitle;
    
    public static String EarlyLicenseCheck_LicenseConfigErrorTitle;
    
    /**
     * These three are used as patterns for NLS.bind in UIEarlyStartup, which inserts the name of
     * the P2 home directory property as the only argument.
     */
    public static String P2LicConfigPropNotFoundMessage;
    
    public static String P2LicConfigDirDontExistMessage;
    
    public static String P2LicConfigDirNoAccessMessage;

    public static String EarlyLicenseCheck_noFeatureLicenseMessage;
    
    public static String EarlyLicenseCheck_noProductLicenseMessage;
    
    public static String P2noFeatureLicenseMessage;
    
    public static String P2noProductLicenseMessage;

    public static String EarlyLicenseCheck_licenseWillExpireTitle;

    public static String EarlyLicenseCheck_trialFeatureLicenseWillExpireMessage;
    
    public static String EarlyLicenseCheck_trialProductLicenseWillExpireMessage;

    public static String EarlyLicenseCheck_otherFeatureLicenseWillExpireMessage;
    
    public static String EarlyLicenseCheck_otherProductLicenseWillExpireMessage;

    public static String EarlyLicenseCheck_usingTrialLicenseTitle;

    public static String EarlyLicenseCheck_usingTrialLicenseMessage;

    public static String EarlyLicenseCheck_licenseDisconnectModeTitle;
    
    public static String EarlyLicenseCheck_licenseDisconnectModeMessage;
    
    public static String EarlyLicenseCheck_incompatibleServerVersion;
    
    public static String EarlyLicenseCheck_incompatibleServerVersionTitle;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields and is never instantiated.
     */
    private Messages() {
    }

}
