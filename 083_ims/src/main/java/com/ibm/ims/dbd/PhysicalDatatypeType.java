package com.ibm.ims.dbd;

/**
 * Physical data type of a field as stored in the segment.
 */
public enum PhysicalDatatypeType {
	CHAR, BINARY;

	public String value() {
		return name();
	}
}
