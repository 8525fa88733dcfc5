/*
 * Holds the localized message texts for the model package. Eclipse NLS fills each public static
 * String field from a properties bundle when the class is first initialized. Code such as Feature
 * reads the fields directly as message patterns and passes them to the bind overloads to fill
 * numbered placeholders. The fields must be plain non-final statics whose names match keys in the
 * bundle, because the fields are matched to keys by name.
 */
package com.ibm.cic.common.core.model.internal;

public class NLS extends org.eclipse.osgi.util.NLS {
	/**
	 * Names the messages properties bundle in this package. initializeMessages resolves it through
	 * the class loader and uses locale-specific variants where they exist.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.model.internal.messages";//$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle. Renaming a field without renaming its key
	 * leaves the field without its text, so every rename must happen on both sides.
	 */
	public static String CICParser_error_parsing_meta_data;
	public static String CICParser_two_units_with_the_same_id;
	public static String CICParser_cannot_find_assembly_of;
	public static String CICParser_found_more_than_one_match_for_assembly;
	public static String CICParser_non_assembly_referenced;
	public static String CICParser_error_parsing;
	public static String CICParser_error_parsing_jar;
	public static String CICParser_cannot_find_selector_for_feature;
	public static String CICParser_offering_extra_feature_group;
	public static String CICParser_element_not_allowed_inside;
	public static String CICParser_there_can_be_only_one_selection_expression;
	public static String CICParser_not_supported_within;
	public static String CICParser_selector_id_is_one_of_the_predefineds;
	public static String CICParser_element_should_have_atleast_one_element;
	public static String CICParser_unit_has_incompatible_version;
	public static String CICParser_feature_kind_dynamic_should_have_expression;
	public static String CICParser_only_feature_kind_dynamic_can_have_expression;
	public static String CICParser_duplicate_iu;
	public static String CICParser_missing_attribute;
	public static String PlatformFilter_invalid_filter;
	public static String PlatformFilter_platform_not_matched;
	public static String ExtensionBundleUtils_not_an_instance_of;
	public static String ExtensionBundleUtils_unexpected_exception;
	
	
	public static String Util_class_for_extension_point_does_not_implement;
	public static String Util_failed_to_create_executable_extension;
	public static String Util_more_than_one_extension_for;	
	
	public static String SelectorExpander_Expanding_features;
	public static String SelectorExpander_Required_component_incompatible_with_included_component;
	public static String SelectorExpander_Exception_while_processing_component;
	public static String SelectorExpander_Undefined_selector;
	public static String SelectorExpander_RSE_to_Install_context_resolved_to_wrong_SE;
	public static String SelectorExpander_Unresolved_included_component;
	public static String SelectorExpander_Unresolved_install_context;
	public static String SelectorExpander_Not_in_tolerance;
	public static String SelectorExpander_Inconsistent_duplicates;

	public static String FeatureKind_NotAFeatureKind;
	public static String FeatureKind_RequiredAndVisible;
	public static String FeatureKind_RequiredAndNotVisible;
	public static String FeatureKind_SelectedByDefault;
	public static String FeatureKind_NotSelectedByDefault;
	public static String FeatureKind_SelectedByExpression;
	
	public static String Feature_MutuallyExclusiveFeaturesCannotBeRelated;
	public static String Feature_RelativesNotYetComputed;
	
	public static String SelectionExpression_SelectedByStmtShouldHaveValue;
	public static String SelectionExpression_SelectedByStmtShouldNotHaveValue;
	public static String SelectionExpression_InvalidOperator;
	public static String SelectionExpression_FailedToLoadBundle;
	public static String SelectionExpression_FailedToLoadClassDueTo;
	public static String SelectionExpression_ClassShouldImplement;
	public static String SelectionExpression_ExceptionCaughtWhileProcessingExtension;
	public static String SelectionExpression_BundleDoesNotProvideForExtnPoint;
	public static String SelectionExpression_ExceptionCaughtWhileProcessingExtensionsForExtnPoint;
	public static String SelectionExpression_ExceptionCaughtWhileEvaluatingExpressionInBundle;
	
	public static String SelectionOperator_CannotHaveMoreThanOneOperand;
	public static String SelectionOperator_GivenOperandIsNull;
	
	public static String LicenseUtils_enablementPerm; 
	public static String LicenseUtils_enablementTerm; 
	public static String LicenseUtils_enablementTermAndDuration; 
	public static String LicenseUtils_enablementTrial; 
	public static String LicenseUtils_enablementTrialAndDuration; 
	public static String LicenseUtils_enablementFloating;
	
	public static String FixUtil_offering_not_found;
	public static String FixUtil_offering_version_not_applicable;

	public static String OfferingUtil_duplicate_feature_id;
	public static String OfferingUtil_console_mode_not_supported;

	public static String NotAnInstallContextScope;
	public static String SystemInstallContextScope;
	public static String ProfileInstallContextScope;
	public static String NoneInstallContextScope;	
	
	/**
	 * Caches the Class object passed to initializeMessages. It has no initializer, so it is still
	 * null when the static block below runs.
	 */
	static Class nlsClass;
	static {
		// nlsClass is null here on first initialization, so the class is always looked up by name
		// before messages are loaded.
		Class c = nlsClass;
		if (c == null) {
			try {
				c = Class.forName(
					"com.ibm.cic.common.core.model.internal.NLS"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e) {
				// A missing class is rethrown as an Error, so class initialization fails outright
				// instead of leaving fields unfilled.
				throw new NoClassDefFoundError(e.getMessage());
			}
			nlsClass = c;
		}
		// This fills every declared message field from the bundle. It must run before any field is
		// read; otherwise the fields stay null.
		initializeMessages(BUNDLE_NAME, c);
	}

	/**
	 * Delegates with an empty argument array to the superclass bind, which takes an Object array.
	 */
	public static String bind( String message ){
		return bind( message, new Object[] {});
	}

	/**
	 * Packs three arguments into an array. Feature.addRelated uses this form with both features
	 * and their parent group as placeholders 0, 1 and 2.
	 */
	public static String bind( String message, Object arg0, Object arg1, Object arg2 ){
		return bind( message, new Object[] { arg0, arg1, arg2 });
	}

	/**
	 * Packs four arguments into an array for the same array-based superclass bind, filling
	 * placeholders 0 to 3.
	 */
	public static String bind( String message, Object arg0, Object arg1, Object arg2, Object arg3 ){
		return bind( message, new Object[] { arg0, arg1, arg2, arg3 });
	}
}
