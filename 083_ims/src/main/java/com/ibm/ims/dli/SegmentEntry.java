package com.ibm.ims.dli;

/**
 * A segment of a path and the offset of its data in the path's ioarea.
 */
public class SegmentEntry {

	public DatabaseSegment segment;
	public int recordOffset;

	public SegmentEntry(DatabaseSegment segment) {
		this.segment = segment;
	}

	public DatabaseSegment getSegment() {
		return segment;
	}
}
