package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.ISchema;

/**
 * 
 *         A type that just accepts arbitrary strings.
 */
public class StringType extends SimpleType {

	private static final String TYPE_STRING = "string"; //$NON-NLS-1$

	/**
	 * Creates a dynamic type.
	 * 
	 * @param schema
	 *            the schema this type will belong to
	 */
	public StringType(ISchema schema) {
		super(schema);
		// Repeats what the super constructor already set, then gives every instance the fixed
		// reference name "string".
		fSchema = schema;
		fRefName = TYPE_STRING;
	}

	/**
	 * Returns if this type has a list of fixes values to choose from
	 * 
	 * @return true if there is a fixed value list returned by {@link #getValues()}
	 */
	@Override
	public boolean isFixedValueSet() {
		// Always false, so isValueValid never restricts to the enumeration list, and neither
		// custom rules nor enumerations narrow values.
		return false;
	}

	/**
	 * Returns true if value is a multi-line value.
	 * 
	 * @return true if multi-line and false if single-line.
	 */
	@Override
	public boolean isForcedMultiLine() {
		// Ignores fForceMultiLine; string values are always edited as multi-line.
		return true;
	}
}
