/*
 * Plain variable element storing its name and value as attributes; getters pass null as the
 * default, so an unset attribute reads as null.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IVariableElement;

public class VariableElement extends Element implements IVariableElement {
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$

	public VariableElement() {
		super("variable"); //$NON-NLS-1$
	}

	public String getName() {
		return getAttribute(ATTR_NAME, null);
	}

	public String getValue() {
		return getAttribute(ATTR_VALUE, null);
	}

	public void setName(String value) {
		setAttribute(ATTR_NAME, value);
	}

	public void setValue(String value) {
		setAttribute(ATTR_VALUE, value);
	}
}
