/*
 * Supplies the localized message texts used across the XML core as public static String fields.
 * The static initializer passes BUNDLE_NAME and this class to NLS.initializeMessages, which fills
 * each field from the bundle entry whose key matches its name. Class initialization runs that
 * block, so the fields are filled before any field is first read. Callers such as SchemaHolder
 * pass a field to Messages.bind to substitute arguments into it.
 */
package com.ibm.cic.common.xml.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. It points at a messages file in this same package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.xml.core.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field is matched to a bundle key by its exact name, so renaming a field also means
	 * renaming its key in the properties file.
	 */
	public static String CicXMLCore_errTemplateLoad;

	public static String ContainerRule_elementNotAllowed;

	public static String ContainerRule_multiplicityErr;

	public static String ContainerRule_multiplicityUnderErr;

	public static String ContainerRule_noCoExist;

	public static String ContainerRule_NoOpInInstallContext;

	public static String err_element_missing_attribute;

	public static String err_prohibited_attribute;

	public static String err_attr_invalid_value;

	public static String err_valid_values;

	public static String FileUtility_copyMsg;

	public static String FileUtility_copyProgress;

	public static String FileUtility_taskCopy;

	public static String intErr_invalid_minLength;

	public static String intErr_invalid_schema_length;

	public static String err_length_refinement;

	public static String err_minLength_rule;

	public static String intErr_invalid_pattern;

	public static String err_pattern_rule;

	public static String intErr_simpleType;

	public static String intErr_multiple_attribute_types;

	public static String err_malformed_document;

	public static String SchemaAttributeRules_unexpectedAttr;

	public static String SchemaHolder_errUnableToLoadSchema;

	public static String TemplateBinding_errArgMismatch;

	public static String TemplateBinding_errBadEmit;

	public static String TemplateBinding_errBadRef;

	public static String TemplateBinding_errBadSelectFor;

	public static String TemplateBinding_errBadSelectForEach;

	public static String TemplateBinding_errInvalidParentOp;

	public static String TemplateBinding_errMarshalling;

	public static String TemplateBinding_errMissingMethod;

	public static String TemplateBinding_errNoInvoke;

	public static String TemplateBinding_errNoMethod;

	public static String TemplateBinding_errOverloads;

	public static String TemplateBinding_errUnsupportedMarshall;

	public static String TemplateBinding_parentOperatorNotValid;

	public static String TemplateBinding_propertyNotValidNeitherGetVNotGetSDefined;

	public static String TemplateEngine_errMalformedTemplate;

	public static String TemplateProcessingVisitor_errMisplacedElse;

	public static String TemplateProcessingVisitor_errMissingAttr;
	public static String TemplateProcessingVisitor_errUnknownFunc;

	public static String TemplateProcessingVisitor_formattedError;

	public static String XMLElement_badDelims;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances; the class is used only through its static
	 * fields.
	 */
	private Messages() {
	}
}
