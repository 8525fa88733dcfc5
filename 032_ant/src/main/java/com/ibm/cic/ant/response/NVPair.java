package com.ibm.cic.ant.response;

import org.apache.tools.ant.types.DataType;

/**
 * A profileData element of an install: &lt;profileData name="" value=""/&gt;.
 */
public class NVPair extends DataType {

	private String fName;
	private String fValue;

	public void setName(String name) {
		fName = name;
	}

	public void setValue(String value) {
		fValue = value;
	}

	public String getName() {
		return fName;
	}

	public String getValue() {
		return fValue;
	}
}
