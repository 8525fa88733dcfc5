/*
 * Holds one preference setting (node, key and value), fixed once by the constructor. Its kind is
 * CONFIGPREF_ELEMENT_NAME, and getElementName returns the static getKind, so an instance's name
 * always equals its kind. getAttrNameValuePairs gives the three values to the inherited
 * serialization as attributes.
 */
package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

/**
 * A preference element: a key and value to set in a preference node of the configuration scope.
 */
public class EclipseSetConfigPreferenceData extends IEclipseData {

	private final String node;

	private final String key;

	private final String value;

	public EclipseSetConfigPreferenceData(String node, String key, String value) {
		this.node = node;
		this.key = key;
		this.value = value;
	}

	public static String getKind() {
		return IXMLConstants.CONFIGPREF_ELEMENT_NAME;
	}

	public String getPreferenceNode() {
		return node;
	}

	public String getPreferenceKey() {
		return key;
	}

	public String getPreferenceValue() {
		return value;
	}

	public String getElementName() {
		return EclipseSetConfigPreferenceData.getKind();
	}

	/**
	 * The array alternates attribute name and value, in the order node, key, value, giving six
	 * entries.
	 */
	protected String[] getAttrNameValuePairs() {
		return new String[] { IXMLConstants.CONFIGPREF_NODE_ATTRIBUTE, node,
				IXMLConstants.CONFIGPREF_KEY_ATTRIBUTE, key,
				IXMLConstants.CONFIGPREF_VALUE_ATTRIBUTE, value };
	}
}
