/*
 * A plain element (not an action element) holding a preference as two string attributes plus an
 * optional persist flag; the string getters return null when an attribute was never set.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IPreferenceElement;

/**
 * One preference, by name and value; persisted unless persist is false.
 */
public class PreferenceElement extends Element implements IPreferenceElement {

	public PreferenceElement() {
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

	public boolean isPersist() {
		// A missing persist attribute reads as true, so only an explicit false turns persistence
		// off.
		return getBooleanAttribute(PERSIST, true);
	}

	public void setPersist(boolean persist) {
		setBooleanAttribute(PERSIST, persist);
	}

	public boolean isSetPersist() {
		// Tells an explicit persist setting apart from the true that isPersist reports by default.
		return isAttributeSet(PERSIST);
	}
}
