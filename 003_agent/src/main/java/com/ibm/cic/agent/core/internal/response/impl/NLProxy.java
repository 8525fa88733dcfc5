package com.ibm.cic.agent.core.internal.response.impl;

import java.util.Collections;
import java.util.List;

/**
 * A language of a profile as the target of a translation element; it has no children.
 */
public class NLProxy extends ElementProxy {

	private final String value;

	public NLProxy(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public boolean hasChild() {
		return false;
	}

	public List getChildElements() {
		return Collections.EMPTY_LIST;
	}

	public String getConfigName() {
		return "translation"; //$NON-NLS-1$
	}
}
