/*
 * Stand-in for the floating licence client com.ibm.rcl.ibmratl (the client library that talks to
 * the floating licence server of the vendor daemon "ibmratl"). Only the members the program calls.
 * It always refuses: no licence server is served here, every checkout and every server query is
 * refused, no licence is ever granted.
 */
package com.ibm.rcl.ibmratl;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(String licenseError) {
		super(licenseError);
	}

	public String getLicenseError() {
		return getMessage();
	}
}
