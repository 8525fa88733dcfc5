package com.ibm.ims;

import com.ibm.ims.dli.t2.DLIStandIn;

/**
 * Defines the small database the tests run against: PSB HOSPPSB with PCB PCB01, HOSPITAL
 * (key HOSPCODE) and its child WARD (key WARDNO).
 */
final class HospitalDatabase {

	static final String PSB = "HOSPPSB";

	static void define() {
		define("A");
	}

	/** Defines it with PCB01 under the processing option given (A all, G get only). */
	static void define(String procopt) {
		DLIStandIn.PCB pcb = DLIStandIn.define(PSB).pcb("PCB01", procopt);
		DLIStandIn.SegmentDef hospital = pcb.segment("HOSPITAL", null, 24)
				.field("HOSPCODE", 0, 4, "CHAR", true).field("HOSPNAME", 4, 16, "CHAR", false).field("BEDS", 20, 4, "INT", false);
		DLIStandIn.SegmentDef ward = pcb.segment("WARD", "HOSPITAL", 16)
				.field("WARDNO", 0, 2, "CHAR", true).field("WARDNAME", 2, 10, "CHAR", false).field("PATCOUNT", 12, 4, "INT", false);
		DLIStandIn.Node alpha = pcb.add("HOSPITAL", hospital.record("H001", "ALPHA", 300));
		DLIStandIn.Node beta = pcb.add("HOSPITAL", hospital.record("H002", "BETA", 120));
		alpha.add("WARD", ward.record("01", "SURGERY", 12));
		alpha.add("WARD", ward.record("02", "MATERNITY", 7));
		beta.add("WARD", ward.record("01", "SURGERY", 3));
	}

	private HospitalDatabase() {
	}
}
