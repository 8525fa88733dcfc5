package com.ibm.ims.dli;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The SSAs of one DL/I call, one per segment from the root down to the leaf segment of a PCB.
 */
public class SSAListImpl {

	public Vector<SSAImpl> ssaList = new Vector<SSAImpl>();

	private PCBImpl pcb;
	// fields marked for retrieval, segment name to IMS field names
	private Hashtable<String, Vector<String>> retrieveFields = new Hashtable<String, Vector<String>>();

	/**
	 * Unqualified SSAs for the segments of the hierarchy, rootmost first; the last is the leaf.
	 */
	public SSAListImpl(PCBImpl pcb, List<DatabaseSegment> hierarchy) {
		this.pcb = pcb;
		for (DatabaseSegment segment : hierarchy) {
			ssaList.add(new SSAImpl(segment));
		}
		ssaList.lastElement().isLeafSSA = true;
	}

	public PCBImpl getPCB() {
		return pcb;
	}

	public List<SSAImpl> getSSAsInList() {
		return ssaList;
	}

	public SSAImpl getSSA(String segmentName) throws SSANotFoundInListException {
		for (SSAImpl ssa : ssaList) {
			if (ssa.getDatabaseSegment().getName().equalsIgnoreCase(segmentName)) {
				return ssa;
			}
		}
		Object[] inserts = { segmentName };
		throw new SSANotFoundInListException(DLIErrorMessages.getIMSBundle().getString("SSA_NOT_FOUND_IN_LIST", inserts));
	}

	public void addCommandCodeD(String segmentName) throws SSANotFoundInListException {
		getSSA(segmentName).addCommandCode((byte) 0xC4);
	}

	/**
	 * Adds a qualification; the value is stored in the field's own format.
	 *
	 * @param operator EQ, NE, GT, GE, LT or LE
	 * @param or whether the next qualification of the SSA is joined by OR
	 */
	public void addQualification(String segmentName, String fieldName, String operator, Object value, boolean or) throws DLIException {
		SSAImpl ssa = getSSA(segmentName);
		FieldEntry entry = ssa.getDatabaseSegment().getFieldEntry(fieldName);
		byte[] bytes = new byte[entry.getBaseField().getLength()];
		entry.getBaseField().writeObject(bytes, 0, value, null);
		ssa.addQualification(new QualificationStatement(entry.field.getName(), SSAImpl.operatorCode(operator), bytes), or);
	}

	/**
	 * Qualifies the SSAs from the root down to segmentName on their key fields with the slices of
	 * the concatenated key, so the call goes straight to that segment.
	 */
	public void addConcatenatedKey(String segmentName, byte[] concatenatedKey) throws DLIException {
		int pos = 0;
		for (SSAImpl ssa : ssaList) {
			DatabaseSegment segment = ssa.getDatabaseSegment();
			ssa.clearQualifications();
			for (DatabaseField key : segment.getKeyFields()) {
				byte[] slice = new byte[key.getLength()];
				System.arraycopy(concatenatedKey, pos, slice, 0, slice.length);
				pos += slice.length;
				ssa.addQualification(new QualificationStatement(key.getName(), SSAImpl.operatorCode("EQ"), slice), false);
			}
			if (segment.getName().equalsIgnoreCase(segmentName)) {
				break;
			}
		}
	}

	/**
	 * A path over every segment of the list, for a retrieve followed by a replace.
	 */
	public Object getPathForRetrieveReplace() {
		PathImpl path = new PathImpl(this, PathImpl.RETRIEVE_PATH);
		for (SSAImpl ssa : ssaList) {
			path.addSegment(ssa.getDatabaseSegment());
		}
		return path;
	}

	public void markFieldForRetrieval(String segmentName, String imsFieldName, boolean retrieve) throws SSANotFoundInListException {
		getSSA(segmentName);
		Vector<String> fields = retrieveFields.get(segmentName);
		if (fields == null) {
			fields = new Vector<String>();
			retrieveFields.put(segmentName, fields);
		}
		if (retrieve && !fields.contains(imsFieldName)) {
			fields.add(imsFieldName);
		} else if (!retrieve) {
			fields.remove(imsFieldName);
		}
	}

	/**
	 * True when every SSA is qualified on its unique key with EQ alone, so one segment at most
	 * can match.
	 */
	public boolean isFullyKeyQualifiedWithNoOR() {
		for (SSAImpl ssa : ssaList) {
			if (ssa.hasOR()) {
				return false;
			}
			boolean keyEQ = false;
			for (QualificationStatement qs : ssa.getQualificationStatements()) {
				for (DatabaseField key : ssa.getDatabaseSegment().getKeyFields()) {
					if (key.getKeyType() == 2201 && key.getName().equals(qs.getFieldName())
							&& qs.getRelationalOp() == SSAImpl.operatorCode("EQ")) {
						keyEQ = true;
					}
				}
			}
			if (!keyEQ) {
				return false;
			}
		}
		return true;
	}

	public String toFormattedString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ssaList.size(); i++) {
			if (i > 0) {
				sb.append(System.getProperty("line.separator")).append("     ");
			}
			sb.append(ssaList.get(i).toFormattedString());
		}
		return sb.toString();
	}
}
