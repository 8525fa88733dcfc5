/*
 * Pairs an offering with the one that replaces it, holding both unchanged after construction since
 * no setters exist.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;

public class OfferingUpdate {
	private IOffering oldOffering;
	private IOffering newOffering;

	/**
	 * Neither argument is checked, so a null passed here is returned as-is by its getter.
	 */
	public OfferingUpdate(IOffering oldOffering, IOffering newOffering) {
		this.oldOffering = oldOffering;
		this.newOffering = newOffering;
	}

	public IOffering getNewOffering() {
		return newOffering;
	}

	public IOffering getOldOffering() {
		return oldOffering;
	}
}
