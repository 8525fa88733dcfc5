package com.ibm.ims.dli;

/**
 * A subfield of a qualified field and the value it is compared with.
 */
public class SubfieldEntry {

	private DatabaseField subfield;
	private Object value;

	public SubfieldEntry(DatabaseField subfield, Object value) {
		this.subfield = subfield;
		this.value = value;
	}

	public DatabaseField getSubfield() {
		return subfield;
	}

	public Object getValue() {
		return value;
	}
}
