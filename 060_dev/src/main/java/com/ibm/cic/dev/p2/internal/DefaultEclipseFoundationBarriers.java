package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

/**
 * Stops slicing at requirements on the units that P2BarrierSlicer.addDefaultUnits adds by
 * itself: the JRE units and the tooling defaults for bundles and features.
 */
public class DefaultEclipseFoundationBarriers implements P2BarrierSlicer.IUnitBarrier {

	private static final String[] DEFAULT_UNITS = { P2BarrierSlicer.A_JRE, P2BarrierSlicer.A_JRE_SE,
			P2BarrierSlicer.TOOLING_OSGI_BUNDLE_DEFAULT, P2BarrierSlicer.TOOLING_UPDATE_FEATURE_DEFAULT };

	public boolean isUnitBarrier(IP2InstallUnit unit, IP2Require required) {
		for (int i = 0; i < DEFAULT_UNITS.length; i++) {
			if (DEFAULT_UNITS[i].equals(required.getName()))
				return true;
		}
		return false;
	}
}
