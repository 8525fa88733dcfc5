/*
 * Stand-in for the floating licence client com.ibm.rcl.ibmratl (the client library that talks to
 * the floating licence server of the vendor daemon "ibmratl"). Only the members the program calls.
 * It always refuses: no licence server is served here, every checkout and every server query is
 * refused, no licence is ever granted.
 */
package com.ibm.rcl.ibmratl;

public class LicenseControlFactory {

	public static void initializeRCLLogging(String configFileLocation) {
	}

	public static void ignoreRegistrySettings(boolean ignore) {
	}

	public static LicenseControl getLicenseControl(String licensePath) throws LicenseException {
		return new LicenseControl(licensePath);
	}

	public static License newLicense(String feature, String version, int licenseType, String user,
			int count, int flags, int[] expiryDays) throws LicenseException {
		return new License(feature, version);
	}

	/** The client's own logging is not stood in for: answers false (not configured). */
	public static boolean configureRCLLogging(String configFileLocation, String logFileLocation,
			String product, String version, int size, int logLevel, int traceLevel, int maxFiles,
			boolean enableLogging, boolean enableTracing) throws LicenseException {
		return false;
	}
}
