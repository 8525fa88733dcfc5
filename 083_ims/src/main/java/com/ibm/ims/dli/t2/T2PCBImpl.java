/*
 * Runs the retrieve, insert, replace and delete calls of one PCB through the scheduled
 * DLIStandIn.PSB, naming the PCB by its IMS name. Before a call, each SSA list is translated into
 * call SSAs keyed by IMS segment name, keeping every qualification in order with its OR link to
 * the next. A retrieve yields one row per matching path: the segment data joined into one ioarea,
 * and a DBPCB holding the leaf name, a two-blank status and the path's concatenated key. After a
 * replace of a variable-length segment, the path is reread with a get-unique fully qualified by
 * the key feedback of the last call.
 */
package com.ibm.ims.dli.t2;

import java.util.ArrayList;
import java.util.List;

import com.ibm.ims.dli.DBPCB;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.QualificationStatement;
import com.ibm.ims.dli.SSAImpl;
import com.ibm.ims.dli.SSAListImpl;

/**
 * A PCB whose DL/I calls go in-process to the database system (type 2).
 */
public class T2PCBImpl extends PCBImpl {

	/**
	 * The same scheduled object that the owning T2PSBImpl holds; it passes it to every PCB it
	 * builds.
	 */
	private DLIStandIn.PSB dli;

	T2PCBImpl(PSBImpl psb, DLIStandIn.PSB dli, String name) {
		super(psb, name, name);
		this.dli = dli;
	}

	private static List<DLIStandIn.SSA> toCallSSAs(List<SSAImpl> ssas) {
		List<DLIStandIn.SSA> result = new ArrayList<DLIStandIn.SSA>();
		for (SSAImpl ssa : ssas) {
			DLIStandIn.SSA callSSA = new DLIStandIn.SSA(ssa.getDatabaseSegment().getIMSName());
			List<QualificationStatement> quals = ssa.getQualificationStatements();
			for (int i = 0; i < quals.size(); i++) {
				QualificationStatement qs = quals.get(i);
				// isOrWithNext(i) tells whether qualification i is joined to the next one by OR,
				// so the stored order of the qualifications must be kept.
				callSSA.qualify(qs.getFieldName(), SSAImpl.operatorName(qs.getRelationalOp()), qs.getValue(), ssa.isOrWithNext(i));
			}
			result.add(callSSA);
		}
		return result;
	}

	/**
	 * Each path comes back with the data of every segment on it (command code D), rootmost first.
	 */
	protected List<Object[]> retrieveCall(SSAListImpl ssaList) {
		List<Object[]> rows = new ArrayList<Object[]>();
		// The leaf name goes into the DBPCB of every row; lastElement throws on an empty list, so
		// the list needs at least one SSA.
		String leaf = ssaList.ssaList.lastElement().getDatabaseSegment().getName();
		for (DLIStandIn.Node[] path : dli.retrieve(getIMSName(), toCallSSAs(ssaList.ssaList))) {
			// A first pass sums the node lengths so the ioarea is sized exactly; for example, a
			// 20-byte root and a 30-byte child give a 50-byte ioarea with the child at offset 20.
			int length = 0;
			for (DLIStandIn.Node n : path) {
				length += n.data.length;
			}
			byte[] ioarea = new byte[length];
			int pos = 0;
			for (DLIStandIn.Node n : path) {
				System.arraycopy(n.data, 0, ioarea, pos, n.data.length);
				pos += n.data.length;
			}
			rows.add(new Object[] { ioarea, new DBPCB(leaf, "  ", DLIStandIn.concatenatedKey(path)) });
		}
		return rows;
	}

	protected String insertCall(SSAListImpl ssaList, byte[] segmentData) {
		// All SSAs except the last qualify the parent path; the last SSA only names the segment
		// type being inserted, so its qualifications are not sent.
		List<SSAImpl> parents = ssaList.ssaList.subList(0, ssaList.ssaList.size() - 1);
		return dli.insert(getIMSName(), toCallSSAs(parents), ssaList.ssaList.lastElement().getDatabaseSegment().getIMSName(), segmentData);
	}

	protected String replaceCall(String segmentName, byte[] concatenatedKey, byte[] segmentData) {
		return dli.replace(getIMSName(), segmentName, concatenatedKey, segmentData);
	}

	protected String deleteCall(String segmentName, byte[] concatenatedKey) {
		return dli.delete(getIMSName(), segmentName, concatenatedKey);
	}

	/**
	 * After a replace of a variable-length segment the path is read again, so it holds the
	 * segment at the length now stored.
	 */
	public void expandResultsForVariableLength(PathImpl path) throws DLIException {
		// Takes the SSA list for the last segment in the path's segment tree, then fully qualifies
		// every SSA down to its leaf with the key feedback of the DBPCB.
		SSAListImpl ssaList = (SSAListImpl) getSSAList(path.getSegmentTree().lastEntry().getValue().getSegment().getName());
		ssaList.addConcatenatedKey(ssaList.ssaList.lastElement().getDatabaseSegment().getName(), path.getAIB().getDBPCB().getKeyFeedback());
		// The get-unique refills the same path object, so afterwards it holds the segment at its
		// stored length.
		getUnique(path, ssaList, false);
	}
}
