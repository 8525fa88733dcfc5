/*
 * Snapshot of one product's license state for display: the constructor copies the product fields
 * and, from the product's last status, the localized type, status text, expiry text and code;
 * RegScanner.getLicInfoData then links entries into a parent tree through addSubLicenseInfoData.
 */
package com.ibm.cic.licensing.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The license state of one product as shown to the user, built from its product information
 * and the status of its last check; sub entries hang under their parent.
 */
public class LicenseInfoData {

	private final String offeringID;

	private final String offeringName;

	private final String offeringDisplayVersion;

	private final String licenseType;

	private final String licenseStatus;

	private final String expirationDateStr;

	private final int statusCode;

	private final String purchaseUrl;

	private final boolean tryAndBuy;

	private LicenseInfoData parent = null;

	private final List subData = new ArrayList();

	/**
	 * Values are copied once here, so a later license check does not show until a new entry is
	 * built, as getLicInfoData does on each call.
	 */
	public LicenseInfoData(ProductInformation pi) {
		LicenseStatus status = pi.getLicenseStatus();
		offeringID = pi.getProductId();
		offeringName = pi.getProductName();
		offeringDisplayVersion = pi.getDisplayVersion();
		purchaseUrl = pi.getPurchaseUrl();
		tryAndBuy = pi.isTryAndBuy();
		if (status != null) {
			licenseType = status.getLocalizedLicenseType();
			licenseStatus = status.getLocalizedStatusString();
			expirationDateStr = status.getExpireDateString();
			statusCode = status.getStatusCode();
		} else {
			licenseType = ""; //$NON-NLS-1$
			licenseStatus = ""; //$NON-NLS-1$
			expirationDateStr = ""; //$NON-NLS-1$
			statusCode = 2;
		}
	}

	public void addSubLicenseInfoData(LicenseInfoData data) {
		// Sets the back link used to walk up the tree; children are listed in the order they are
		// added.
		data.parent = this;
		subData.add(data);
	}

	public LicenseInfoData[] getSubLicenseInfoData() {
		return (LicenseInfoData[]) subData.toArray(new LicenseInfoData[subData.size()]);
	}

	public LicenseInfoData getParentLicenseInfoData() {
		return parent;
	}

	public String getOfferingID() {
		return offeringID;
	}

	public String getOfferingName() {
		return offeringName;
	}

	public String getOfferingDisplayVersion() {
		return offeringDisplayVersion;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public String getLicenseStatus() {
		return licenseStatus;
	}

	public String getExpirationDateStr() {
		return expirationDateStr;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	public boolean isTryAndBuy() {
		return tryAndBuy;
	}
}
