/*
 * Treats a requirement as a feature or bundle barrier exactly when its name is in the given set,
 * ignoring the locator, units and jar that are passed in.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.EclipseBarrierSlicer;
import com.ibm.cic.dev.p2.internal.FeatureJar;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import java.util.Set;

public class ListBarrier implements EclipseBarrierSlicer.IFeatureBarrier,
		EclipseBarrierSlicer.IBundleBarrier {
	/**
	 * Held by reference, so later changes to the caller's set change the answers.
	 */
	private Set fBarriers;

	public ListBarrier(Set barriers) {
		fBarriers = barriers;
	}

	public boolean isFeatureBarrier(IP2MetadataLocator locator, IP2InstallUnit groupUnit,
			IP2InstallUnit jarUnit, FeatureJar jar, IP2Require required) {
		return fBarriers.contains(required.getName());
	}

	public boolean isBundleBarrier(IP2MetadataLocator locator, BundleUnit unit,
			IP2InstallUnit installUnit, IP2Require required) {
		return fBarriers.contains(required.getName());
	}
}
