/*
 * Stand-in for the floating licence client com.ibm.rcl.ibmratl (the client library that talks to
 * the floating licence server of the vendor daemon "ibmratl"). Only the members the program calls.
 * It always refuses: no licence server is served here, every checkout and every server query is
 * refused, no licence is ever granted.
 */
package com.ibm.rcl.ibmratl;

/** A licence handle for one feature and version; checking it out is always refused. */
public class License {

	private final String feature;

	private final String version;

	License(String feature, String version) {
		this.feature = feature;
		this.version = version;
	}

	public void SetNoLicenseWizard() {
	}

	public void Out_Name() throws LicenseException {
		throw new LicenseNotAvailableException(LicenseControl.refusal(feature + " " + version)); //$NON-NLS-1$
	}

	public void In_Name() throws LicenseException {
		throw new LicenseException("No licence is checked out for " + feature + " " + version); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int[] getExpiryDays() {
		return new int[] { 0 };
	}
}
