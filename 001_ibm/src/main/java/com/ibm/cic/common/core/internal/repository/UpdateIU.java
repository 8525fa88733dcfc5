/*
 * Copies an installable unit's fields from a modified unit onto a target, as the installable-unit
 * hook that UpdateWalker.updateIncludes calls after updateUnit. The expression is copied with no
 * check. Every other field goes through the same three-way null test, so the target ends up
 * holding the modified value, null included, and that value is passed to the setter as the object
 * modified holds.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.downloads.SizeInfo;

import org.eclipse.osgi.service.resolver.VersionRange;

public class UpdateIU extends UpdateWalker {

	public void updateInstallableUnit(IInstallableUnit target,
			IInstallableUnit modified) throws Exception {
		IInstallableUnitContainer tCon = target.getParent();
		IInstallableUnitContainer mCon = modified.getParent();

		// Example: a target parent A with a modified parent of null takes the second branch and
		// clears the parent. When both are null, no branch matches and the parent stays null.
		if (tCon == null && mCon != null) {
			target.setParent(mCon);
		} else if (tCon != null && mCon == null) {
			target.setParent(null);
		} else if (tCon != null && mCon != null) {

			// Equal containers are left alone, so the setter runs only when the parent actually
			// differs.
			if (!tCon.equals(mCon)) {
				target.setParent(mCon);
			}
		}

		// select meta data
		target.setExpression(modified.getExpression());

		// update range
		VersionRange tUR = target.getUpdateRange();
		VersionRange mUR = modified.getUpdateRange();

		// The same pattern repeats for each later field: set when only modified has a value, clear
		// when only the target has one, and replace when both exist and are unequal.
		if (tUR == null && mUR != null) {
			target.setUpdateRange(mUR);
		} else if (tUR != null && mUR == null) {
			target.setUpdateRange(null);
		} else if (tUR != null && mUR != null) {
			if (!tUR.equals(mUR)) {
				target.setUpdateRange(mUR);
			}
		}
		// adapter id
		String tId = target.getAdapterId();
		String mId = modified.getAdapterId();
		if (tId == null && mId != null) {
			target.setAdapterId(mId);
		} else if (tId != null && mId == null) {
			target.setAdapterId(null);
		} else if (tId != null && mId != null) {
			if (!tId.equals(mId)) {
				target.setAdapterId(mId);
			}
		}
		// adapter data
		IAdapterData tAd = target.getAdapterData();
		IAdapterData mAd = modified.getAdapterData();
		if (tAd == null && mAd != null) {
			target.setAdapterData(mAd);
		} else if (tAd != null && mAd == null) {
			target.setAdapterData(null);
		} else if (tAd != null && mAd != null) {
			if (!tAd.equals(mAd)) {
				target.setAdapterData(mAd);
			}
		}
		// Size Info
		SizeInfo tSI = target.getSizeInfo();
		SizeInfo mSI = modified.getSizeInfo();
		if (tSI == null && mSI != null) {
			target.setSizeInfo(mSI);
		} else if (tSI != null && mSI == null) {
			target.setSizeInfo(null);
		} else if (tSI != null && mSI != null) {
			if (!tSI.equals(mSI)) {
				target.setSizeInfo(mSI);
			}
		}

	}
}
