/*
 * Stand-in for com.ibm.LUMClient.LicenseTransaction, the answer of the node-locked licence
 * client. Only the members the program calls; the stand-in client only ever hands out refused
 * transactions (non-zero status, no licence attributes, no expiry date).
 */
package com.ibm.LUMClient;

public class LicenseTransaction {

	private final long status;

	private final String errMsg;

	LicenseTransaction(long status, String errMsg) {
		this.status = status;
		this.errMsg = errMsg;
	}

	public long getServerStatus() {
		return status;
	}

	public String getServerErrMsg() {
		return errMsg;
	}

	public int getAttrMask() {
		return 0;
	}

	public int getLicenseType() {
		return 0;
	}

	public long getExpirationDate() {
		return 0L;
	}

	public String getAnnotation() {
		return ""; //$NON-NLS-1$
	}
}
