/*
 * Holds the localized message texts of the XML core as public static String fields. When the class
 * is first loaded, the static initializer calls NLS.initializeMessages. That call reads the
 * properties bundle named by BUNDLE_NAME and gives each field the value whose key equals the field
 * name. Callers read a field directly, or pass it to NLS.bind to fill its placeholders, as
 * SchemaHolder does with a schema URL.
 */
package com.ibm.cic.dev.xml.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through this class's class loader; NLS looks
	 * for locale-specific variants of it before falling back to the default file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.dev.xml.core.internal.messages"; //$NON-NLS-1$

	/**
	 * Field names are the bundle keys: renaming a field without renaming its key leaves it holding
	 * a missing-message text from NLS instead of the translation.
	 */
	public static String AttributeRules_errNotAllowed;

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

	public static String err_unkown_attribute;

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

	public static String TemplateBinding_errBadExpression;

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
	 * Private so the class is never instantiated; every message is read through the static fields.
	 */
	private Messages() {
	}
}
