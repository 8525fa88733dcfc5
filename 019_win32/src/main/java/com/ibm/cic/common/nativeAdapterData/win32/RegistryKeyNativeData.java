package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.INativeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for a registry key: its name, its default value and type, its named values and its sub
 * keys, as value and key children.
 */
public class RegistryKeyNativeData extends INativeData {

	private String name;

	private String value;

	private String type;

	private List values = new ArrayList();

	private List keys = new ArrayList();

	public RegistryKeyNativeData(String name, String value, String type) {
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

	public RegistryValueNativeData[] getValues() {
		return (RegistryValueNativeData[]) values.toArray(new RegistryValueNativeData[values.size()]);
	}

	public RegistryKeyNativeData[] getKeys() {
		return (RegistryKeyNativeData[]) keys.toArray(new RegistryKeyNativeData[keys.size()]);
	}

	/**
	 * Takes value and key children; throws ClassCastException for any other child.
	 */
	public void addChild(ICommonNativeData child) {
		if (child instanceof RegistryValueNativeData) {
			values.add(child);
		} else {
			keys.add((RegistryKeyNativeData) child);
		}
	}

	public CommonAdapterData[] getChildren() {
		List children = new ArrayList(values);
		children.addAll(keys);
		return (CommonAdapterData[]) children.toArray(new CommonAdapterData[children.size()]);
	}

	protected String getElementName() {
		return "key"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return pairs(new String[] { "name", name, "value", value, "type", type }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
