package com.ibm.ims.dli;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A segment type as the database metadata describes it: its fields at their offsets, its key
 * fields, its length and its depth in the hierarchy (1 for the root).
 */
public class DatabaseSegment {

	private String name;
	private String imsName;
	public int length;
	private int minLength;
	private int hierarchicDepth = 1;
	private boolean variableLength;
	private FieldEntry llField;
	private LinkedHashMap<String, FieldEntry> fieldEntries = new LinkedHashMap<String, FieldEntry>();
	/** Maps of this segment, keyed on the name of their control field. */
	public Hashtable<String, DBMapImpl> controlFieldToMapReference = new Hashtable<String, DBMapImpl>();

	public DatabaseSegment(String name, String imsName, int length) {
		this.name = name;
		this.imsName = imsName;
		this.length = length;
	}

	public void addField(DatabaseField field, int offset) {
		fieldEntries.put(field.getName(), new FieldEntry(field, offset));
	}

	public boolean containsField(String fieldName) {
		return fieldEntries.containsKey(fieldName);
	}

	public DatabaseField getField(String fieldName) throws DLIException {
		FieldEntry entry = fieldEntries.get(fieldName);
		return entry == null ? null : entry.field;
	}

	public FieldEntry getFieldEntry(String fieldName) throws FieldNotFoundException {
		FieldEntry entry = fieldEntries.get(fieldName);
		if (entry == null) {
			throw new FieldNotFoundException(DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_FOUND", new Object[] { fieldName, name }));
		}
		return entry;
	}

	public Collection<FieldEntry> getFieldEntries() {
		return fieldEntries.values();
	}

	public Collection<BaseField> getFields() {
		Vector<BaseField> fields = new Vector<BaseField>();
		for (FieldEntry entry : fieldEntries.values()) {
			fields.add(entry.getBaseField());
		}
		return fields;
	}

	/**
	 * Key fields of the segment (key types 2201 and 2202), in offset order.
	 */
	public Vector<DatabaseField> getKeyFields() {
		Vector<DatabaseField> keys = new Vector<DatabaseField>();
		for (FieldEntry entry : fieldEntries.values()) {
			if (entry.field.getKeyType() == 2201 || entry.field.getKeyType() == 2202) {
				keys.add(entry.field);
			}
		}
		return keys;
	}

	public Hashtable<String, DBMapImpl> getControlFieldToMapReference() {
		return controlFieldToMapReference;
	}

	public boolean hasMaps() {
		return !controlFieldToMapReference.isEmpty();
	}

	public String getName() {
		return name;
	}

	public String getIMSName() {
		return imsName;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getHierarchicDepth() {
		return hierarchicDepth;
	}

	public void setHierarchicDepth(int hierarchicDepth) {
		this.hierarchicDepth = hierarchicDepth;
	}

	public boolean isVariableLength() {
		return variableLength;
	}

	/**
	 * Makes the segment variable length, its LL field being the first two bytes.
	 */
	public void setVariableLength(int minLength, DatabaseField llField) {
		this.variableLength = true;
		this.minLength = minLength;
		this.llField = new FieldEntry(llField, 0);
	}

	public FieldEntry getLLField() {
		return llField;
	}
}
