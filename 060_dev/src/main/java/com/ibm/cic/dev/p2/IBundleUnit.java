package com.ibm.cic.dev.p2;

import com.ibm.cic.p2.model.IP2InstallUnit;

/**
 * A bundle of a feature group, with its install unit when it is known.
 */
public interface IBundleUnit {

	public IP2InstallUnit getUnit();

	public String getId();

	public String getVersion();

	public boolean isOptional();
}
