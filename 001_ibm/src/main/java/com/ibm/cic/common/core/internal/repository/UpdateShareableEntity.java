/*
 * Copies the visible flag and reconciles the content-selector set of a shareable entity against a
 * modified one. It is the base class that UpdateAssembly and UpdateSU extend.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IShareableEntity;

import java.util.Iterator;
import java.util.Set;

public class UpdateShareableEntity extends UpdateWalker {

	public void updateShareableEntity(IShareableEntity target, IShareableEntity modified) {

		// visible
		boolean tVisible = target.isVisible();
		boolean mVisible = modified.isVisible();
		if (tVisible != mVisible) {
			target.setVisible(mVisible);
		}

		// selectors
		Set tSelectors = target.getSelectors();
		Set mSelectors = modified.getSelectors();
		// Set.contains matches selectors by their equals and hashCode. Target selectors absent
		// from modified are removed, then missing selectors are added through addSelector.
		for (Iterator i = tSelectors.iterator(); i.hasNext();) {
			IContentSelector tIder = (IContentSelector) i.next();
			if (!mSelectors.contains(tIder)) {
				// remove
				i.remove();
			}
		}
		for (Iterator i = mSelectors.iterator(); i.hasNext();) {
			IContentSelector mIder = (IContentSelector) i.next();
			if (!tSelectors.contains(mIder)) {
				// add
				target.addSelector(mIder);
			}
		}

	}
}
