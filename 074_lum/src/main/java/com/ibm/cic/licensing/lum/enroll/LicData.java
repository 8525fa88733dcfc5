/*
 * Holds the fields of one license and renders them as the two lines that LicWriter puts into a
 * nodelock file: a tag line starting with COMMENT_HEADER, then the license line itself.
 * LicReader.getLicData supplies the instance that LicEnroller.enroll reads, so each field a render
 * method prints must be set before it is called.
 */
package com.ibm.cic.licensing.lum.enroll;

public class LicData {
	
	public static final String VERDOR_ID="VendorID";
	public static final String VENDOR_NAME="VendorName";	
	public static final String PRODUCT_NAME="ProductName";
	public static final String PRODUCT_PASSWORD="ProductPassword";
	public static final String PRODUCT_ID="ProductID";
	public static final String PRODUCT_VERSION="ProductVersion";
	public static final String PRODUCT_ANNOTATION="ProductAnnotation";
	public static final String SERIAL_NUM="SerialNumber";
	public static final String LICENSE_START_DATE="LicenseStartDate";
	public static final String LICENSE_DURATION="LicenseDuration";
	public static final String LICENSE_END_DATE="LicenseEndDate";
	public static final String TRY_AND_BUY="TryAndBuy";
	
	public static final String YES = "yes";

	public static final String COMMENT_HEADER = "#[IBMSDPIM]";
	public static final String SPACE = " ";
	
	public static final String LUM_ECF_EXTENTION=".lic";
	
	private String vendorID;
	private String productPassword;
	private String productAnnotation;
	private String productVersion;
	private String serialNumber;
	private String vendorName;
	private String productName;
	private String productId;
	/**
	 * Expiry as text. LicEnroller.enroll parses it with the pattern MM/dd/yyyy and, if parsing
	 * fails, only logs the error, so a value in another format never causes a top insert.
	 */
	private String expirationTS;
	/**
	 * Picks the last token of toCommentLine, and in LicEnroller.enroll decides whether a missing
	 * license goes through addTryBuy or is written into the nodelock file.
	 */
	private boolean isTryAndBuy;
	
	/**
	 * Joins the vendor ID, the password, the quoted annotation and version, and the quoted serial
	 * number only when the serial is non-null and non-empty. For example, vendor v1, password p,
	 * annotation a, version 1.0 and an empty serial give v1 p "a" "1.0". A null vendor ID makes
	 * the StringBuffer constructor throw NullPointerException, while other null fields print as
	 * null.
	 */
	public String toNodeLockLine() {
		StringBuffer ndline = new StringBuffer(this.getVendorID());
		ndline.append(SPACE);
		ndline.append(this.getProductPassword());
		ndline.append(SPACE);
		ndline.append(LicData.addQuotes(this.getProductAnnotation()));
		
		ndline.append(SPACE);
		ndline.append(LicData.addQuotes(this.getProductVersion()));
		
		if( (this.getSerialNumber() != null) && (this.getSerialNumber().length() > 0) ) {
			ndline.append(SPACE);
			ndline.append(LicData.addQuotes(this.getSerialNumber()));
		}
		
		return ndline.toString();
	}
	
	/**
	 * Values are not quoted, so a product name with spaces spans several tokens. For example, ID
	 * 42, version 1.0, expiry text X, name Tool and no try-and-buy give #[IBMSDPIM] 42 1.0 X Tool
	 * NODELOCK.
	 */
	public String toCommentLine() {
		StringBuffer cline = new StringBuffer(COMMENT_HEADER);
		cline.append(SPACE);
		cline.append(this.getProductId());
		cline.append(SPACE);
		cline.append(this.getProductVersion());
		cline.append(SPACE);
		cline.append(this.getExpirationTS());		
		cline.append(SPACE);		
		cline.append(this.getProductName());
		cline.append(SPACE);
		if(this.isTryAndBuy()) {
			cline.append(TRY_AND_BUY);
		}
		else {
			cline.append("NODELOCK");
		}
		return cline.toString();		
	}
	
	/**
	 * Quotes inside the value are not escaped, and a null value becomes "null" in quotes.
	 */
	private static String addQuotes(String value) {
		return "\"" + value + "\"";
	}

	
	/**
	 * @return Returns the annotation.
	 */
	public String getProductAnnotation() {
		return productAnnotation;
	}
	/**
	 * @param annotation The annotation to set.
	 */
	public void setProductAnnotation(String annotation) {
		this.productAnnotation = annotation;
	}
	
	public String getExpirationTS() {
		return expirationTS;
	}

	public void setExpirationTS(String expirationTS) {
		this.expirationTS = expirationTS;
	}

	/**
	 * @return Returns the productName.
	 */
	public String getProductName() {
		return productName;
	}
	/**
	 * @param productName The productName to set.
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	/**
	 * @return Returns the productPassword.
	 */
	public String getProductPassword() {
		return productPassword;
	}
	/**
	 * @param productPassword The productPassword to set.
	 */
	public void setProductPassword(String productPassword) {
		this.productPassword = productPassword;
	}
	/**
	 * @return Returns the serialNumber.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
	/**
	 * @param serialNumber The serialNumber to set.
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	/**
	 * @return Returns the vendorId.
	 */
	public String getVendorID() {
		return vendorID;
	}
	/**
	 * @param vendorId The vendorId to set.
	 */
	public void setVendorID(String vendorId) {
		this.vendorID = vendorId;
	}
	/**
	 * @return Returns the vendorName.
	 */
	public String getVendorName() {
		return vendorName;
	}
	/**
	 * @param vendorName The vendorName to set.
	 */
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	/**
	 * @return Returns the productVersion.
	 */
	public String getProductVersion() {
		return productVersion;
	}

	/**
	 * @param version The productVersion to set.
	 */
	public void setProductVersion(String version) {
		this.productVersion = version;
	}


	/**
	 * @return Returns the isTryAndBuy.
	 */
	public boolean isTryAndBuy() {
		return isTryAndBuy;
	}

	/**
	 * @param isTryAndBuy The isTryAndBuy to set.
	 */
	public void setTryAndBuy(boolean isTryAndBuy) {
		this.isTryAndBuy = isTryAndBuy;
	}

	/**
	 * Stored as text, but LicEnroller.enroll runs it through Integer.parseInt, so a missing or
	 * non-numeric ID throws NumberFormatException there.
	 */
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	
}
