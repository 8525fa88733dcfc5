package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IFixElement;
import com.ibm.cic.common.core.model.IFix;

import java.util.Collections;
import java.util.List;

/**
 * An installed fix as the target of a fix element; it has no children.
 */
public class FixProxy extends ElementProxy {

	private final IFix fix;

	public FixProxy(IFix fix) {
		this.fix = fix;
	}

	public IFix getFix() {
		return fix;
	}

	public String getId() {
		return fix.getIdentity().getId();
	}

	public boolean hasChild() {
		return false;
	}

	public List getChildElements() {
		return Collections.EMPTY_LIST;
	}

	public String getConfigName() {
		return IFixElement.NAME;
	}
}
