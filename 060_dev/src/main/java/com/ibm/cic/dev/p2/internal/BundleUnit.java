/*
 * Wraps a p2 install unit as a bundle unit. It adds an optional flag that callers set and read,
 * and reads the unit's osgi.fragment provides.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.dev.p2.IBundleUnit;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Provide;

public class BundleUnit extends P2UnitBase implements IBundleUnit {

	private boolean fOptional;

	public BundleUnit(IP2InstallUnit unit) {
		super(unit);
	}

	public BundleUnit(String id, String ver) {
		super(id, ver);
	}

	@Override
	public void setUnit(IP2InstallUnit unit) {
		super.setUnit(unit);
	}

	public void setOptional(boolean optional) {
		fOptional = optional;
	}

	public boolean isOptional() {
		return fOptional;
	}

	public IP2Provide[] getProvidesFragment() {
		// Reads fUnit, which P2UnitBase holds.
		return fUnit.getProvides("osgi.fragment");
	}

}
