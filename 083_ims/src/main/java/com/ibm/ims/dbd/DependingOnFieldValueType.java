/*
 * A mapping case's depending-on value and its data type, C or X.
 */
package com.ibm.ims.dbd;

public class DependingOnFieldValueType {
	private String value;
	private ValueDatatypeType valueDatatype;
	public String getValue() {
		return value;
	}

	public ValueDatatypeType getValueDatatype() {
		return valueDatatype;
	}
}
