/*
 * Mutable name/value pair for report entries; the getters turn a null field into an empty string,
 * while the setters store null as given.
 */
package com.ibm.cic.dev.core.build.internal.report;

public class NameValueT {

	private String fName;
	private String fValue;
	
	public NameValueT(String name, String value) {
		fName = name;
		fValue = value;
	}
	
	public String getName() {
		return fName == null ? "" : fName; //$NON-NLS-1$
	}
	
	public String getValue() {
		return fValue == null ? "" : fValue; //$NON-NLS-1$
	}
	
	public void setName(String name) {
		fName = name;
	}
	
	public void setValue(String loc) {
		fValue = loc;
	}
	
}
