/*
 * Holds the settings of one area of a DBD as strings, beside the AreaType object they relate to.
 * Each value is read through its own getter, and the class has no other behaviour.
 */
package com.ibm.ims.workbench.model;

public class AreaStmt {
	private String dd1;
	private com.ibm.ims.dbd.AreaType jaxbArea;
	private String rootNumber2;
	private String rootOverflow2;
	private String size;
	private String uowNumber1;
	private String uowOverflow1;
	public String getDd1() {
		return dd1;
	}

	public com.ibm.ims.dbd.AreaType getJaxbArea() {
		return jaxbArea;
	}

	public String getRootNumber2() {
		return rootNumber2;
	}

	public String getRootOverflow2() {
		return rootOverflow2;
	}

	public String getSize() {
		return size;
	}

	public String getUowNumber1() {
		return uowNumber1;
	}

	public String getUowOverflow1() {
		return uowOverflow1;
	}
}
