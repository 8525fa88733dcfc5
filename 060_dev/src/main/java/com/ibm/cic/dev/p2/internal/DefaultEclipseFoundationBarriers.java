package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

/**
 * Stops slicing at requirements on the units that P2BarrierSlicer.addDefaultUnits adds by
 * itself: the JRE units and the tooling defaults for bundles and features; from units, bundles and
 * features alike.
 */
public class DefaultEclipseFoundationBarriers implements P2BarrierSlicer.IUnitBarrier, EclipseBarrierSlicer.IBundleBarrier,
		EclipseBarrierSlicer.IFeatureBarrier {

	private static final String[] DEFAULT_UNITS = { P2BarrierSlicer.A_JRE, P2BarrierSlicer.A_JRE_SE,
			P2BarrierSlicer.TOOLING_OSGI_BUNDLE_DEFAULT, P2BarrierSlicer.TOOLING_UPDATE_FEATURE_DEFAULT };

	public boolean isBundleBarrier(IP2MetadataLocator locator, BundleUnit unit, IP2InstallUnit p2Unit, IP2Require required) {
		return isUnitBarrier(p2Unit, required);
	}

	public boolean isFeatureBarrier(IP2MetadataLocator locator, IP2InstallUnit group, IP2InstallUnit jarUnit, FeatureJar jar, IP2Require required) {
		return isUnitBarrier(group, required);
	}

	public boolean isUnitBarrier(IP2InstallUnit unit, IP2Require required) {
		for (int i = 0; i < DEFAULT_UNITS.length; i++) {
			if (DEFAULT_UNITS[i].equals(required.getName()))
				return true;
		}
		return false;
	}
}
