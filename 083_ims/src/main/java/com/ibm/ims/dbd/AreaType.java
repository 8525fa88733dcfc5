package com.ibm.ims.dbd;

/**
 * The AREA element of a DEDB database description.
 */
public class AreaType {
	private String remarks;

	public AreaType(String remarks) {
		this.remarks = remarks;
	}

	public String getRemarks() {
		return remarks;
	}
}
