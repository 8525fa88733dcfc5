/*
 * Brings an offering in line with a modified offering, as the offering hook that
 * UpdateWalker.updateIncludes calls after updateUnit. The assembly id and assembly version are
 * rebuilt from the string forms of the modified values. The assembly object is taken over as is. A
 * differing feature group is merged in place through updateFeatureGroup rather than replaced. That
 * helper copies information and kind, then reconciles the feature and subgroup lists by equality.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.Feature;
import com.ibm.cic.common.core.model.internal.FeatureGroup;

import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

public class UpdateOffering extends UpdateWalker {

	public void updateOffering(IOffering target, IOffering modified) throws Exception {
		IIdentity tAId = target.getAssemblyId();
		IIdentity mAId = modified.getAssemblyId();

		if (tAId == null && mAId != null) {
			// The identity is built anew from mAId.toString(), so the target gets its own
			// SimpleIdentity object instead of modified's.
			target.setAssemblyId(new SimpleIdentity(mAId.toString()));
		} else if (tAId != null && mAId == null) {
			target.setAssemblyId(null);
		} else if (tAId != null && mAId != null) {
			if (!tAId.equals(mAId)) {
				target.setAssemblyId(new SimpleIdentity(mAId.toString()));
			}
		}

		Version tVer = target.getAssemblyVersion();
		Version mVer = modified.getAssemblyVersion();
		if (tVer == null && mVer != null) {
			// A new Version is parsed from mVer.toString(), so the target keeps its own Version
			// instance.
			target.setAssemblyVersion(new Version(mVer.toString()));
		} else if (tVer != null && mVer == null) {
			target.setAssemblyVersion(null);
		} else if (tVer != null && mVer != null) {
			if (!tVer.equals(mVer)) {
				target.setAssemblyVersion(new Version(mVer.toString()));
			}
		}

		IAssembly tAssembly = target.getAssembly();
		IAssembly mAssembly = modified.getAssembly();

		if (tAssembly == null && mAssembly != null) {
			// Unlike the id and version, the assembly is passed as the same object that modified
			// holds.
			target.setAssembly(mAssembly);
		} else if (tAssembly != null && mAssembly == null) {
			target.setAssembly(null);
		} else if (tAssembly != null && mAssembly != null) {
			if (!tAssembly.equals(mAssembly)) {
				target.setAssembly(mAssembly);
			}
		}

		IFeatureGroup tFG = target.getFeatureGroup();
		IFeatureGroup mFG = modified.getFeatureGroup();

		if (tFG == null && mFG != null) {
			target.setFeatureGroup(mFG);

		} else if (tFG != null && mFG == null) {
			target.setFeatureGroup(null);
		} else if (tFG != null && mFG != null) {
			// When both groups exist but are unequal, the target group object is kept and its
			// contents are overwritten, so other holders of that object see the merged state.
			// Groups that are equal are not touched.
			if (!tFG.equals(mFG)) {
				updateFeatureGroup(tFG, mFG);
			}
		}

	}

	private void updateFeatureGroup(IFeatureGroup target,
			IFeatureGroup modified) {
		// Information
		Information tInfo = target.getInformation();
		Information mInfo = modified.getInformation();
		if (tInfo == null && mInfo != null) {
			target.setInformation(mInfo);
		} else if (tInfo != null && mInfo == null) {
			target.setInformation(null);
		} else if (tInfo != null && mInfo != null) {
			if (!tInfo.equals(mInfo)) {
				target.setInformation(mInfo);
			}
		}
		// FeatureKind
		FeatureKind tFK = target.getKind();
		FeatureKind mFK = modified.getKind();
		if (tFK == null && mFK != null) {
			target.setKind(mFK);
		} else if (tFK != null && mFK == null) {
			target.setKind(null);
		} else if (tFK != null && mFK != null) {
			if (!tFK.equals(mFK)) {
				target.setKind(mFK);
			}
		}

		// list of Features
		List tfeatures = target.getFeatures();
		List mfeatures = modified.getFeatures();
		// Elements are cast to the Feature class, so an element of any other type throws
		// ClassCastException. Matching uses equals.
		for (Iterator i = tfeatures.iterator(); i.hasNext();) {
			Feature tIder = (Feature) i.next();
			if (!mfeatures.contains(tIder)) {
				// remove
				i.remove();
			}
		}
		for (Iterator i = mfeatures.iterator(); i.hasNext();) {
			Feature mIder = (Feature) i.next();
			if (!tfeatures.contains(mIder)) {
				// add
				target.addFeature(mIder);
			}
		}
		// list of FeatureGroups

		List tfeatureGroups = target.getGroups();
		List mfeatureGroups = modified.getGroups();
		// Subgroups are matched only by equals and added as modified's own objects. They are not
		// merged field by field the way the top-level group is.
		for (Iterator i = tfeatureGroups.iterator(); i.hasNext();) {
			FeatureGroup tIder = (FeatureGroup) i.next();
			if (!mfeatureGroups.contains(tIder)) {
				// remove
				i.remove();
			}
		}
		for (Iterator i = mfeatureGroups.iterator(); i.hasNext();) {
			FeatureGroup mIder = (FeatureGroup) i.next();
			if (!tfeatureGroups.contains(mIder)) {
				// add
				target.addGroup(mIder);
			}
		}
	}
}
