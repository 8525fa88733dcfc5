package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

/**
 * Base type for the P2 slicing
 */
public class P2UnitBase {
	protected IP2InstallUnit fUnit;
	protected IP2Require fRequire;
	protected String fId;
	protected String fVer;

	/**
	 * The id and version are copied from the unit now. setId and setVersion can later make them
	 * differ from fUnit.
	 */
	public P2UnitBase(IP2InstallUnit unit) {
		fUnit = unit;
		fId = unit.getId();
		fVer = unit.getVersionStr();
	}

	/**
	 * No unit is attached, so getUnit returns null until setUnit is called.
	 */
	public P2UnitBase(String id, String ver) {
		fId = id;
		fVer = ver;
	}

	/**
	 * @param unit the unit to set
	 */
	public void setUnit(IP2InstallUnit unit) {
		// Replaces any id and version set earlier with the unit's own values.
		fUnit = unit;
		fId = unit.getId();
		fVer = unit.getVersionStr();
	}

	/**
	 * @return the unit
	 */
	public IP2InstallUnit getUnit() {
		return fUnit;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		fId = id;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return fId;
	}

	/**
	 * @param ver the ver to set
	 */
	public void setVersion(String ver) {
		fVer = ver;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return fVer;
	}

	/**
	 * @param require the require to set
	 */
	public void setP2Require(IP2Require require) {
		fRequire = require;
	}

	public IP2Require getRequire() {
		return fRequire;
	}

}
