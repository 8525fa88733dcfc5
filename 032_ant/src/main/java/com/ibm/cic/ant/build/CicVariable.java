package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;

/**
 * A variable element of a metadata input: a name and its value.
 */
public class CicVariable extends AbstractDataType {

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
