/*
 * Holds one license's fields and renders them as the two lines a nodelock file keeps per license:
 * a tagged comment line and the nodelock line itself. LicEnroller appends toCommentLine output for
 * try-and-buy licenses and parses expirationTS to compare expiry dates. The isTryAndBuy flag
 * decides both the last word of the comment line and the enrollment path.
 */
package com.ibm.cic.licensing.lum.enroll;

public class LicData {
	
	/**
	 * Key names for license properties. This class itself uses only COMMENT_HEADER and SPACE;
	 * LicEnroller uses LUM_ECF_EXTENTION when renaming .lic files to .dat.
	 */
	public static final String VERDOR_ID = "VendorID"; //$NON-NLS-1$
	public static final String VENDOR_NAME = "VendorName"; //$NON-NLS-1$
	public static final String PRODUCT_NAME = "ProductName"; //$NON-NLS-1$
	public static final String PRODUCT_PASSWORD = "ProductPassword"; //$NON-NLS-1$
	public static final String PRODUCT_ID = "ProductID"; //$NON-NLS-1$
	public static final String PRODUCT_VERSION ="ProductVersion"; //$NON-NLS-1$
	public static final String PRODUCT_ANNOTATION ="ProductAnnotation"; //$NON-NLS-1$
	public static final String SERIAL_NUM = "SerialNumber"; //$NON-NLS-1$
	public static final String LICENSE_START_DATE ="LicenseStartDate"; //$NON-NLS-1$
	public static final String LICENSE_DURATION = "LicenseDuration"; //$NON-NLS-1$
	public static final String LICENSE_END_DATE = "LicenseEndDate"; //$NON-NLS-1$
	public static final String TRY_AND_BUY = "TryAndBuy"; //$NON-NLS-1$
	public static final String YES = "yes"; //$NON-NLS-1$
	
	/**
	 * Marks comment lines. Every rendered field is separated by a single SPACE.
	 */
	public static final String COMMENT_HEADER = "#[IBMSDPIM]"; //$NON-NLS-1$
	public static final String SPACE = " "; //$NON-NLS-1$
	
	public static final String LUM_ECF_EXTENTION = ".lic"; //$NON-NLS-1$
	
	private String vendorID;
	private String productPassword;
	private String productAnnotation;
	private String productVersion;
	private String serialNumber;
	private String vendorName;
	private String productName;
	private String productId;
	/**
	 * Stored as text. LicEnroller parses it with the pattern MM/dd/yyyy, and a value that does not
	 * parse skips the expiry comparison.
	 */
	private String expirationTS;
	private boolean isTryAndBuy;
	
	
	public LicData() {
	}
	
	
	/**
	 * The vendor ID and password go in bare, and the annotation and version go in double quotes.
	 * The serial number is added, also quoted, only when it is non-null and non-empty. For
	 * example, vendor V, password P, annotation A and version 2.0 with no serial give: V P "A"
	 * "2.0".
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
	 * Field order is header, product id, version, expiry, product name, then TryAndBuy or
	 * NODELOCK. For example, id 5001, version 2.0 and expiry E give "<header> 5001 2.0 E Name
	 * NODELOCK". The name is unquoted, so a multiword name spans the tokens between the expiry and
	 * the final type word.
	 */
	public String toCommentLine(){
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
		}else{
			cline.append("NODELOCK"); //$NON-NLS-1$
		}
		return cline.toString();
	}
	
	/**
	 * Wraps the value in double quotes without escaping quotes already inside it.
	 */
	private static String addQuotes(String value){
		return new StringBuffer("\"").append(value).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	public String getProductAnnotation() {
		return productAnnotation;
	}

	public void setProductAnnotation(String productAnnotation) {
		this.productAnnotation = productAnnotation;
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
