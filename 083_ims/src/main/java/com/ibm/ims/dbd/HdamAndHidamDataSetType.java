/*
 * Remarks of an HDAM or HIDAM data set element, read-only here.
 */
package com.ibm.ims.dbd;

public class HdamAndHidamDataSetType {
	private String remarks;
	public String getRemarks() {
		return remarks;
	}
}
