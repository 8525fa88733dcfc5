package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.nativeAdapterData.INativeData;

/**
 * Data for a value element of a registry key: name, value and registry type.
 */
public class RegistryValueNativeData extends INativeData {

	private String name;

	private String value;

	private String type;

	public RegistryValueNativeData(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	protected String getElementName() {
		return "value"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return pairs(new String[] { "name", name, "value", value, "type", type }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
