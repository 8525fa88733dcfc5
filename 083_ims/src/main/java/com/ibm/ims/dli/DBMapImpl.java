/*
 * Describes one map of a segment: the control field that picks the case, where that field sits,
 * and the lookup tables from case IDs to case names to each case's fields. The getters hand out
 * the tables themselves, not copies, so the code that builds a map fills them through the getters
 * and every reader sees those changes. DatabaseSegment keeps these maps keyed on control field
 * name.
 */
package com.ibm.ims.dli;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A map of a segment: a control field whose value selects which case (set of fields) the
 * segment data holds.
 */
public class DBMapImpl {
	/**
	 * Records the control field, the segment named as its owner and the field's offset into the
	 * key feedback area, which is the concatenated key a DBPCB returns.
	 */
	public DBMapImpl(FieldEntry controlField, String controlSegmentName, Integer controlFieldOffsetIntoKeyFeedback) {
		this.controlField = controlField;
		this.controlSegmentName = controlSegmentName;
		this.controlFieldOffsetIntoKeyFeedback = controlFieldOffsetIntoKeyFeedback;
	}

	/**
	 * These two tables mirror each other, a case ID to its name and the name back to its ID, so
	 * both need updating together.
	 */
	private Hashtable<Object,String> caseIDToCaseNameReference = new Hashtable<>();
	private Hashtable<String,Object> caseNameToCaseIDReference = new Hashtable<>();
	private Hashtable<String,Hashtable<String,FieldEntry>> caseNameToCaseReference = new Hashtable<>();
	private Vector<String> caseNameToFieldNameReference = new Vector<>();
	private FieldEntry controlField;
	private Integer controlFieldOffsetIntoKeyFeedback;
	private String controlSegmentName;
	private Vector<String> duplicateCaseFields = new Vector<>();
	private Hashtable<String,String> duplicateFieldNameToControlSegmentName = new Hashtable<>();
	private Hashtable<String,Object> mapFields = new Hashtable<>();
	private Hashtable<String,java.util.ArrayList<Integer>> offsetToDuplicateCaseField = new Hashtable<>();
	public Hashtable<Object,String> getCaseIDToCaseNameReference() {
		return caseIDToCaseNameReference;
	}

	public Hashtable<String,Object> getCaseNameToCaseIDReference() {
		return caseNameToCaseIDReference;
	}

	public Hashtable<String,Hashtable<String,FieldEntry>> getCaseNameToCaseReference() {
		return caseNameToCaseReference;
	}

	public Vector<String> getCaseNameToFieldNameReference() {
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

	public Vector<String> getDuplicateCaseFields() {
		return duplicateCaseFields;
	}

	public Hashtable<String,String> getDuplicateFieldNameToControlSegmentName() {
		return duplicateFieldNameToControlSegmentName;
	}

	public Hashtable<String,Object> getMapFields() {
		return mapFields;
	}

	public Hashtable<String,java.util.ArrayList<Integer>> getOffsetToDuplicateCaseField() {
		return offsetToDuplicateCaseField;
	}

	/**
	 * True once any field name is in the duplicate case field list.
	 */
	public boolean hasDuplicateCaseFields() {
		return !duplicateCaseFields.isEmpty();
	}
}
