package com.ibm.cic.licensing.common.ui;

import java.util.EventObject;

/**
 * Raised by a licence manager after it changed licences; tells whether the licence status shown
 * must be refreshed.
 */
public class ManageLicenseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean refreshLicenseStatus;

	public ManageLicenseEvent(Object source, boolean refreshLicenseStatus) {
		super(source);
		this.refreshLicenseStatus = refreshLicenseStatus;
	}

	public boolean isRefreshLicenseStatus() {
		return refreshLicenseStatus;
	}
}
