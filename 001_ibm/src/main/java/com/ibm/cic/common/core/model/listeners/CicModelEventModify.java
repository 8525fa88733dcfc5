/*
 * A model event for a change to its source, carrying no further data.
 */
package com.ibm.cic.common.core.model.listeners;

public class CicModelEventModify extends CicModelEvent {
	private static final long serialVersionUID = 8738838221573565228L;

	public CicModelEventModify(Object source) {
		super(source);
	}
}
