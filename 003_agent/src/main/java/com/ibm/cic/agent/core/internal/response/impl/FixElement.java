package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IFixElement;

/**
 * A fix of a package, by id and version.
 */
public class FixElement extends Element implements IFixElement {

	public FixElement() {
		super(NAME);
	}

	public String getId() {
		return getAttribute("id", null); //$NON-NLS-1$
	}

	public void setId(String id) {
		setAttribute("id", id); //$NON-NLS-1$
	}

	public String getVersion() {
		return getAttribute("version", null); //$NON-NLS-1$
	}

	public void setVersion(String version) {
		setAttribute("version", version); //$NON-NLS-1$
	}

	/**
	 * Matches the installed fix with the same id.
	 */
	public boolean match(IElementProxy elementProxy) {
		return elementProxy instanceof FixProxy && getId() != null && getId().equals(((FixProxy) elementProxy).getId());
	}
}
