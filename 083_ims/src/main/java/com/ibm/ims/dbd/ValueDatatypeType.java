package com.ibm.ims.dbd;

/**
 * Data type of a mapping case's depending-on value: X is hexadecimal, C is character.
 */
public enum ValueDatatypeType {
	C, X;

	public String value() {
		return name();
	}
}
