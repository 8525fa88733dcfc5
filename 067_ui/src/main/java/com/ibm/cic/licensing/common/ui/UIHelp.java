/*
 * Builds the context help ids for the licensing dialogs and the activate-product link by joining
 * the plug-in id, a dot and a fixed name, so each id has the form pluginId.Name.
 * Activator.getPluginId is called once, when this class is first loaded.
 */
package com.ibm.cic.licensing.common.ui;

public class UIHelp {

    /**
     * Context help ids
     */
    public static final String PLUGIN_ID_PREFIX = Activator.getPluginId() + "."; //$NON-NLS-1$
    /**
     * PLUGIN_ID_PREFIX is declared above these because static fields are initialized in textual
     * order.
     */
    public static final String CONTEXT_ManageLicensesDialog = PLUGIN_ID_PREFIX + "ManageLicensesDialog"; //$NON-NLS-1$
    public static final String CONTEXT_EarlyLicenseCheck_noLicenseDialog = PLUGIN_ID_PREFIX + "EarlyLicenseCheck_noLicenseDialog"; //$NON-NLS-1$
    public static final String CONTEXT_EarlyLicenseCheck_trialLicenseWillExpireDialog = PLUGIN_ID_PREFIX + "EarlyLicenseCheck_trialLicenseWillExpireDialog"; //$NON-NLS-1$
    public static final String CONTEXT_EarlyLicenseCheck_otherLicenseWillExpireDialog = PLUGIN_ID_PREFIX + "EarlyLicenseCheck_otherLicenseWillExpireDialog"; //$NON-NLS-1$
    public static final String CONTEXT_EarlyLicenseCheck_usingTrialLicenseDialog = PLUGIN_ID_PREFIX + "EarlyLicenseCheck_usingTrialLicenseDialog"; //$NON-NLS-1$
    public static final String CONTEXT_EarlyLicenseCheck_licenseDisconnectModeDialog = PLUGIN_ID_PREFIX + "EarlyLicenseCheck_licenseDisconnectModeDialog"; //$NON-NLS-1$
    public static final String CONTEXT_EarlyLicenseCheck_incompatibleServerVersionDialog = PLUGIN_ID_PREFIX + "EarlyLicenseCheck_incompatibleServerVersionDialog"; //$NON-NLS-1$
    public static final String CONTEXT_ActivateProductLink = PLUGIN_ID_PREFIX + "ActivateProductLink"; //$NON-NLS-1$

}
