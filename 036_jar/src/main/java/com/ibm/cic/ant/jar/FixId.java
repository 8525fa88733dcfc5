package com.ibm.cic.ant.jar;

/**
 * Nested element naming a fix by id, version and tolerance, with the method used to copy it.
 */
public class FixId extends Id {
	private String method;

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}
}
