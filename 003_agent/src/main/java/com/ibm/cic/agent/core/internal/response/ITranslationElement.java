package com.ibm.cic.agent.core.internal.response;

/**
 * One language of the translations element.
 */
public interface ITranslationElement extends IActionElement {
	public static final String NAME = "translation"; //$NON-NLS-1$

	String getValue();

	void setValue(String value);
}
