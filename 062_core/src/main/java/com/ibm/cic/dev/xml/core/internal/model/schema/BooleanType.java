/*
 * Predefined simple type named "boolean" whose value list is seeded with "true" and "false"
 * through addValue at construction.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.ISchema;

public class BooleanType extends SimpleType {

	private static final String TYPE_NAME = "boolean"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String FALSE = "false"; //$NON-NLS-1$

	public BooleanType(ISchema schema) {
		super(schema);
		fSchema = schema;
		fRefName = TYPE_NAME;
		addValue(TRUE);
		addValue(FALSE);
	}

}
