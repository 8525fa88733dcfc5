/*
 * Holds the localized validation strings: the static initializer has the Eclipse NLS class fill
 * each public static String field from the bundle named by BUNDLE_NAME, matching keys to field
 * names.
 */
package com.ibm.cic.common.core.model.internal.validation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.cic.common.core.model.internal.validation.messages"; //$NON-NLS-1$
	public static String ValidationService_ProgressInvokingValidators;
	public static String ValidationService_ProgressInvoking;
    public static String ValidationUtil_ERROR;
    public static String ValidationUtil_WARNING;
    public static String InconsistentIUValidation_TaskInconsistentIUs;
    public static String InconsistentIUValidation_InconsistentIUs;
    public static String InconsistentIUValidation_InconsistentIUsVariant;
    public static String InconsistentIUValidation_InconsistentIUParent;

    static {
        initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
