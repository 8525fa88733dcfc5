/*
 * A content selector for shareable entities that collects other shareable-entity selectors as its
 * internal selections.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IShareableEntitySelector;

public class ShareableEntitySelector extends ContentSelector implements
		IShareableEntitySelector {

	/**
	 * @param id
	 */
	public ShareableEntitySelector(IIdentity id) {
		super(id);
	}
	
	public void addInternalSelection(IShareableEntitySelector ius) {
		getInternalSelections().add(ius);
	}

}
