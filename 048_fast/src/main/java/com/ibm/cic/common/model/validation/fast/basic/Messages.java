/*
 * Holds localized message texts for the assembly and reference validators. The static initializer
 * uses NLS.initializeMessages to fill each public static String field from the entry with the same
 * name in the bundle named by BUNDLE_NAME. Because of this, a field can only be renamed together
 * with its bundle key.
 */
package com.ibm.cic.common.model.validation.fast.basic;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle, resolved in the same package as this class.
     */
    private static final String BUNDLE_NAME = "com.ibm.cic.common.model.validation.fast.basic.messages";//$NON-NLS-1$

    public static String AssemblyValidator_DisplayName;
    public static String AssemblyValidator_AsmHasDupShareableEntity;
    public static String AssemblyValidator_AsmHasSimilarShareableEntitiesWithDiffTolerance;
    public static String AssemblyValidator_AsmHasSimilarShareableEntitiesWithDiffSelectors;
    public static String AssemblyValidator_SEHasSelectorReqdShareableEntitiesWithDisjointTolerance;
    public static String ReferenceValidator_DisplayName;
    public static String ReferenceValidator_FailedToLocateAsm;
    public static String ReferenceValidator_UnresolvedInclude;
    public static String ReferenceValidator_MissingArtifact;
    public static String ReferenceValidator_VerOutsideToleranceInISE;
    public static String ReferenceValidator_ResolvingArtifacts;
    public static String ReferenceValidator_UnitIsNotSelectedByAnySelector;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
