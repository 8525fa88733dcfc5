/*
 * Models one translation entry whose value attribute is matched against an NLProxy.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.ITranslationElement;

public class TranslationElement extends ActionElement implements
		ITranslationElement {
	private static final String VALUE = "value"; //$NON-NLS-1$

	public TranslationElement() {
		super("translation"); //$NON-NLS-1$
	}

	public String getValue() {
		return getAttribute(VALUE, null);
	}

	public void setValue(String value) {
		setAttribute(VALUE, value);
	}

	@Override
	public boolean match(IElementProxy elementProxy) {
		if (elementProxy instanceof NLProxy) {
			NLProxy nlProxy = (NLProxy) elementProxy;
			String value = getValue();
			if (value == null || !value.equals(nlProxy.getValue())) {
				return false;
			}
			return true;
		}
		return false;
	}
}
