package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IFeatureElement;

/**
 * A feature of a package, by id.
 */
public class FeatureElement extends Element implements IFeatureElement {

	public FeatureElement() {
		super(NAME);
	}

	public String getId() {
		return getAttribute("id", null); //$NON-NLS-1$
	}

	public void setId(String value) {
		setAttribute("id", value); //$NON-NLS-1$
	}

	/**
	 * Matches the installed feature with the same id.
	 */
	public boolean match(IElementProxy elementProxy) {
		return elementProxy instanceof FeatureProxy && getId() != null && getId().equals(((FeatureProxy) elementProxy).getId());
	}
}
