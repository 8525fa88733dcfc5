package com.ibm.cic.licensing.common.util;

import org.osgi.framework.Version;

/**
 * A product whose license is checked, as declared through the productInformation extension
 * point: its id, name and version, the type of license check ("LUM" node-locked, "FLEX"
 * floating), the ids the license providers know it by, and the state of its last check.
 */
public class ProductInformation {

	private final String productId;

	private final String productName;

	private final Version productVersion;

	private String displayVersion;

	private String licenseType;

	private String lumProductId;

	private String lumVersionId;

	private String flexFeatureId;

	private String flexVersionId;

	private String purchaseUrl;

	private boolean tryAndBuy;

	private String parentId;

	private LicenseStatus licenseStatus;

	private Object license;

	private String flexLastUsageTime;

	private boolean expirationWarned;

	public ProductInformation(String productId, String productName, Version productVersion) {
		this.productId = productId;
		this.productName = productName;
		this.productVersion = productVersion;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public Version getProductVersion() {
		return productVersion;
	}

	public String getProductVersionStr() {
		return productVersion.toString();
	}

	/** The version shown to users: the declared display version, else the product version. */
	public String getDisplayVersion() {
		return displayVersion != null ? displayVersion : getProductVersionStr();
	}

	public void setDisplayVersion(String displayVersion) {
		this.displayVersion = displayVersion;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getLumProductId() {
		return lumProductId;
	}

	public void setLumProductId(String lumProductId) {
		this.lumProductId = lumProductId;
	}

	public String getLumVersionId() {
		return lumVersionId;
	}

	public void setLumVersionId(String lumVersionId) {
		this.lumVersionId = lumVersionId;
	}

	public String getFlexFeatureId() {
		return flexFeatureId;
	}

	public void setFlexFeatureId(String flexFeatureId) {
		this.flexFeatureId = flexFeatureId;
	}

	public String getFlexVersionId() {
		return flexVersionId;
	}

	public void setFlexVersionId(String flexVersionId) {
		this.flexVersionId = flexVersionId;
	}

	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	public void setPurchaseUrl(String purchaseUrl) {
		this.purchaseUrl = purchaseUrl;
	}

	public boolean isTryAndBuy() {
		return tryAndBuy;
	}

	public void setTryAndBuy(boolean tryAndBuy) {
		this.tryAndBuy = tryAndBuy;
	}

	/** The id of the product this one is part of, or null. */
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public LicenseStatus getLicenseStatus() {
		return licenseStatus;
	}

	public void setLicenseStatus(LicenseStatus licenseStatus) {
		this.licenseStatus = licenseStatus;
	}

	/** The license a provider holds checked out for this product, or null. */
	public Object getLicense() {
		return license;
	}

	public void setLicense(Object license) {
		this.license = license;
	}

	/** The time of the last successful floating license checkout, in milliseconds, or null. */
	public String getFlexLastUsageTime() {
		return flexLastUsageTime;
	}

	public void setFlexLastUsageTime(String flexLastUsageTime) {
		this.flexLastUsageTime = flexLastUsageTime;
	}

	/** Whether the user was already warned in this run that the license expires soon. */
	public boolean isExpirationWarned() {
		return expirationWarned;
	}

	public void setExpirationWarned(boolean expirationWarned) {
		this.expirationWarned = expirationWarned;
	}
}
