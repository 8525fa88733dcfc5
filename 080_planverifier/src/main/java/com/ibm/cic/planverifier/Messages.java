/*
 * Holds the plan verifier's localized texts as static String fields, filled from a resource bundle
 * when the class loads.
 */
package com.ibm.cic.planverifier;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.cic.planverifier.messages"; //$NON-NLS-1$
    public static String Verifier_Plan_verification_unsuccesful;
    public static String Verifier_Uninstalling_bundle;
    public static String Verifier_Site_readOnly;
    public static String Verifier_Installing_lower_feature_version;
    public static String Verifier_Update_unsafe;
    public static String Verifier_Current_configuration_state_warning;
    public static String Verifier_Bundle_not_in_profile;
    public static String Verifier_Cannot_verify;
    public static String Verifier_BootstrapPluginVersionChange;
    
    static {
        // Sets each field from the bundle key with the same name, so a renamed field needs its key
        // renamed too.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
