package com.ibm.cic.licensing.common.ui;

/**
 * Told by a licence manager when the licence status may have changed.
 */
public interface IManageLicenseEventListener {

	public void handleRefreshLicenseStausEvent(ManageLicenseEvent event);
}
