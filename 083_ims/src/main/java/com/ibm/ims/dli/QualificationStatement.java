package com.ibm.ims.dli;

import java.util.Vector;

/**
 * One comparison of an SSA: field, relational operator (an SSA operator code) and the value
 * in its stored form.
 */
public class QualificationStatement {

	private String fieldName;
	private int relationalOp;
	private byte[] value;
	public Vector<SubfieldEntry> subfields;

	public QualificationStatement(String fieldName, int relationalOp, byte[] value) {
		this.fieldName = fieldName;
		this.relationalOp = relationalOp;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getRelationalOp() {
		return relationalOp;
	}

	public byte[] getValue() {
		return value;
	}
}
