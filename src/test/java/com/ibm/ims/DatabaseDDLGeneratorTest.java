/*
 * Builds a two-segment database model in memory and checks that DatabaseDDLGenerator's text holds
 * the expected statements.
 */
package com.ibm.ims;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.ims.workbench.model.DBDConstants;
import com.ibm.ims.workbench.model.DbdModel;
import com.ibm.ims.workbench.model.FieldModel;
import com.ibm.ims.workbench.model.SegmentModel;
import com.ibm.ims.workbench.model.utilities.DatabaseDDLGenerator;

class DatabaseDDLGeneratorTest {

	@Test
	void generatesDatabaseAndTables() throws Exception {
		// Database HOSPDBD with access PHIDAM over VSAM; root segment HOSPITAL with key field
		// HOSPCODE and child WARD with key field WARDNO.
		DbdModel dbd = new DbdModel("HOSPDBD", DBDConstants.PHIDAM, "VSAM");
		SegmentModel hospital = new SegmentModel("HOSPITAL", 24);
		hospital.addField(new FieldModel("HOSPCODE", DBDConstants.CHAR, 1, 4));
		SegmentModel ward = new SegmentModel("WARD", 16);
		ward.addField(new FieldModel("WARDNO", DBDConstants.CHAR, 1, 2));
		hospital.addChildSegment(ward);
		dbd.setRootSegment(hospital);
		String ddl = DatabaseDDLGenerator.genDbdDdl(dbd, true, false, false);
		// Each check passes the whole DDL as its failure message, so a failing run shows what was
		// generated.
		assertTrue(ddl.contains("CREATE DATABASE HOSPDBD ACCESS PHIDAM VSAM"), ddl);
		assertTrue(ddl.contains("CREATE TABLE WARD"), ddl);
		// The child's table must reference its parent segment's table.
		assertTrue(ddl.contains("FOREIGN KEY REFERENCES HOSPITAL"), ddl);
		// DDL for WARD on its own still names its parent HOSPITAL.
		assertTrue(DatabaseDDLGenerator.genSegmDdl(dbd, "WARD", false).contains("HOSPITAL"));
	}
}
