/*
 * Schedules the PSB named by the connection spec's database name, then builds the metadata of each
 * of its PCBs from the scheduled definitions. For every segment definition, the hierarchic level
 * is one more than its parent's level, and every field is mapped to a Java type and a converter.
 * Each PCB is then registered with its segment list and a map from child to parent name. Commit
 * and rollback go straight to the scheduled object, and a sign-on only checks that a user is
 * named.
 */
package com.ibm.ims.dli.t2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.ibm.ims.dli.DLIErrorMessages;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.IMSConnectionSpecImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.types.LongConverter;
import com.ibm.ims.dli.types.StringConverter;

/**
 * A PSB scheduled in-process through the DL/I call interface (type 2). Its metadata is read
 * from the scheduled PSB: every PCB with its sensitive segments and fields.
 */
public class T2PSBImpl extends PSBImpl {

	private DLIStandIn.PSB dli;

	public T2PSBImpl(IMSConnectionSpecImpl imsConnSpec, boolean managed) throws DLIException {
		// The superclass gets the name upper-cased, while scheduling below uses the name as given;
		// a null name is passed through unchanged.
		super(imsConnSpec.getDatabaseName() == null ? null : imsConnSpec.getDatabaseName().toUpperCase(), imsConnSpec, managed);
		String psbName = imsConnSpec.getDatabaseName();
		dli = DLIStandIn.schedule(psbName);
		// A null result from schedule means no PSB could be scheduled, so construction fails with
		// PSB_NOT_SCHEDULED.
		if (dli == null) {
			Object[] inserts = { psbName };
			throw new DLIException(DLIErrorMessages.getIMSBundle().getString("PSB_NOT_SCHEDULED", inserts));
		}
		for (DLIStandIn.PCB pcbDef : dli.pcbs.values()) {
			List<DatabaseSegment> segments = new ArrayList<DatabaseSegment>();
			Hashtable<String, String> parentOf = new Hashtable<String, String>();
			Hashtable<String, Integer> depth = new Hashtable<String, Integer>();
			for (DLIStandIn.SegmentDef segDef : pcbDef.segments.values()) {
				DatabaseSegment segment = new DatabaseSegment(segDef.name, segDef.name, segDef.length);
				int level = 1;
				if (segDef.parent != null) {
					parentOf.put(segDef.name, segDef.parent);
					// A parent must be seen before its children, because its level is looked up
					// here: root 1, child 2, grandchild 3.
					level = depth.get(segDef.parent).intValue() + 1;
				}
				depth.put(segDef.name, Integer.valueOf(level));
				segment.setHierarchicDepth(level);
				for (DLIStandIn.FieldDef f : segDef.fields) {
					boolean isChar = "CHAR".equals(f.type);
					// CHAR fields become String; other fields are binary by length: 2 bytes become
					// Short, 1, 3 or 4 bytes become Integer, and longer fields become Long. All
					// binary fields are read through LongConverter.
					Class<?> type = isChar ? String.class : f.length == 2 ? Short.class : f.length <= 4 ? Integer.class : Long.class;
					DatabaseField field = new DatabaseField(f.name, type, isChar ? new StringConverter() : new LongConverter(), f.length, f.name,
							f.key ? 2201 : 2200, null);
					segment.addField(field, f.offset);
				}
				segments.add(segment);
			}
			addPCB(new T2PCBImpl(this, dli, pcbDef.name), pcbDef.procopt, segments, parentOf);
		}
	}

	protected void commitCall() {
		dli.commit();
	}

	protected void rollbackCall() {
		dli.rollback();
	}

	/**
	 * The in-process interface runs under the caller's own identity; a new sign-on has to name a
	 * user.
	 */
	protected void signOn(String user, String password) throws DLIException {
		// A null, empty or whitespace-only user is rejected; the password is not examined here.
		if (user == null || user.trim().length() == 0) {
			throw new DLIException(DLIErrorMessages.getIMSBundle().getString("USER_REQUIRED"));
		}
	}
}
