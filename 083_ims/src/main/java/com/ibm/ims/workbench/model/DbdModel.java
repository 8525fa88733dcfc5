/*
 * Models one DBD: its name, access type and operating system access method, its data set and area
 * settings, and a hierarchy of segments that hangs from a root. setRootSegment attaches the root,
 * and the root in turn attaches its children, so every segment reached from the root takes on this
 * DBD's name and access type. getSegment walks that hierarchy breadth first to find a segment by
 * name. The list fields start empty, and their getters return the live lists, so changes made
 * through a getter's list are seen by this model.
 */
package com.ibm.ims.workbench.model;
import com.ibm.ims.dbd.YesnoType;

public class DbdModel {
	private DBDConstants accessType;
	private java.util.List<AreaStmt> areaList = new java.util.ArrayList<>();
	private Integer bLOCKBlkfact1;
	private Integer bLOCKBlkfact2;
	private String dBDName;
	private java.util.List<DataExitRoutine> dataCaptureExitRoutines = new java.util.ArrayList<>();
	private String dataSetDdname1;
	private String datasetRemarks;
	private com.ibm.ims.dbd.DbdType dbd;
	private String ddname2;
	private String encoding;
	private YesnoType fPindex;
	private java.util.ArrayList<HidamDataSetModel> hidamDataset = new java.util.ArrayList<>();
	private String osAccess;
	private String ovflw;
	private String psname;
	private Integer rECORDReclen1;
	private Integer rECORDReclen2;
	private String rMName;
	private DBDConstants recfm;
	private String remarks;
	private Integer rmNameAnchorPoints;
	private Integer rmNameBytes;
	private Integer rmNameMaxRBN;
	private SegmentModel rootSegment;
	private java.util.List<String> secondaryIxDBDNames = new java.util.ArrayList<>();
	private Integer size1;
	private Integer size2;
	private String version;
	private String xCI;
	private String datxexit;
	private DBDConstants doscomp;
	private String password;
	private DBDConstants prot;
	public DBDConstants getAccessType() {
		return accessType;
	}

	public java.util.List<AreaStmt> getAreaList() {
		return areaList;
	}

	public Integer getBLOCKBlkfact1() {
		return bLOCKBlkfact1;
	}

	public Integer getBLOCKBlkfact2() {
		return bLOCKBlkfact2;
	}

	public String getDBDName() {
		return dBDName;
	}

	public java.util.List<DataExitRoutine> getDataCaptureExitRoutines() {
		return dataCaptureExitRoutines;
	}

	public String getDataSetDdname1() {
		return dataSetDdname1;
	}

	public String getDatasetRemarks() {
		return datasetRemarks;
	}

	public com.ibm.ims.dbd.DbdType getDbd() {
		return dbd;
	}

	public String getDdname2() {
		return ddname2;
	}

	public String getEncoding() {
		return encoding;
	}

	public YesnoType getFPindex() {
		return fPindex;
	}

	public java.util.ArrayList<HidamDataSetModel> getHidamDataset() {
		return hidamDataset;
	}

	public String getOsAccess() {
		return osAccess;
	}

	public String getOvflw() {
		return ovflw;
	}

	public String getPsname() {
		return psname;
	}

	public Integer getRECORDReclen1() {
		return rECORDReclen1;
	}

	public Integer getRECORDReclen2() {
		return rECORDReclen2;
	}

	public String getRMName() {
		return rMName;
	}

	public DBDConstants getRecfm() {
		return recfm;
	}

	public String getRemarks() {
		return remarks;
	}

	public Integer getRmNameAnchorPoints() {
		return rmNameAnchorPoints;
	}

	public Integer getRmNameBytes() {
		return rmNameBytes;
	}

	public Integer getRmNameMaxRBN() {
		return rmNameMaxRBN;
	}

	public SegmentModel getRootSegment() {
		return rootSegment;
	}

	public java.util.List<String> getSecondaryIxDBDNames() {
		return secondaryIxDBDNames;
	}

	/**
	 * The segment of the hierarchy with the given name; null when there is none.
	 */
	public SegmentModel getSegment(String segmentName) {
		// Queue of segments still to check. Taking from the front and appending children at the
		// back makes the search breadth first, so a match nearer the root wins over a deeper
		// segment of the same name.
		java.util.LinkedList<SegmentModel> toVisit = new java.util.LinkedList<SegmentModel>();
		// With no root set, the queue stays empty and the method returns null.
		if (rootSegment != null) {
			toVisit.add(rootSegment);
		}
		while (!toVisit.isEmpty()) {
			SegmentModel segment = toVisit.removeFirst();
			// The match ignores case, e.g. a request for "root" finds a segment named ROOT. A null
			// segmentName never matches, so the whole tree is walked and null is returned; a
			// segment with a null name throws NullPointerException here.
			if (segment.getName().equalsIgnoreCase(segmentName)) {
				return segment;
			}
			toVisit.addAll(segment.getChildSegments());
		}
		return null;
	}

	/**
	 * A DBD of the given name, access type and operating system access method (e.g. VSAM).
	 */
	public DbdModel(String dbdName, DBDConstants accessType, String osAccess) {
		this.dBDName = dbdName;
		this.accessType = accessType;
		this.osAccess = osAccess;
	}

	/**
	 * Makes the segment the root of this DBD's hierarchy.
	 */
	public void setRootSegment(SegmentModel rootSegment) {
		this.rootSegment = rootSegment;
		// attach with a null parent marks the segment as the root and copies this DBD's name and
		// access type into it and into each descendant already added. A null argument throws
		// NullPointerException at attach, after the field has already been replaced.
		rootSegment.attach(this, null);
	}

	public Integer getSize1() {
		return size1;
	}

	public Integer getSize2() {
		return size2;
	}

	public String getVersion() {
		return version;
	}

	public String getXCI() {
		return xCI;
	}

	public String isDatxexit() {
		return datxexit;
	}

	public DBDConstants isDoscomp() {
		return doscomp;
	}

	public String isPassword() {
		return password;
	}

	public DBDConstants isProt() {
		return prot;
	}
}
