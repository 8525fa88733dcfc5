package com.ibm.cic.common.xml.core.internal.model.schema;

/**
 * An interface providing attribute names as String constants
 * 
 *
 */
public interface ISchemaConsts {
	/**
	 * Values are the exact XML Schema element and attribute names matched against DOM node names,
	 * so they are case-sensitive and must not be localized.
	 */
	static final String NAME = "name", TYPE = "type" //$NON-NLS-1$ //$NON-NLS-2$
			, DEFAULT = "default", USE = "use"; //$NON-NLS-1$ //$NON-NLS-2$
	static final String SCHEMA = "schema", REF = "ref" //$NON-NLS-1$ //$NON-NLS-2$
			, PROHIBITED = "prohibited", REQUIRED = "required", CHOICE = "choice" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			, COMPLEX_TYPE = "complexType" //$NON-NLS-1$
			, ELEMENT = "element" //$NON-NLS-1$
			, GROUP = "group" //$NON-NLS-1$
			, SEQUENCE = "sequence"; //$NON-NLS-1$
	static final String SIMPLE_TYPE  ="simpleType", ATTRIBUTE = "attribute" //$NON-NLS-1$ //$NON-NLS-2$
			, ANNOTATION = "annotation", DOCUMENTATION = "documentation" //$NON-NLS-1$ //$NON-NLS-2$
			, SIMPLECONTENT = "simpleContent", EXTENSION = "extension" //$NON-NLS-1$ //$NON-NLS-2$
			, BASE = "base", RESTRICTION = "restriction" //$NON-NLS-1$ //$NON-NLS-2$
			, ENUM = "enumeration", VALUE = "value" //$NON-NLS-1$ //$NON-NLS-2$
			, MINLENGTH = "minLength", MAXLENGTH = "maxLength" //$NON-NLS-1$ //$NON-NLS-2$
			, LENGTH = "length" //$NON-NLS-1$
			, PATTERN = "pattern" //$NON-NLS-1$
			, FORCE_MULTI = "multiline"; //$NON-NLS-1$
	static final String TARGET_NAMESPACE = "targetNamespace";//$NON-NLS-1$
	/**
	 * Prefix treated as the built-in schema namespace in lookupType, so "xs:string" resolves to
	 * the builtin "string"; other prefixes for the same namespace are not recognized.
	 */
	static final String XS_NAMESPACE = "xs";//$NON-NLS-1$
	static final String IMPORT = "import";//$NON-NLS-1$
	/**
	 * MAXOCCCURS keeps its spelling as declared, so callers must use this exact name.
	 */
	static final String MINOCCURS = "minOccurs", MAXOCCCURS = "maxOccurs" //$NON-NLS-1$//$NON-NLS-2$
		,UNBOUNDED = "unbounded", ANY = "any";//$NON-NLS-1$ //$NON-NLS-2$
}
