/*
 * Adapts a p2 patch unit and keeps the typed patch beside the base wrapper so that patch-only data
 * can be read. Both accessors keep only requirements that are required capabilities, wrapping each
 * in a P2Require.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IP2InstallUnitPatch;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.p2.metadata.IInstallableUnitPatch;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.IRequirementChange;

/**
 * A patch unit: its life cycle requirement and the requirements its changes lead to.
 */
public class P2IUPatch extends P2IU implements IP2InstallUnitPatch {

	private final IInstallableUnitPatch fPatch;

	public P2IUPatch(IInstallableUnitPatch patch) {
		super(patch);
		fPatch = patch;
	}

	public IP2Require getLifeCycle() {
		IRequirement lc = fPatch.getLifeCycle();
		// A life cycle requirement of any other kind, or no life cycle at all, gives null.
		return lc instanceof IRequiredCapability ? new P2Require((IRequiredCapability) lc) : null;
	}

	public IP2Require[] getChangedToRequirements() {
		List<IP2Require> ret = new ArrayList<IP2Require>();
		for (IRequirementChange change : fPatch.getRequirementsChange()) {
			// Changes whose new value is another kind of requirement, or null, are skipped, so the
			// result can be shorter than the change list.
			if (change.newValue() instanceof IRequiredCapability)
				ret.add(new P2Require(change.newValue()));
		}
		return ret.toArray(new IP2Require[ret.size()]);
	}
}
