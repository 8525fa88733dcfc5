/*
 * A model event carrying the added element; its getter is package-private, so only code in the
 * listeners package can read it.
 */
package com.ibm.cic.common.core.model.listeners;

public class CicModelEventAdd extends CicModelEvent {
	private static final long serialVersionUID = -5726760128180699544L;
	Object m_addedElement;

	public CicModelEventAdd(Object source, Object addedElement) {
		super(source);
		m_addedElement = addedElement;
	}

	Object getAddedElement() {
		return m_addedElement;
	}

}
