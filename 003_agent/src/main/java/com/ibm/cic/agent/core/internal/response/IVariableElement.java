package com.ibm.cic.agent.core.internal.response;

/**
 * A variable of the config element, with its name and value.
 */
public interface IVariableElement extends IElement {
	public static final String NAME = "variable"; //$NON-NLS-1$

	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);
}
