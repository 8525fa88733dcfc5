/*
 * Models the built-in string type, which has no DOM node: its reference name is the bare "string"
 * rather than a namespace-qualified name, it never counts as a fixed value set, and it always asks
 * for multi-line editing.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.ISchema;

public class StringType extends SimpleType {
	private static final String TYPE_STRING = "string";
	/**
	 * @param manager
	 */
	public StringType(ISchema manager) {
		super(manager);
		fSchema = manager;
		fRefName = TYPE_STRING;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.internal.model.schema.SimpleType#isFixedValueSet()
	 */
	public boolean isFixedValueSet() {
		return false;
	}
	
	

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.ISimpleType#isForcedMultiLine()
	 */
	public boolean isForcedMultiLine() {
		return true;
	}

}
