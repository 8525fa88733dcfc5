/*
 * Holds the fields of one license read from an ECF key/value file and turns them into the two text
 * lines kept in a nodelock file. LicReader fills the fields through the setters. The enroller and
 * LicWriter then call toCommentLine and toNodeLockLine, always writing the comment line first and
 * the nodelock line straight after it. NodelockReader splits the comment line by position, so its
 * field order must change on both sides together.
 */
package com.ibm.cic.licensing.lum.enroll;

/**
 * Java object holding data for an IBM Rational Software Development Platform License.
 */
public class LicData {
	
	// Strings to identify keys of the content of the ECF (.lic file)
	public static final String VERDOR_ID = "VendorID";
	public static final String VENDOR_NAME = "VendorName";
	public static final String PRODUCT_NAME = "ProductName";
	public static final String PRODUCT_PASSWORD = "ProductPassword";
	public static final String PRODUCT_ID = "ProductID";
	public static final String PRODUCT_VERSION = "ProductVersion";
	public static final String PRODUCT_ANNOTATION = "ProductAnnotation";
	public static final String SERIAL_NUM = "SerialNumber";
	public static final String LICENSE_START_DATE = "LicenseStartDate";
	public static final String LICENSE_DURATION = "LicenseDuration";
	public static final String LICENSE_END_DATE = "LicenseEndDate";
	public static final String TRY_AND_BUY = "TryAndBuy";
	
	// Strings used in processing the data
	public static final String YES = "yes";
	/**
	 * Marks a comment line. NodelockReader tests for this same text literally, so the two must
	 * stay equal.
	 */
	public static final String COMMENT_HEADER = "#[IBMSDPIM]";
	public static final String SPACE = " ";
	public static final String LUM_ECF_EXTENTION = ".lic";
	
	// business object fields
	private String vendorID;
	private String productPassword;
	private String productAnnotation;
	private String productVersion;
	private String serialNumber;
	private String vendorName;
	private String productName;
	private String productId;
	/**
	 * Kept as text. The enroller parses it with the pattern MM/dd/yyyy; a value in any other form
	 * is only logged and never compared.
	 */
	private String expirationTS;
	private boolean isTryAndBuy;
	
	
	/**
	 * Joins the vendor ID, the password, the quoted annotation and the quoted version with single
	 * spaces. It adds a quoted serial number only when the serial is non-null and non-empty. For
	 * example, ID v, password p, annotation a, version 1.0 and an empty serial give: v p "a"
	 * "1.0". A null vendor ID throws NullPointerException in the StringBuffer constructor.
	 */
	public String toNodeLockLine(){
		StringBuffer ndline = new StringBuffer(getVendorID());
		ndline.append(SPACE);
		ndline.append(getProductPassword());
		ndline.append(SPACE);
		ndline.append(addQuotes(getProductAnnotation()));
		ndline.append(SPACE);
		ndline.append(addQuotes(getProductVersion()));
		if(getSerialNumber()!=null && getSerialNumber().length()>0){
			ndline.append(SPACE);
			ndline.append(addQuotes(getSerialNumber()));
		}
		return ndline.toString();
	}
	
	/**
	 * Nothing here is quoted, so a product name with spaces adds extra fields. The reader
	 * therefore takes the ID and version from positions 1 and 2, and the kind (TryAndBuy or
	 * NODELOCK) from the last field.
	 */
	public String toCommentLine(){
		// header, product id, version, expiration, product name, license kind
		StringBuffer cline = new StringBuffer(COMMENT_HEADER);
		cline.append(SPACE);
		cline.append(getProductId());
		cline.append(SPACE);
		cline.append(getProductVersion());
		cline.append(SPACE);
		cline.append(getExpirationTS());
		cline.append(SPACE);
		cline.append(getProductName());
		cline.append(SPACE);
		if(isTryAndBuy()){
			cline.append(TRY_AND_BUY);
		} else {
			cline.append("NODELOCK");
		}
		return cline.toString();
	}
	
	/**
	 * Adds double quotes without escaping anything inside. A null value becomes the word null in
	 * quotes.
	 */
	private static String addQuotes(String value){
		return new StringBuilder("\"").append(value).append("\"").toString();
	}
	
	public String getProductAnnotation() {
		return productAnnotation;
	}
	public void setProductAnnotation(String annotation) {
		this.productAnnotation = annotation;
	}
	public String getExpirationTS() {
		return expirationTS;
	}
	public void setExpirationTS(String expirationTS) {
		this.expirationTS = expirationTS;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductPassword() {
		return productPassword;
	}
	public void setProductPassword(String productPassword) {
		this.productPassword = productPassword;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getVendorID() {
		return vendorID;
	}
	public void setVendorID(String vendorID) {
		this.vendorID = vendorID;
	}
	public String getVendorName() {
		return vendorName;
	}
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
	public String getProductVersion() {
		return productVersion;
	}
	public void setProductVersion(String version) {
		this.productVersion = version;
	}
	
	public boolean isTryAndBuy() {
		return isTryAndBuy;
	}

	public void setTryAndBuy(boolean isTryAndBuy) {
		this.isTryAndBuy = isTryAndBuy;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
}
