package com.ibm.cic.common.commonNativeAdapterData;

/**
 * Data for an agent-location element: names (id) a location relative to the agent's install
 * location (relative-path).
 */
public class AgentLocationCommonNativeData extends ICommonNativeData {

	private String name;

	private String value;

	public AgentLocationCommonNativeData(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	protected String getElementName() {
		return AGENT_ELEMENT;
	}

	protected String[] getAttrNameValuePairs() {
		return new String[] { AGENT_LOCATION_NAME, name, AGENT_VALUE_NAME, value };
	}
}
