package com.ibm.ims.dli;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A database PCB of a scheduled PSB: the DL/I calls the driver makes against one database view.
 * Subclasses make the calls (type 2: in-process); this class builds the paths and keeps the
 * feedback (AIB) of the last call, which is the PCB's position.
 */
public abstract class PCBImpl {

	protected PSBImpl psb;
	private String name;
	private String imsName;
	private AIB aib;
	private int fetchSize;
	private int maxRowsOverride;

	protected PCBImpl(PSBImpl psb, String name, String imsName) {
		this.psb = psb;
		this.name = name;
		this.imsName = imsName;
	}

	/** Retrieve call(s): every path the SSA list reaches; each element is {ioarea, DBPCB}. */
	protected abstract List<Object[]> retrieveCall(SSAListImpl ssaList) throws DLIException;

	/** ISRT call of the leaf segment of the list under the parents its other SSAs locate. */
	protected abstract String insertCall(SSAListImpl ssaList, byte[] segmentData) throws DLIException;

	/** REPL call of the segment the concatenated key locates. */
	protected abstract String replaceCall(String segmentName, byte[] concatenatedKey, byte[] segmentData) throws DLIException;

	/** DLET call of the segment the concatenated key locates. */
	protected abstract String deleteCall(String segmentName, byte[] concatenatedKey) throws DLIException;

	public AIB getAIB() {
		return aib;
	}

	public String getIMSName() {
		return imsName;
	}

	public String getName() {
		return name;
	}

	public PSBImpl getPSB() {
		return psb;
	}

	/**
	 * Unqualified SSAs from the root down to the named segment.
	 */
	public Object getSSAList(String segmentName) throws DLIException {
		return new SSAListImpl(this, new ArrayList<DatabaseSegment>(psb.getSegmentHierarchy(psb.getIMSName(), name, segmentName).values()));
	}

	public PathSet batchRetrieve(SSAListImpl ssaList) throws DLIException {
		return batchRetrieve(ssaList, false);
	}

	public PathSet batchRetrieve(SSAListImpl ssaList, boolean hold) throws DLIException {
		Vector<SSAListImpl> lists = new Vector<SSAListImpl>();
		lists.add(ssaList);
		return batchRetrieve(lists, hold);
	}

	public PathSet batchRetrieve(Vector<SSAListImpl> ssaLists) throws DLIException {
		return batchRetrieve(ssaLists, false);
	}

	/**
	 * Retrieves the paths of every list in turn (a path reached by two lists is returned once),
	 * up to the max rows override when one is set.
	 */
	public PathSet batchRetrieve(Vector<SSAListImpl> ssaLists, boolean hold) throws DLIException {
		psb.callMade();
		List<byte[]> ioAreas = new ArrayList<byte[]>();
		List<DBPCB> feedback = new ArrayList<DBPCB>();
		Hashtable<String, Boolean> seen = new Hashtable<String, Boolean>();
		for (SSAListImpl ssaList : ssaLists) {
			for (Object[] row : retrieveCall(ssaList)) {
				DBPCB dbpcb = (DBPCB) row[1];
				String key = new String(dbpcb.getKeyFeedback(), java.nio.charset.StandardCharsets.ISO_8859_1);
				if (seen.put(key, Boolean.TRUE) != null) {
					continue;
				}
				if (maxRowsOverride > 0 && ioAreas.size() >= maxRowsOverride) {
					break;
				}
				ioAreas.add((byte[]) row[0]);
				feedback.add(dbpcb);
			}
		}
		if (!feedback.isEmpty()) {
			DBPCB last = feedback.get(feedback.size() - 1);
			aib = new AIBImpl(last, ioAreas.get(ioAreas.size() - 1).length);
		} else {
			aib = new AIBImpl(new DBPCB(ssaLists.get(0).ssaList.lastElement().getDatabaseSegment().getName(), "GE", new byte[0]), 0);
		}
		return new PathSetImpl(ssaLists.get(0), ioAreas, feedback, fetchSize);
	}

	/**
	 * Get unique: fills the path with the first path the list reaches and positions there.
	 */
	public Boolean getUnique(PathImpl path, SSAListImpl ssaList, boolean hold) throws DLIException {
		psb.callMade();
		List<Object[]> rows = retrieveCall(ssaList);
		if (rows.isEmpty()) {
			aib = new AIBImpl(new DBPCB(ssaList.ssaList.lastElement().getDatabaseSegment().getName(), "GE", new byte[0]), 0);
			return Boolean.FALSE;
		}
		byte[] ioarea = (byte[]) rows.get(0)[0];
		aib = new AIBImpl((DBPCB) rows.get(0)[1], ioarea.length);
		path.setIOArea(ioarea.clone());
		path.setAIB(aib);
		return Boolean.TRUE;
	}

	/**
	 * Inserts the leaf segment of the path under the parents the other SSAs of the list locate.
	 */
	public void insert(PathImpl path, SSAListImpl ssaList) throws DLIException {
		psb.callMade();
		path.ensureInsertOperationLegalAndSetDefaults();
		path.flushIOArea(path);
		String segmentName = ssaList.ssaList.lastElement().getDatabaseSegment().getName();
		String status = insertCall(ssaList, leafData(path));
		checkStatus("ISRT", segmentName, status);
	}

	/**
	 * Replaces the leaf segment of a path got before with the path's (modified) data.
	 */
	public void replace(PathImpl path) throws DLIException {
		psb.callMade();
		path.flushIOArea(path);
		String segmentName = path.getSegmentTree().lastEntry().getValue().getSegment().getName();
		String status = replaceCall(segmentName, path.getAIB().getDBPCB().getKeyFeedback(), leafData(path));
		checkStatus("REPL", segmentName, status);
	}

	/**
	 * Deletes the segment the PCB is positioned on, with its dependents.
	 */
	public void delete() throws DLIException {
		psb.callMade();
		if (aib == null || aib.getDBPCB().getKeyFeedback().length == 0) {
			throw new DLIException(DLIErrorMessages.getIMSBundle().getString("NO_POSITION", new Object[] { name }));
		}
		String segmentName = aib.getDBPCB().getSegmentName();
		checkStatus("DLET", segmentName, deleteCall(segmentName, aib.getDBPCB().getKeyFeedback()));
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public void setMaxRowsOverride(int maxRows) {
		this.maxRowsOverride = maxRows;
	}

	private static byte[] leafData(PathImpl path) {
		SegmentEntry leaf = path.getSegmentTree().lastEntry().getValue();
		path.getIOAreaLength();
		byte[] data = new byte[leaf.getSegment().getLength()];
		System.arraycopy(path.getIOArea(), leaf.recordOffset, data, 0, data.length);
		return data;
	}

	private void checkStatus(String call, String segmentName, String status) throws DLIException {
		if (!"  ".equals(status)) {
			Object[] inserts = { call, segmentName, status };
			throw new DLIException(DLIErrorMessages.getIMSBundle().getString("DLI_CALL_FAILED", inserts));
		}
	}
}
