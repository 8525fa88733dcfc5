/*
 * Index options of a DBD ACCESS element; exposes the osAccess value only.
 */
package com.ibm.ims.dbd;

public class IndexType {
	private String osAccess;
	public String getOsAccess() {
		return osAccess;
	}
}
