/*
 * A plain element holding one package property as two string attributes, name and value, each read
 * back as null when it was never set.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IPropertyElement;

/**
 * A name/value property of a package.
 */
public class PropertyElement extends Element implements IPropertyElement {

	public PropertyElement() {
		super(NAME);
	}

	public String getName() {
		return getAttribute("name", null); //$NON-NLS-1$
	}

	public void setName(String value) {
		setAttribute("name", value); //$NON-NLS-1$
	}

	public String getValue() {
		return getAttribute("value", null); //$NON-NLS-1$
	}

	public void setValue(String value) {
		setAttribute("value", value); //$NON-NLS-1$
	}
}
