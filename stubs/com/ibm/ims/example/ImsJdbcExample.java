/*
 * Example client of the driver in 083_ims. It defines a tiny hospital database in the DL/I
 * stand-in (PSB HOSPPSB, PCB PCB01: HOSPITAL with child WARD), then, as a plain JDBC client,
 * connects through DriverManager and IMSDataSource, queries (WHERE, ORDER BY, GROUP BY with
 * aggregates, arithmetic), inserts, updates and deletes, reads result set metadata, shows one
 * SQL error, runs SQL through the JCA adapter playing the application server, and generates
 * DDL for a small DBD model.
 * Run: java -cp <083 classes>:<stubs classes>:javax.resource-api:nashorn-core + asm jars
 *      com.ibm.ims.example.ImsJdbcExample
 */
package com.ibm.ims.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;

import com.ibm.ims.db.spi.ManagedConnectionFactoryImpl;
import com.ibm.ims.dli.t2.DLIStandIn;
import com.ibm.ims.jdbc.IMSDataSource;
import com.ibm.ims.workbench.model.DBDConstants;
import com.ibm.ims.workbench.model.DbdModel;
import com.ibm.ims.workbench.model.FieldModel;
import com.ibm.ims.workbench.model.SegmentModel;
import com.ibm.ims.workbench.model.utilities.DatabaseDDLGenerator;

public class ImsJdbcExample {

	/** An input record for the JCA interaction: the SQL, then its parameter values. */
	static class Input extends ArrayList implements IndexedRecord {
		private static final long serialVersionUID = 1L;
		public String getRecordName() { return "INPUT"; }
		public void setRecordName(String name) { }
		public String getRecordShortDescription() { return null; }
		public void setRecordShortDescription(String description) { }
		public Object clone() { return super.clone(); }
	}

	public static void defineDatabase() {
		DLIStandIn.PCB pcb = DLIStandIn.define("HOSPPSB").pcb("PCB01", "A");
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

	public static void main(String[] args) throws Exception {
		defineDatabase();

		Class.forName("com.ibm.ims.jdbc.IMSDriver");
		Connection conn = DriverManager.getConnection("jdbc:ims:HOSPPSB");
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT HOSPCODE, HOSPNAME, BEDS * 2 AS DOUBLED FROM PCB01.HOSPITAL WHERE BEDS > 100 ORDER BY HOSPNAME");
		ResultSetMetaData md = rs.getMetaData();
		System.out.println(md.getColumnCount() + " columns from " + md.getSchemaName(1) + "." + md.getTableName(1));
		while (rs.next()) {
			System.out.println(rs.getString("HOSPCODE") + " " + rs.getString(2).trim() + " " + rs.getDouble("DOUBLED"));
		}
		rs = stmt.executeQuery("SELECT WARDNAME, COUNT(*) AS WARDS, SUM(PATCOUNT) AS PATIENTS FROM PCB01.WARD GROUP BY WARDNAME ORDER BY WARDNAME");
		while (rs.next()) {
			System.out.println(rs.getString(1).trim() + ": " + rs.getInt("WARDS") + " wards, " + rs.getInt("PATIENTS") + " patients");
		}
		System.out.println("inserted " + stmt.executeUpdate("INSERT INTO PCB01.WARD (HOSPITAL_HOSPCODE, WARDNO, WARDNAME, PATCOUNT) VALUES ('H002', '05', 'ICU', 2)"));
		PreparedStatement ps = conn.prepareStatement("UPDATE PCB01.WARD SET PATCOUNT = ? WHERE WARDNAME = ?");
		ps.setInt(1, 9);
		ps.setString(2, "SURGERY");
		System.out.println("updated " + ps.executeUpdate());
		System.out.println("deleted " + stmt.executeUpdate("DELETE FROM PCB01.WARD WHERE WARDNO = '02'"));
		try {
			stmt.executeQuery("SELECT NOSUCHCOLUMN FROM PCB01.WARD");
		} catch (SQLException e) {
			System.out.println("error " + e.getSQLState() + ": " + e.getMessage());
		}
		// type-2 connections do not auto-commit
		conn.commit();
		conn.close();

		IMSDataSource ds = new IMSDataSource();
		ds.setDatabaseName("HOSPPSB");
		ds.setDriverType(IMSDataSource.DRIVER_TYPE_2);
		conn = ds.getConnection();
		rs = conn.createStatement().executeQuery("SELECT AVG(BEDS) AS AVERAGE FROM PCB01.HOSPITAL");
		rs.next();
		System.out.println("average beds " + rs.getDouble(1));
		conn.close();

		// the application server's part: factory, managed connection, handle, interaction
		ManagedConnectionFactoryImpl mcf = new ManagedConnectionFactoryImpl();
		mcf.setMetadataURL("HOSPPSB");
		javax.resource.spi.ManagedConnection mc = mcf.createManagedConnection(null, null);
		javax.resource.cci.Connection cci = (javax.resource.cci.Connection) mc.getConnection(null, null);
		Interaction interaction = cci.createInteraction();
		Input input = new Input();
		input.add("SELECT HOSPITAL.HOSPCODE, WARDNO, PATCOUNT FROM PCB01.WARD WHERE PATCOUNT > ?");
		input.add(Integer.valueOf(5));
		System.out.println("interaction rows " + interaction.execute(null, input));
		interaction.close();
		cci.close();
		mc.destroy();

		DbdModel dbd = new DbdModel("HOSPDBD", DBDConstants.PHIDAM, "VSAM");
		SegmentModel hospital = new SegmentModel("HOSPITAL", 24);
		hospital.addField(new FieldModel("HOSPCODE", DBDConstants.CHAR, 1, 4));
		hospital.addField(new FieldModel("BEDS", DBDConstants.INT, 21, 4));
		dbd.setRootSegment(hospital);
		System.out.println(DatabaseDDLGenerator.genDbdDdl(dbd, true, false, false));
	}
}
