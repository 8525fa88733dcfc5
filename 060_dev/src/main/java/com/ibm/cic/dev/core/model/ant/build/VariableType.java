/*
 * A name and value pair stored as parameters; MetadataType attaches it under the variable element
 * when it is added to metadata.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.dev.core.model.ant.ANTType;

public class VariableType extends ANTType {
	private static final String TYPE_NAME = "variable"; //$NON-NLS-1$
	
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	
	public VariableType() {
		super(TYPE_NAME);
	}
	
	public void setName(String name) {
		setParameter(ATTR_NAME, name);
	}
	
	public void setValue(String value) {
		setParameter(ATTR_VALUE, value);
	}
}
