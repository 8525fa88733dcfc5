/*
 * Holds one product declared in a productInformation extension: a string id used in messages, four
 * byte-array identifiers and the license obtained for it. Each setter converts its string with
 * ByteString.fromString and checks the byte length. A null publisher, product or version id raises
 * IllegalArgumentException, and a wrong length raises IndexOutOfBoundsException. ItlmCheck catches
 * both and discards the entry.
 */
package com.ibm.cic.licensing.itlm;

import com.ibm.it.rome.xslm.ITLMApplicationLicense;
import com.ibm.it.rome.xslm.ITLMConstants;

public class ProductInformation {
	
	/**
	 * Required byte length for the product, version and feature ids after conversion.
	 */
	private static final int ID_SIZE = 8;

	/**
	 * Required byte length for the publisher id after conversion.
	 */
	private static final int PUBLISHER_SIZE = 16;

	
	public ProductInformation (String id) {
		this.id = id;
	}
	
	
	private String id = null;
	
	private byte[] publisherid = null;
	private byte[] productid = null;
	private byte[] versionid = null;
	private byte[] featureid = null;
	
	/**
	 * Filled in by ItlmCheck after a request returns, and read back when the licenses are
	 * released.
	 */
	private ITLMApplicationLicense license = null;
	
	public byte[] getFeatureid() {
		return featureid;
	}
	/**
	 * The feature id is the only optional id: null falls back to ITLMConstants.ITLM_ID_NO_FEATURE
	 * instead of throwing.
	 */
	public void setFeatureid(String value) {
		if (value == null) {
			this.featureid = ITLMConstants.ITLM_ID_NO_FEATURE;
		} else {
			this.featureid = ByteString.fromString(value);
			if (featureid.length != ID_SIZE) {
				throw new IndexOutOfBoundsException(id + " : feature id [" + value + "] length != " + ID_SIZE);
			}
		}
	}
	
	public String getId() {
		return id;
	}

	public byte[] getProductid() {
		return productid;
	}
	/**
	 * The length is checked on the converted bytes, not on the string, so the field is already set
	 * when the exception is thrown.
	 */
	public void setProductid(String value) {
		if (value == null) {
			throw new IllegalArgumentException(id + " : Cannot have null product id.");
		} else {
			this.productid = ByteString.fromString(value);
			if (productid.length != ID_SIZE) {
				throw new IndexOutOfBoundsException(id + " : product id [" + value + "] length != " + ID_SIZE);
			}
		}			
	}
	
	public byte[] getPublisherid() {
		return publisherid;
	}
	public void setPublisherid(String value) {
		if (value == null) {
			throw new IllegalArgumentException(id + " : Cannot have null publisher id.");
		} else {
			// note no trim here!
			this.publisherid = ByteString.fromString(value);
			if (publisherid.length != PUBLISHER_SIZE) {
				throw new IndexOutOfBoundsException(id + " : publisher id [" + value + "] length != " + PUBLISHER_SIZE);
			}
		}
	}
	
	public byte[] getVersionid() {
		return versionid;
	}
	public void setVersionid(String value) {
		if (value == null) {
			throw new IllegalArgumentException(id + " : Cannot have null version id.");
		} else {
			this.versionid = ByteString.fromString(value);
			if (versionid.length != ID_SIZE) {
				throw new IndexOutOfBoundsException(id + " : version id [" + value + "] length != " + ID_SIZE);
			}
		}
	}


	/**
	 * Stays null if no license request for this entry returned a license.
	 */
	public ITLMApplicationLicense getLicense() {
		return license;
	}

	public void setLicense(ITLMApplicationLicense license) {
		this.license = license;
	}
}
