/*
 * One case of a mapping: a named group of fields tied to a DependingOnFieldValueType value. Its
 * fields can be listed with or without their subfields.
 */
package com.ibm.ims.workbench.model;
import com.ibm.ims.dbd.DependingOnFieldValueType;

public class MappingCaseModel {
	private DependingOnFieldValueType dependingOnFieldValue;
	private java.util.List<FieldModel> fieldList = new java.util.ArrayList<>();
	private String name;
	private String remarks;
	public DependingOnFieldValueType getDependingOnFieldValue() {
		return dependingOnFieldValue;
	}

	/**
	 * A new list of the case's fields; topLevelOnly leaves out subfields.
	 */
	public java.util.List<FieldModel> getFieldList(boolean topLevelOnly) {
		// A new list on each call, in fieldList order, so changes to it leave the case's own
		// fields untouched.
		java.util.List<FieldModel> list = new java.util.ArrayList<FieldModel>();
		for (FieldModel field : fieldList) {
			if (!topLevelOnly || field.getParentField() == null) {
				list.add(field);
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getRemarks() {
		return remarks;
	}
}
