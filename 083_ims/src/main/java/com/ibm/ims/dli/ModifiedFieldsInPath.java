/*
 * Records pending field changes for a path in parallel tables that share one key, such as
 * segment.field: the field, its name, value, offset and segment entry are each stored under that
 * key. The caller must fill each table for a key, since nothing here links them.
 */
package com.ibm.ims.dli;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The fields changed in a path, keyed on "segment.field": field, value, offset and segment,
 * plus the order in which they were set.
 */
public class ModifiedFieldsInPath {

	/**
	 * Values are typed Object, but getDuplicateFieldsMap casts them to DBMapImpl, so only maps
	 * should be put here.
	 */
	private Hashtable<String, Object> duplicateFieldToMapReference = new Hashtable<String, Object>();
	private ArrayList<String> fieldArray = new ArrayList<String>();
	private Hashtable<String, BaseField> fields = new Hashtable<String, BaseField>();
	private Hashtable<String, String> fieldNames = new Hashtable<String, String>();
	private Hashtable<String, Integer> fieldOffsets = new Hashtable<String, Integer>();
	private Hashtable<String, Object> fieldValues = new Hashtable<String, Object>();
	private Hashtable<String, SegmentEntry> segments = new Hashtable<String, SegmentEntry>();

	public void addtDuplicateFieldToMapReference(String fieldName, DBMapImpl map) {
		duplicateFieldToMapReference.put(fieldName, map);
	}

	public Hashtable<String, Object> getDuplicateFieldToMapReference() {
		return duplicateFieldToMapReference;
	}

	public DBMapImpl getDuplicateFieldsMap(String fieldName) {
		return (DBMapImpl) duplicateFieldToMapReference.get(fieldName);
	}

	public BaseField getField(String key) {
		return fields.get(key);
	}

	public void setField(String key, BaseField field) {
		fields.put(key, field);
	}

	public ArrayList<String> getFieldArray() {
		return fieldArray;
	}

	/**
	 * Adds a key only if it is absent, so fieldArray keeps first-set order without repeats; the
	 * check scans the whole list.
	 */
	public void setFieldsArray(String key) {
		if (!fieldArray.contains(key)) {
			fieldArray.add(key);
		}
	}

	public String getFieldName(String key) {
		return fieldNames.get(key);
	}

	public void setFieldName(String key, String fieldName) {
		fieldNames.put(key, fieldName);
	}

	public Integer getFieldOffset(String key) {
		return fieldOffsets.get(key);
	}

	public void setFieldOffsets(String key, Integer offset) {
		fieldOffsets.put(key, offset);
	}

	public Object getFieldValue(String key) {
		return fieldValues.get(key);
	}

	/**
	 * Hashtable rejects null values, so null removes the entry; getFieldValue then returns null,
	 * as for a key never set.
	 */
	public void setFieldValue(String key, Object value) {
		if (value == null) {
			fieldValues.remove(key);
		} else {
			fieldValues.put(key, value);
		}
	}

	public SegmentEntry getSegment(String key) {
		return segments.get(key);
	}

	public void setSegment(String key, SegmentEntry segment) {
		segments.put(key, segment);
	}
}
