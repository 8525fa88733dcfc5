/*
 * Reconciles a shareable unit's installable-unit children with a modified unit's children, as the
 * shareable-unit hook that UpdateWalker.updateIncludes calls after updateUnit.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IShareableUnit;

import java.util.Iterator;
import java.util.List;

public class UpdateSU extends UpdateShareableEntity {

	public void updateShareableUnit(IShareableUnit target, IShareableUnit modified)
			throws Exception {
		List tchildren = target.getChildren();
		List mchildren = modified.getChildren();

		// remove set
		for (Iterator i = tchildren.iterator(); i.hasNext();) {
			// Elements are cast to IInstallableUnit and matched by equals. New units are added
			// through addInstallableUnit, not by a direct list add.
			IInstallableUnit tIU = (IInstallableUnit) i.next();
			if (!mchildren.contains(tIU)) {
				// remove
				i.remove();

			}
		}
		// add set
		for (Iterator i = mchildren.iterator(); i.hasNext();) {
			IInstallableUnit mIU = (IInstallableUnit) i.next();
			if (!tchildren.contains(mIU)) {
				// add
				target.addInstallableUnit(mIU);
			}

		}

	}

}
