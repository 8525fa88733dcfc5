package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.common.core.model.IInstallableUnit;

import org.eclipse.osgi.service.resolver.BundleDescription;

/**
 * What qualification knows of one bundle of the existing configuration: its configuration entry,
 * its resolver description, and the unit that replaces it, if any.
 */
public class BundleDetails {

	private BundleInfo info;
	private BundleDescription description;
	private IInstallableUnit unit;

	public BundleInfo getInfo() {
		return info;
	}

	public void setInfo(BundleInfo info) {
		this.info = info;
	}

	public BundleDescription getDescription() {
		return description;
	}

	public void setDescription(BundleDescription description) {
		this.description = description;
	}

	public IInstallableUnit getUnit() {
		return unit;
	}

	public void setUnit(IInstallableUnit unit) {
		this.unit = unit;
	}
}
