package com.ibm.cic.common.antAdapterData.ant;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

/**
 * A property handed to the Ant script of an AntAntData.
 */
public class PropertyAntData extends CommonAdapterData {

	private String name;
	private String value;

	public PropertyAntData(String name, String value) {
		this.name = name;
		this.value = value;
	}

	protected String getElementName() {
		return "property"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return new String[] { "name", name, "value", value }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
