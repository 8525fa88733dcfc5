package com.ibm.cic.licensing.common.util;

/**
 * Told when the user becomes active or idle in the UI.
 */
public interface ILicUserActivityEventListener {

	public void handleLicUserActivityEvent(LicUserActivityEvent event);
}
