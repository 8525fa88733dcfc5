/*
 * Holds one property key and value, both fixed by the constructor. getElementName returns the
 * static getKind, so an instance's name always matches PROPERTY_ELEMENT_NAME.
 * getAttrNameValuePairs lists the two values as attributes.
 */
package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

/**
 * A property element: a key and value to set in the configuration's config.ini.
 */
public class EclipseSetPropertyData extends IEclipseData {

	private final String key;

	private final String value;

	public EclipseSetPropertyData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public static String getKind() {
		return IXMLConstants.PROPERTY_ELEMENT_NAME;
	}

	public String getPropertyKey() {
		return key;
	}

	public String getPropertyValue() {
		return value;
	}

	public String getElementName() {
		return EclipseSetPropertyData.getKind();
	}

	/**
	 * The array alternates attribute name and value: the key pair first, then the value pair.
	 */
	protected String[] getAttrNameValuePairs() {
		return new String[] { IXMLConstants.PROPERTY_KEY_ATTRIBUTE, key,
				IXMLConstants.PROPERTY_VALUE_ATTRIBUTE, value };
	}
}
