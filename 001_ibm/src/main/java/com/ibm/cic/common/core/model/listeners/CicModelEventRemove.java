/*
 * A model event carrying the element removed from the source; the element is readable only within
 * the listeners package.
 */
package com.ibm.cic.common.core.model.listeners;

public class CicModelEventRemove extends CicModelEvent {
	private static final long serialVersionUID = 1731160340023398613L;
	Object m_removedElement;

	public CicModelEventRemove(Object source, Object removedElement) {
		super(source);
		m_removedElement = removedElement;
	}

	Object getRemovedElement() {
		return m_removedElement;
	}

}
