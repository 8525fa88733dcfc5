/*
 * Models one field of a segment: its name, data types, starting position and length, occurrence
 * and numeric settings, and name/value properties for a user type converter. The constructor puts
 * the single data type into the IMS, application and combined type slots alike, and numeric
 * settings it does not take start at zero. SegmentModel.addField sets the owning segment through
 * the package-private setter.
 */
package com.ibm.ims.workbench.model;
import com.ibm.ims.dbd.PhysicalDatatypeType;

public class FieldModel {
	private DBDConstants appDatatype;
	/**
	 * Numeric settings start at zero rather than null, so their getters return 0 until a value is
	 * stored.
	 */
	private Integer bytes = Integer.valueOf(0);
	private String dependsOn;
	private String encoding;
	private DBDConstants imsDatatype;
	private String imsName;
	private Object isSigned;
	private Integer maxBytes = Integer.valueOf(0);
	private Integer maxOccurs = Integer.valueOf(0);
	private Integer minOccurs = Integer.valueOf(0);
	private String name;
	/**
	 * Null for a top-level field; MappingCaseModel and SegmentModel check this to leave out
	 * subfields.
	 */
	private FieldModel parentField;
	private String pattern;
	private DBDConstants physicalOrAppDataType;
	private Integer precision = Integer.valueOf(0);
	/**
	 * propertyNames and propertyValues are parallel lists: the name at an index goes with the
	 * value at the same index.
	 */
	private java.util.Vector<String> propertyNames = new java.util.Vector<>();
	private java.util.Vector<String> propertyValues = new java.util.Vector<>();
	private String redefines;
	private Integer relativeStart = Integer.valueOf(0);
	private String remarks;
	private Integer scale = Integer.valueOf(0);
	private SegmentModel segmentModel;
	private DBDConstants seqType;
	private String startAfter;
	private Integer startPos = Integer.valueOf(0);
	private PhysicalDatatypeType typeConverter;
	private String userTypeConverter;
	private boolean sysRelField;
	public DBDConstants getAppDatatype() {
		return appDatatype;
	}

	public Integer getBytes() {
		return bytes;
	}

	public String getDependsOn() {
		return dependsOn;
	}

	public String getEncoding() {
		return encoding;
	}

	public DBDConstants getImsDatatype() {
		return imsDatatype;
	}

	public String getImsName() {
		return imsName;
	}

	public Object getIsSigned() {
		return isSigned;
	}

	public Integer getMaxBytes() {
		return maxBytes;
	}

	public Integer getMaxOccurs() {
		return maxOccurs;
	}

	public Integer getMinOccurs() {
		return minOccurs;
	}

	public String getName() {
		return name;
	}

	public FieldModel getParentField() {
		return parentField;
	}

	public String getPattern() {
		return pattern;
	}

	public DBDConstants getPhysicalOrAppDataType() {
		return physicalOrAppDataType;
	}

	public Integer getPrecision() {
		return precision;
	}

	/**
	 * Counts names only; the property getters take indexes from 0 up to this count less one.
	 */
	public Integer getPropertyListSize() {
		return Integer.valueOf(propertyNames.size());
	}

	/**
	 * Name of the index-th property passed to the field's user type converter.
	 */
	public String getPropertyName(int index) {
		// An index outside that range throws ArrayIndexOutOfBoundsException from Vector.get.
		return propertyNames.get(index);
	}

	public String getPropertyValue(int index) {
		return propertyValues.get(index);
	}

	/**
	 * A field of the given data type, starting position (1-based) and length in bytes.
	 */
	public FieldModel(String name, DBDConstants dataType, int startPos, int bytes) {
		// e.g. new FieldModel("ID", CHAR, 1, 8) makes an 8-byte field at position 1, and all three
		// type getters return CHAR.
		this.name = name;
		this.imsDatatype = dataType;
		this.appDatatype = dataType;
		this.physicalOrAppDataType = dataType;
		this.startPos = Integer.valueOf(startPos);
		this.bytes = Integer.valueOf(bytes);
	}

	/**
	 * Package-private, so SegmentModel.addField can give the field its owner.
	 */
	void setSegmentModel(SegmentModel segmentModel) {
		this.segmentModel = segmentModel;
	}

	public String getRedefines() {
		return redefines;
	}

	public Integer getRelativeStart() {
		return relativeStart;
	}

	public String getRemarks() {
		return remarks;
	}

	public Integer getScale() {
		return scale;
	}

	public SegmentModel getSegmentModel() {
		return segmentModel;
	}

	public DBDConstants getSeqType() {
		return seqType;
	}

	public String getStartAfter() {
		return startAfter;
	}

	public Integer getStartPos() {
		return startPos;
	}

	public PhysicalDatatypeType getTypeConverter() {
		return typeConverter;
	}

	public String getUserTypeConverter() {
		return userTypeConverter;
	}

	public boolean isSysRelField() {
		return sysRelField;
	}
}
