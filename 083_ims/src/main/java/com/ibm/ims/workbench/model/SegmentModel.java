/*
 * Models one segment of a DBD hierarchy: its name, length, fields, maps with their cases, child
 * segments, and many keyword and name settings. attach links a segment to its DBD and parent and
 * then recurses into its children. addChildSegment calls attach at once when this segment is
 * already tied to a DBD, so children added before or after DbdModel.setRootSegment all end up with
 * the DBD's name and access type. addField stores each field in both fieldList and the
 * SegmentType's list and sets the field's owner. getFieldList builds a new list of the fields and
 * can also add the fields of every mapping case.
 */
package com.ibm.ims.workbench.model;
import java.util.Iterator;
import java.util.Vector;

public class SegmentModel {
	/**
	 * The segment's own fields in insertion order; getFieldList reads this, and case fields live
	 * in the maps instead.
	 */
	private Vector<FieldModel> fieldList = new Vector<>();
	private java.util.List<SegmentModel> childSegments = new java.util.ArrayList<>();
	private DBDConstants comprtnInit;
	private String comprtnMaxBytesNumber;
	private DBDConstants comprtnMaxBytesPad;
	private String comprtnModify;
	private String comprtnRoutineName;
	private DBDConstants ctr;
	private DBDConstants dBDAccessType;
	private java.util.List<DataExitRoutine> dataCaptureExitRoutines = new java.util.ArrayList<>();
	private String datasetLabel;
	private DbdModel dbdModel;
	private String dbdName;
	private DBDConstants dedbComprtnData;
	private DBDConstants dedbComprtnInit;
	private String dedbDependentSegmentType;
	private String deletionRule;
	private String dsgroup;
	private String encoding;
	private java.math.BigDecimal freq;
	private String imsName;
	private String insertionLocation;
	private String insertionRule;
	private java.util.List<LogicalChildModel> logicalChildList = new java.util.ArrayList<>();
	private String logicalChildSourceDBName;
	private DBDConstants logicalChildSourceData;
	private String logicalChildSourceSegName;
	private String logicalParentDbdName;
	private String logicalParentLpck;
	private String logicalParentName;
	private DBDConstants logicalPointer;
	private DBDConstants lparnt;
	private java.util.List<MappingModel> mapList = new java.util.ArrayList<>();
	private Integer maxBytes = Integer.valueOf(0);
	private Integer minBytes = Integer.valueOf(0);
	private String name;
	private DBDConstants paired;
	private SegmentModel parent;
	private String physicalChildPointer;
	private DBDConstants physicalPointer;
	private String remarks;
	private String replacementRule;
	private String segmentSourceDBName;
	private DBDConstants segmentSourceData;
	private String segmentSourceSegName;
	private com.ibm.ims.dbd.SegmentType segmentType;
	private Integer ssptr = Integer.valueOf(0);
	private Vector<FieldModel> sysRelFieldList = new Vector<>();
	private String targetParentSourceDBName;
	private DBDConstants targetParentSourceData;
	private String targetParentSourceSegName;
	private boolean dataCaptureExitNone;
	/**
	 * Set only by attach, so a segment that was never attached reports false.
	 */
	private boolean root;
	public java.util.List<SegmentModel> getChildSegments() {
		return childSegments;
	}

	public DBDConstants getComprtnInit() {
		return comprtnInit;
	}

	public String getComprtnMaxBytesNumber() {
		return comprtnMaxBytesNumber;
	}

	public DBDConstants getComprtnMaxBytesPad() {
		return comprtnMaxBytesPad;
	}

	public String getComprtnModify() {
		return comprtnModify;
	}

	public String getComprtnRoutineName() {
		return comprtnRoutineName;
	}

	public DBDConstants getCtr() {
		return ctr;
	}

	public DBDConstants getDBDAccessType() {
		return dBDAccessType;
	}

	public java.util.List<DataExitRoutine> getDataCaptureExitRoutines() {
		return dataCaptureExitRoutines;
	}

	public String getDatasetLabel() {
		return datasetLabel;
	}

	public DbdModel getDbdModel() {
		return dbdModel;
	}

	public String getDbdName() {
		return dbdName;
	}

	public DBDConstants getDedbComprtnData() {
		return dedbComprtnData;
	}

	public DBDConstants getDedbComprtnInit() {
		return dedbComprtnInit;
	}

	public String getDedbDependentSegmentType() {
		return dedbDependentSegmentType;
	}

	public String getDeletionRule() {
		return deletionRule;
	}

	public String getDsgroup() {
		return dsgroup;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * A new list of the segment's fields in the order they were added.
	 *
	 * @param withoutCaseFields leave out the fields of the cases of the segment's maps
	 * @param topLevelOnly leave out subfields (fields with a parent field)
	 */
	public Vector<FieldModel> getFieldList(boolean withoutCaseFields, boolean topLevelOnly) {
		// A new Vector on each call, so callers may change it without touching the segment. Plain
		// fields come first in insertion order, then case fields map by map and case by case.
		Vector<FieldModel> list = new Vector<FieldModel>();
		for (FieldModel field : fieldList) {
			// topLevelOnly keeps only fields with no parent field; e.g. of a group field G with
			// subfields G1 and G2, only G is kept.
			if (!topLevelOnly || field.getParentField() == null) {
				list.add(field);
			}
		}
		// Case fields are filtered with the same topLevelOnly flag; withoutCaseFields set to true
		// skips them entirely.
		if (!withoutCaseFields) {
			for (MappingModel map : mapList) {
				Iterator<MappingCaseModel> cases = map.getMappingCases();
				while (cases.hasNext()) {
					list.addAll(cases.next().getFieldList(topLevelOnly));
				}
			}
		}
		return list;
	}

	/**
	 * A fixed-length segment of the given name (also its IMS name) and length in bytes.
	 */
	public SegmentModel(String name, int maxBytes) {
		this.name = name;
		this.imsName = name;
		this.maxBytes = Integer.valueOf(maxBytes);
		// minBytes is set to -1 rather than 0 while maxBytes takes the given length; e.g. new
		// SegmentModel("ORDER", 40) gives max 40 and min -1.
		this.minBytes = Integer.valueOf(-1);
		// Created here because addField adds every field to this SegmentType's list, and without
		// it addField would throw NullPointerException.
		this.segmentType = new com.ibm.ims.dbd.SegmentType();
	}

	/**
	 * Ties the segment (and its children) to its DBD and parent.
	 */
	void attach(DbdModel dbdModel, SegmentModel parent) {
		this.dbdModel = dbdModel;
		// Copies the DBD's name and access type as they are when attach runs; they are not looked
		// up again later.
		this.dbdName = dbdModel.getDBDName();
		this.dBDAccessType = dbdModel.getAccessType();
		this.parent = parent;
		// A null parent marks this segment as the root.
		this.root = parent == null;
		for (SegmentModel child : childSegments) {
			child.attach(dbdModel, this);
		}
	}

	/**
	 * If this segment is not yet attached, the child is only stored; attach reaches it later when
	 * it recurses down from above.
	 */
	public void addChildSegment(SegmentModel child) {
		childSegments.add(child);
		if (dbdModel != null) {
			child.attach(dbdModel, this);
		}
	}

	public void addField(FieldModel field) {
		// The field goes into both fieldList and the SegmentType's mixed list and gets its owner;
		// the same field added twice appears twice in each list.
		fieldList.add(field);
		segmentType.getFieldOrMappingOrLchild().add(field);
		field.setSegmentModel(this);
	}

	public java.math.BigDecimal getFreq() {
		return freq;
	}

	public String getImsName() {
		return imsName;
	}

	public String getInsertionLocation() {
		return insertionLocation;
	}

	public String getInsertionRule() {
		return insertionRule;
	}

	public java.util.List<LogicalChildModel> getLogicalChildList() {
		return logicalChildList;
	}

	public String getLogicalChildSourceDBName() {
		return logicalChildSourceDBName;
	}

	public DBDConstants getLogicalChildSourceData() {
		return logicalChildSourceData;
	}

	public String getLogicalChildSourceSegName() {
		return logicalChildSourceSegName;
	}

	public String getLogicalParentDbdName() {
		return logicalParentDbdName;
	}

	public String getLogicalParentLpck() {
		return logicalParentLpck;
	}

	public String getLogicalParentName() {
		return logicalParentName;
	}

	public DBDConstants getLogicalPointer() {
		return logicalPointer;
	}

	public DBDConstants getLparnt() {
		return lparnt;
	}

	public java.util.List<MappingModel> getMapList() {
		return mapList;
	}

	/**
	 * An iterator over the same live list that getMapList returns.
	 */
	public Iterator<MappingModel> getMappingList() {
		return mapList.iterator();
	}

	public Integer getMaxBytes() {
		return maxBytes;
	}

	public Integer getMinBytes() {
		return minBytes;
	}

	public String getName() {
		return name;
	}

	public DBDConstants getPaired() {
		return paired;
	}

	public SegmentModel getParent() {
		return parent;
	}

	public String getPhysicalChildPointer() {
		return physicalChildPointer;
	}

	public DBDConstants getPhysicalPointer() {
		return physicalPointer;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getReplacementRule() {
		return replacementRule;
	}

	public String getSegmentSourceDBName() {
		return segmentSourceDBName;
	}

	public DBDConstants getSegmentSourceData() {
		return segmentSourceData;
	}

	public String getSegmentSourceSegName() {
		return segmentSourceSegName;
	}

	public com.ibm.ims.dbd.SegmentType getSegmentType() {
		return segmentType;
	}

	public Integer getSsptr() {
		return ssptr;
	}

	/**
	 * Kept apart from fieldList; getFieldList does not include these fields.
	 */
	public Vector<FieldModel> getSysRelFieldList() {
		return sysRelFieldList;
	}

	public String getTargetParentSourceDBName() {
		return targetParentSourceDBName;
	}

	public DBDConstants getTargetParentSourceData() {
		return targetParentSourceData;
	}

	public String getTargetParentSourceSegName() {
		return targetParentSourceSegName;
	}

	public boolean isDataCaptureExitNone() {
		return dataCaptureExitNone;
	}

	public boolean isRoot() {
		return root;
	}
}
