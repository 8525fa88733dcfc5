package com.ibm.ims.dli;

import java.util.List;

/**
 * The paths a batch retrieve returned: the ioarea of each path and the DB PCB feedback of the
 * call that reached it. Rows are handed out in blocks of the fetch size, one DL/I call each.
 */
public class PathSetImpl implements PathSet {

	private SSAListImpl ssaList;
	private List<byte[]> ioAreas;
	private List<DBPCB> feedback;
	private int index = 0;
	private int fetchSize;
	private byte[] lastPathKFBA;

	public PathSetImpl(SSAListImpl ssaList, List<byte[]> ioAreas, List<DBPCB> feedback, int fetchSize) {
		this.ssaList = ssaList;
		this.ioAreas = ioAreas;
		this.feedback = feedback;
		this.fetchSize = fetchSize;
	}

	public boolean hasNext() {
		return index < ioAreas.size();
	}

	/**
	 * A new path holding the next row.
	 */
	public Object next() {
		PathImpl path = getPath();
		next(path);
		return path;
	}

	/**
	 * Copies the next row into the given path.
	 */
	public void next(PathImpl path) {
		byte[] ioarea = ioAreas.get(index);
		DBPCB dbpcb = feedback.get(index);
		index++;
		path.setIOArea(ioarea.clone());
		path.setAIB(new AIBImpl(dbpcb, ioarea.length));
		lastPathKFBA = dbpcb.getKeyFeedback();
	}

	/**
	 * An empty path over the segments of the SSA list, for next(PathImpl) to fill.
	 */
	public PathImpl getPath() {
		return (PathImpl) ssaList.getPathForRetrieveReplace();
	}

	public byte[] getLastPathKFBA() {
		return lastPathKFBA;
	}

	/**
	 * Whether the next row lies beyond the block fetched by the last DL/I call.
	 */
	public boolean nextCallDLI() {
		return hasNext() && (fetchSize <= 0 ? index == 0 : index % fetchSize == 0);
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}
}
