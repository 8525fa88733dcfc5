package com.ibm.cic.ant.generateFameTemplates;

import org.apache.tools.ant.types.DataType;

/**
 * A child of a parent parameter: a key and its value.
 */
public class ChildFameParameter extends DataType {

	private String name;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
