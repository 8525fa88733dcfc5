/*
 * Stand-in for the floating licence client com.ibm.rcl.ibmratl (the client library that talks to
 * the floating licence server of the vendor daemon "ibmratl"). Only the members the program calls.
 * It always refuses: no licence server is served here, every checkout and every server query is
 * refused, no licence is ever granted.
 */
package com.ibm.rcl.ibmratl;

/** The connection to the licence servers of a licence path; every server refuses. */
public class LicenseControl {

	private String licensePath;

	LicenseControl(String licensePath) {
		this.licensePath = licensePath;
	}

	static String refusal(String what) {
		return "Licence refused for " + what + ": no licence server is available"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setRetryForever(boolean retry) {
	}

	public void useManualHeartbeats() {
	}

	public void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}

	public FeatureInfo getFeatureInfo(String feature) throws LicenseException {
		throw new LicenseNotAvailableException(refusal(feature + " (server " + licensePath + ")")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Nothing is checked out, so there is no heartbeat to send: answers -1. */
	public int doHeartbeat() {
		return -1;
	}
}
