/*
 * Pairs one shareable entity with the selector IDs chosen for it; the closure graph writes both
 * fields directly, while other callers read them through a read-only list view and ID and version
 * getters.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.dev.core.model.IAuthorShareableEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SEAndSelectors {
	IAuthorShareableEntity SE;
	ArrayList Selectors = new ArrayList(1);
	
	public List getIncludedSelectors() {
		return Collections.unmodifiableList(this.Selectors);
	}

	/**
	 * @return SE's ID
	 */
	public String getSEId() {
		return SE.getId();
	}
	
	public String getSEVersion() {
		return SE.getVersion().toString();
	}
}
