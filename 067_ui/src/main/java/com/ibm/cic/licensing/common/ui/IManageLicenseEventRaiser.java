package com.ibm.cic.licensing.common.ui;

/**
 * A licence manager that tells listeners when the licence status may have changed.
 */
public interface IManageLicenseEventRaiser {

	public void addRefreshLicStatusListener(IManageLicenseEventListener listener);
}
