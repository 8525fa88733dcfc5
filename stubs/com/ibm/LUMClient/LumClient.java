/*
 * Stand-in for the node-locked licence client com.ibm.LUMClient.LumClient, whose native library
 * is not available here. It holds only the members the program calls, and it always refuses:
 * every call answers with a non-zero status, no licence is ever granted, enrolled or added.
 */
package com.ibm.LUMClient;

public class LumClient {

	/** Status of every answer: the licence client is not available. */
	public static final long STATUS_NOT_AVAILABLE = 1L;

	private static final String NOT_AVAILABLE_MSG = "The licence client is not available."; //$NON-NLS-1$

	public static LumClient getLumClient() {
		return new LumClient();
	}

	public long setOption(String vendorId, int option, String value) {
		return STATUS_NOT_AVAILABLE;
	}

	public LicenseTransaction initSession(String vendorId) {
		return new LicenseTransaction(STATUS_NOT_AVAILABLE, NOT_AVAILABLE_MSG);
	}

	public LicenseTransaction requestLicense(int licenseType, int productId, String version,
			int units, int duration, boolean multiUseCheck, String accountingId, String serialNumber,
			byte[] advancedOptions) {
		return new LicenseTransaction(STATUS_NOT_AVAILABLE, NOT_AVAILABLE_MSG);
	}

	public LicenseTransaction requestLicense(int licenseType, int productId, String version,
			int units, int duration, boolean multiUseCheck, String accountingId, String serialNumber,
			byte[] advancedOptions, String arg1, String arg2, String arg3) {
		return new LicenseTransaction(STATUS_NOT_AVAILABLE, NOT_AVAILABLE_MSG);
	}

	public void setUseOpenTargetTryAndBuy(boolean use) {
	}

	public long addTryBuy(int productId, String version, String ecfPath, long startDate) {
		return STATUS_NOT_AVAILABLE;
	}

	public String getErrMsg(long status) {
		return NOT_AVAILABLE_MSG;
	}
}
