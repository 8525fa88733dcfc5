/*
 * Built-in simple type named "boolean" whose allowed values are preset to "true" and "false".
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.ISchema;

public class BooleanType extends SimpleType {

	private static final String TYPE_NAME = "boolean";
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	
	public BooleanType(ISchema schema) {
		super(schema);
		fSchema = schema;
		fRefName = TYPE_NAME;
		addValue(TRUE);
		addValue(FALSE);
	}
}
