package com.ibm.cic.ant.jar;

import org.apache.tools.ant.types.DataType;

/**
 * Nested element holding a name, such as a download handler in downloadHandlerOrder.
 */
public class Name extends DataType {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
