package com.ibm.ims.dli;

/**
 * A field and its offset in the segment.
 */
public class FieldEntry {

	public DatabaseField field;
	public int offset;

	public FieldEntry(DatabaseField field, int offset) {
		this.field = field;
		this.offset = offset;
	}

	public BaseField getBaseField() {
		return field;
	}

	public int getOffset() {
		return offset;
	}
}
