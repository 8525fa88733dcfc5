package com.ibm.ims.dli;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A map of a segment: a control field whose value selects which case (set of fields) the
 * segment data holds.
 */
public class DBMapImpl {
	public DBMapImpl(FieldEntry controlField, String controlSegmentName, Integer controlFieldOffsetIntoKeyFeedback) {
		this.controlField = controlField;
		this.controlSegmentName = controlSegmentName;
		this.controlFieldOffsetIntoKeyFeedback = controlFieldOffsetIntoKeyFeedback;
	}

	private java.util.Hashtable<Object,String> caseIDToCaseNameReference = new java.util.Hashtable<>();
	private java.util.Hashtable<String,Object> caseNameToCaseIDReference = new java.util.Hashtable<>();
	private java.util.Hashtable<String,java.util.Hashtable<String,FieldEntry>> caseNameToCaseReference = new java.util.Hashtable<>();
	private java.util.Vector<String> caseNameToFieldNameReference = new java.util.Vector<>();
	private FieldEntry controlField;
	private Integer controlFieldOffsetIntoKeyFeedback;
	private String controlSegmentName;
	private java.util.Vector<String> duplicateCaseFields = new java.util.Vector<>();
	private java.util.Hashtable<String,String> duplicateFieldNameToControlSegmentName = new java.util.Hashtable<>();
	private java.util.Hashtable<String,Object> mapFields = new java.util.Hashtable<>();
	private java.util.Hashtable<String,java.util.ArrayList<Integer>> offsetToDuplicateCaseField = new java.util.Hashtable<>();
	public java.util.Hashtable<Object,String> getCaseIDToCaseNameReference() {
		return caseIDToCaseNameReference;
	}

	public java.util.Hashtable<String,Object> getCaseNameToCaseIDReference() {
		return caseNameToCaseIDReference;
	}

	public java.util.Hashtable<String,java.util.Hashtable<String,FieldEntry>> getCaseNameToCaseReference() {
		return caseNameToCaseReference;
	}

	public java.util.Vector<String> getCaseNameToFieldNameReference() {
		return caseNameToFieldNameReference;
	}

	public FieldEntry getControlField() {
		return controlField;
	}

	public Integer getControlFieldOffsetIntoKeyFeedback() {
		return controlFieldOffsetIntoKeyFeedback;
	}

	public String getControlSegmentName() {
		return controlSegmentName;
	}

	public java.util.Vector<String> getDuplicateCaseFields() {
		return duplicateCaseFields;
	}

	public java.util.Hashtable<String,String> getDuplicateFieldNameToControlSegmentName() {
		return duplicateFieldNameToControlSegmentName;
	}

	public java.util.Hashtable<String,Object> getMapFields() {
		return mapFields;
	}

	public java.util.Hashtable<String,java.util.ArrayList<Integer>> getOffsetToDuplicateCaseField() {
		return offsetToDuplicateCaseField;
	}

	public boolean hasDuplicateCaseFields() {
		return !duplicateCaseFields.isEmpty();
	}
}
