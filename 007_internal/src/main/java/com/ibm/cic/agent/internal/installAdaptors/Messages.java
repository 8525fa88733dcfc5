/*
 * Holds the localized message texts used by the install-adaptor operations, as public static
 * String fields with one field per message. A static initializer passes the bundle name and this
 * class to Statuses.ST.initializeMessages. Java runs that block before the first read of any
 * field, so callers such as SetConfigurationPreferenceOperation can format a field with NLS.bind
 * straight away. Fields ending in $uid, $explanation or $useraction sit beside the field with the
 * same base name as companion entries for that message.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS, yet its fields are filled by the call to Statuses.ST rather than by
 * NLS.initializeMessages; no field is assigned in this class, and other code only reads them.
 */
public class Messages extends NLS {
    /**
     * Base name of the message resource, in the same package as this class; it is passed with
     * Messages.class in the static block, so changing it changes where every field below gets its
     * text.
     */
    private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.installAdaptors.messages"; //$NON-NLS-1$

    /**
     * Field names start with the component they belong to and are referred to by name from other
     * classes, so a rename here must be carried to every caller and to the bundle entry.
     */
    public static String EclipseInstallAdaptor_problems_installing_ius;
    public static String EclipseInstallAdaptor_context_incomplete;
    public static String EclipseInstallAdaptor_malformed_variable;

    /**
     * Bound with two arguments by SetConfigurationPreferenceOperation, the targeted configuration
     * and the install context, when flushing a preference node fails.
     */
    public static String EclipseInstallAdaptor_preferences_save_failed;

    public static String EclipseInstallAdaptor_missing_artifact_for_bundle_or_feature;
    public static String EclipseInstallAdaptor_error_getting_artifact_location;
    public static String EclipseInstallAdaptor_error_creating_bundlefile_for_path;
    public static String EclipseInstallAdaptor_error_installing_agent_bundle;
    public static String EclipseInstallAdaptor_error_removing_agent_bundle;
    public static String EclipseInstallAdaptor_loadedOfferingBundlesDetected;
    public static String EclipseInstallAdaptor_configuration_location_not_set;

    public static String EclipseInstallAdaptor_problemValidatingEclipseInstallation;
    public static String EclipseInstallAdaptor_problemLoadingEclipseConfiguration;

    public static String EclipseInstallAdaptor_unsatisfiedConstraintsWarning;
    /**
     * Each $uid field pairs with the unsuffixed field of the same base name, here
     * EclipseInstallAdaptor_unsatisfiedConstraintsWarning; keep the shared base when renaming
     * either one.
     */
    public static String EclipseInstallAdaptor_unsatisfiedConstraintsWarning$uid;
    public static String EclipseInstallAdaptor_unsatisfiedConstraintsError;
    public static String EclipseInstallAdaptor_unsatisfiedConstraintsError$uid;
    public static String EclipseInstallAdaptor_unsatisfiedConstraintWarning;
    public static String EclipseInstallAdaptor_unsatisfiedConstraintWarning$uid;
    public static String EclipseInstallAdaptor_unsatisfiedConstraintError;
    public static String EclipseInstallAdaptor_unsatisfiedConstraintError$uid;
    public static String EclipseInstallAdaptor_unresolvedBundleWarning;
    public static String EclipseInstallAdaptor_unresolvedBundleWarning$uid;
    /**
     * Only unresolvedBundleWarning has $explanation and $useraction companions besides its $uid,
     * giving it four fields in all.
     */
    public static String EclipseInstallAdaptor_unresolvedBundleWarning$explanation;
    public static String EclipseInstallAdaptor_unresolvedBundleWarning$useraction;
    public static String EclipseInstallAdaptor_unresolvedBundleError;
    public static String EclipseInstallAdaptor_unresolvedBundleError$uid;
    public static String EclipseInstallAdaptor_validating_eclipse_configuration;
    public static String EclipseInstallAdaptor_error_configuring_bundle;
    public static String EclipseInstallAdaptor_error_configuring_bundle$uid;
    public static String EclipseInstallAdaptor_singleton_bundle_error;
    public static String EclipseInstallAdaptor_singleton_bundle_error$uid;
    public static String EclipseInstallAdaptor_non_singleton_bundle_error;
    public static String EclipseInstallAdaptor_non_singleton_bundle_error$uid;

    public static String EclipseInstallAdaptor_plan_verifier_disabled;

    public static String BundleFile_directory_could_not_be_created;
    public static String BundleFile_file_is_not_a_directory;

    public static String PlatformConfigurationState_missingExecutionEnvironment;
    public static String PlatformConfigurationState_nonMatchingBundleId;
    public static String EclipseQualificationOperation_problemQualifyingEclipseInstallation;
    public static String EclipseQualificationOperation_missingConfigIni;
    public static String EclipseQualificationOperation_platformVersionError;
    /**
     * intolerableFeatures has a $uid companion, while the singular intolerableFeature and
     * effectivelyIntolerableFeature below do not.
     */
    public static String EclipseQualificationOperation_intolerableFeatures;
    public static String EclipseQualificationOperation_intolerableFeatures$uid;
    public static String EclipseQualificationOperation_intolerableFeature;
    public static String EclipseQualificationOperation_effectivelyIntolerableFeature;
    public static String EclipseQualificationOperation_unsatisfiedConstraintsError;
    public static String EclipseQualificationOperation_unsatisfiedConstraintsError$uid;
    public static String EclipseQualificationOperation_unsatisfiedConstraintsWarning;
    public static String EclipseQualificationOperation_unsatisfiedConstraintsWarning$uid;
    public static String EclipseQualificationOperation_unsatisfiedConstraintError;
    public static String EclipseQualificationOperation_unsatisfiedConstraintError$uid;
    public static String EclipseQualificationOperation_unsatisfiedConstraintWarning;
    public static String EclipseQualificationOperation_unsatisfiedConstraintWarning$uid;
    public static String EclipseQualificationOperation_okToUpdate;
    public static String EclipseQualificationOperation_updatedRequired;
    public static String EclipseQualificationOperation_operationCancelledByTheUser;
    public static String EclipseQualificationOperation_featureToUpdate;
    public static String EclipseQualificationOperation_bundleToUpdate;
    public static String EclipseQualificationOperation_bundlesWithUnspecifiedTolerances;
    public static String EclipseQualificationOperation_bundleWithUnspecifiedTolerance;
    public static String EclipseQualificationOperation_missingFeature;
    public static String EclipseQualificationOperation_eclipseCouldNotbeInitialized;

    public static String NewProfileInitializationOperation_missingVmArgument;
    public static String NewProfileInitializationOperation_addMissingVmArgument;
    public static String NewProfileInitializationOperation_addMissingVmArgumentDetails;

    public static String NewProfileQualificationOperation_existingJreInvocationFailed;
    public static String NewProfileQualificationOperation_retryingJreInvocation;
    public static String NewProfileQualificationOperation_existingJVMIncompatibilty;
    public static String NewOfferingQualificationOperation_eclipseProductError;
    public static String NewOfferingQualificationOperation_eclipsePlatformPropertiesError;

    public static String ConfigurationValidator_missingFeaturesOrBundles;
    public static String ConfigurationValidator_featureNotFound;

    public static String ConfigurationValidator_bundleNotFound;

    public static String P2EclipseInstallAdaptor_noP2Repository;
    public static String P2EclipseInstallAdaptor_unitNotFound;
    public static String P2EclipseInstallAdaptor_noAgent;

    static {
        // initialize the string constants
        Statuses.ST.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private and empty so no instance is made; every message is reached through the static
     * fields.
     */
    private Messages() {
    }
}
