/*
 * Reads and writes an array field as a DBArrayImpl, which holds the raw bytes of its elements and
 * an element count. The count is maxOccurs, or, for a dynamic array, the ODO value once
 * setODOValue has supplied it. A dynamic array therefore needs its current depending-field value
 * set before a read. An array flagged as ending the segment is further capped by the number of
 * whole elements left in the ioarea.
 */
package com.ibm.ims.dli.types;

import java.util.Vector;

import com.ibm.ims.dli.DBArrayImpl;
import com.ibm.ims.dli.DatabaseField;

/**
 * An array of fixed-length elements; a dynamic array takes its element count from the
 * field it depends on (OCCURS DEPENDING ON).
 */
public class ArrayConverter extends TypeConverter {

	private Vector<DatabaseField> arrayFields;
	private Class<?> elementType;
	private int elementLength;
	private Integer maxOccurs;
	private Integer minOccurs;
	private String dependsOn;
	private Integer odoValue;
	private boolean segmentEndingArray;

	public ArrayConverter(Vector<DatabaseField> arrayFields, Class<?> elementType, int elementLength, Integer minOccurs, Integer maxOccurs, String dependsOn) {
		this.arrayFields = arrayFields;
		this.elementType = elementType;
		this.elementLength = elementLength;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
		this.dependsOn = dependsOn;
	}

	public Vector<DatabaseField> getArrayFields() {
		return arrayFields;
	}

	/**
	 * Number of elements the array holds now.
	 */
	public Integer getArrayLength() {
		// For example, maxOccurs 10 with an ODO value of 3 gives 3; a dynamic array whose ODO
		// value was never set falls back to 10.
		return isDynamicArray() && odoValue != null ? odoValue : maxOccurs;
	}

	public String getDependsOn() {
		return dependsOn;
	}

	public int getElementLength() {
		return elementLength;
	}

	public Class<?> getElementType() {
		return elementType;
	}

	public Integer getMaxOccurs() {
		return maxOccurs;
	}

	public Integer getMinOccurs() {
		return minOccurs;
	}

	public boolean isDynamicArray() {
		return dependsOn != null;
	}

	public void setODOValue(Integer odoValue) {
		this.odoValue = odoValue;
	}

	public void setSegmentEndingArray(boolean segmentEndingArray) {
		this.segmentEndingArray = segmentEndingArray;
	}

	public Object readObject(byte[] ioArea, int start, int length, Class<?> objectType, Vector<String> warningMessages) throws ConversionException {
		int count = getArrayLength().intValue();
		if (segmentEndingArray) {
			// For example, 10 elements of 4 bytes starting at offset 90 in a 120-byte ioarea give
			// min(10, 30/4) = 7 elements, and the last 2 bytes are dropped.
			count = Math.min(count, (ioArea.length - start) / elementLength);
		}
		// The copy is exactly count elements long; the length argument plays no part in a read.
		byte[] b = new byte[count * elementLength];
		System.arraycopy(ioArea, start, b, 0, b.length);
		return new DBArrayImpl(b, count);
	}

	public void writeObject(byte[] ioArea, int start, int length, Object object, Vector<String> warningMessages) throws ConversionException {
		byte[] b = ((DBArrayImpl) object).getIoArea();
		// At most the field length is copied: a longer array is cut off, and a shorter one leaves
		// the rest of the field as it was.
		System.arraycopy(b, 0, ioArea, start, Math.min(length, b.length));
	}
}
