/*
 * Reconciles an assembly's child list with a modified assembly's child list.
 * UpdateWalker.updateIncludes calls this as its assembly hook, after updateUnit has copied
 * identity, version and information.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;

import java.util.Iterator;
import java.util.List;

public class UpdateAssembly extends UpdateShareableEntity {

	public void updateAssembly(IAssembly target, IAssembly modified) throws Exception {
		List tchildren = target.getChildren();
		List mchildren = modified.getChildren();

		// Children are matched with contains, so by equals. Target children that the modified list
		// lacks are dropped through the iterator, and the next pass adds the modified children
		// that the target lacks.
		for (Iterator i = tchildren.iterator(); i.hasNext();) {
			IIncludedShareableEntity tentity = (IIncludedShareableEntity) i
					.next();

			if (!mchildren.contains(tentity)) {
				// remove
				i.remove();
			}
		}

		for (Iterator i = mchildren.iterator(); i.hasNext();) {
			IIncludedShareableEntity mentity = (IIncludedShareableEntity) i
					.next();
			if (!tchildren.contains(mentity)) {
				// add
				target.addChild(mentity);
			}
		}

	}
}
