package com.ibm.cic.licensing.common.util;

import com.ibm.icu.text.DateFormat;

import java.util.Date;

/**
 * The result of a license check of one product: whether a license is granted, the status code
 * (0 available, 1 expiring soon, 2 not available, 4 running disconnected, 5 bad license server
 * version), the texts shown for the license type and status, and the expiry details.
 */
public class LicenseStatus {

	/** A license expiring within this many days is expiring soon. */
	public static final int EXPIRING_SOON_DAYS = 30;

	/** A license expiring within this many days is a term license; later ones count as permanent. */
	public static final int TERM_LICENSE_DAYS = 5 * 366;

	private static final long ONE_DAY_IN_MILLISEC = 24L * 60 * 60 * 1000;

	private boolean licenseGranted = false;

	private int statusCode = 2;

	private String errMsg;

	private Exception errException;

	private long serverStatus;

	private String offeringName;

	private String offeringVersion;

	private String localizedLicenseType = ""; //$NON-NLS-1$

	private String localizedStatusString = ""; //$NON-NLS-1$

	private int licensesCount;

	private long expireDate;

	private String expireDateString = ""; //$NON-NLS-1$

	private int daysToExpire = -1;

	private boolean lumTrial;

	private boolean licenseWillExpire;

	public LicenseStatus() {
	}

	public LicenseStatus(int statusCode, String errMsg, Exception errException) {
		this.statusCode = statusCode;
		this.errMsg = errMsg;
		this.errException = errException;
	}

	public LicenseStatus(ProductInformation pi) {
		this.offeringName = pi.getProductName();
		this.offeringVersion = pi.getDisplayVersion();
	}

	public static boolean isExpiringSoon(int daysToExpire) {
		return daysToExpire >= 0 && daysToExpire <= EXPIRING_SOON_DAYS;
	}

	public static boolean isTermLicense(int daysToExpire) {
		return daysToExpire >= 0 && daysToExpire <= TERM_LICENSE_DAYS;
	}

	public boolean isLicenseGranted() {
		return licenseGranted;
	}

	public void setLicenseGranted(boolean licenseGranted) {
		this.licenseGranted = licenseGranted;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Exception getErrException() {
		return errException;
	}

	public void setErrException(Exception errException) {
		this.errException = errException;
	}

	public long getServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(long serverStatus) {
		this.serverStatus = serverStatus;
	}

	public String getOfferingName() {
		return offeringName;
	}

	public void setOfferingName(String offeringName) {
		this.offeringName = offeringName;
	}

	public String getOfferingVersion() {
		return offeringVersion;
	}

	public void setOfferingVersion(String offeringVersion) {
		this.offeringVersion = offeringVersion;
	}

	public String getLocalizedLicenseType() {
		return localizedLicenseType;
	}

	public void setLocalizedLicenseType(String localizedLicenseType) {
		this.localizedLicenseType = localizedLicenseType;
	}

	public String getLocalizedStatusString() {
		return localizedStatusString;
	}

	public void setLocalizedStatusString(String localizedStatusString) {
		this.localizedStatusString = localizedStatusString;
	}

	public void setLicensesCount(int licensesCount) {
		this.licensesCount = licensesCount;
	}

	public int getLicensesCount() {
		return licensesCount;
	}

	/** The expiry date in seconds since the epoch. */
	public long getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(long expireDate) {
		this.expireDate = expireDate;
	}

	public String getExpireDateString() {
		return expireDateString;
	}

	public void setExpireDateString(String expireDateString) {
		this.expireDateString = expireDateString;
	}

	/** Sets the expiry date text from the days left, counted from today. */
	public void setExpireDateString() {
		Date date = new Date(System.currentTimeMillis() + daysToExpire * ONE_DAY_IN_MILLISEC);
		this.expireDateString = DateFormat.getDateInstance().format(date);
	}

	public int getDaysToExpire() {
		return daysToExpire;
	}

	public void setDaysToExpire(int daysToExpire) {
		this.daysToExpire = daysToExpire;
	}

	public boolean isLumTrial() {
		return lumTrial;
	}

	public void setLumTrial(boolean lumTrial) {
		this.lumTrial = lumTrial;
	}

	public boolean isLicenseWillExpire() {
		return licenseWillExpire;
	}

	public void setLicenseWillExpire(boolean licenseWillExpire) {
		this.licenseWillExpire = licenseWillExpire;
	}
}
