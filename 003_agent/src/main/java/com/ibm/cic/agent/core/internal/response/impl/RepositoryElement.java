/*
 * A plain element holding a repository location as a string attribute, plus a persist flag that
 * reads as true unless it is explicitly set to false.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IRepositoryElement;

/**
 * One repository location; persisted unless persist is false.
 */
public class RepositoryElement extends Element implements IRepositoryElement {

	public RepositoryElement() {
		super(NAME);
	}

	public String getLocation() {
		return getAttribute("location", null); //$NON-NLS-1$
	}

	public void setLocation(String location) {
		setAttribute("location", location); //$NON-NLS-1$
	}

	public boolean isPersist() {
		return getBooleanAttribute(PERSIST, true);
	}

	public void setPersist(boolean persist) {
		setBooleanAttribute(PERSIST, persist);
	}

	public boolean isSetPersist() {
		// Distinguishes an explicit persist value from the default true reported by isPersist.
		return isAttributeSet(PERSIST);
	}
}
