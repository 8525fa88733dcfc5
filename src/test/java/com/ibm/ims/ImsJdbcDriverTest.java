/*
 * Runs the IMS JDBC driver against the hospital data of HospitalDatabase: two hospitals, ALPHA
 * with 300 beds and BETA with 120, and three wards, SURGERY with 12 and MATERNITY with 7 under
 * H001 and SURGERY with 3 under H002. Each test defines the data and connects through
 * DriverManager, then checks query results, updates, transactions, metadata and the errors the
 * driver raises.
 */
package com.ibm.ims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.ims.jdbc.IMSDataSource;

class ImsJdbcDriverTest {

	private Connection conn;

	@BeforeEach
	void connect() throws Exception {
		HospitalDatabase.define();
		Class.forName("com.ibm.ims.jdbc.IMSDriver");
		conn = DriverManager.getConnection("jdbc:ims:" + HospitalDatabase.PSB);
	}

	@AfterEach
	void close() throws SQLException {
		conn.close();
	}

	/**
	 * Values are trimmed because CHAR fields have fixed widths; WARDNAME, for one, holds ten
	 * characters.
	 */
	private List<String> column(ResultSet rs, int index) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(index).trim());
		}
		return values;
	}

	@Test
	void selectWithWhere() throws SQLException {
		// Only ALPHA's 300 beds exceed 200, so there is exactly one row.
		ResultSet rs = conn.createStatement().executeQuery("SELECT HOSPCODE, BEDS FROM PCB01.HOSPITAL WHERE BEDS > 200");
		assertTrue(rs.next());
		assertEquals("H001", rs.getString("HOSPCODE"));
		assertEquals(300, rs.getInt(2));
		assertFalse(rs.next());
	}

	@Test
	void dataSourceConnects() throws SQLException {
		IMSDataSource ds = new IMSDataSource();
		ds.setDatabaseName(HospitalDatabase.PSB);
		ds.setDriverType(IMSDataSource.DRIVER_TYPE_2);
		Connection c = ds.getConnection();
		assertEquals(List.of("H001", "H002"), column(c.createStatement().executeQuery("SELECT * FROM PCB01.HOSPITAL"), 1));
		c.close();
	}

	@Test
	void groupByWithAggregatesInOrder() throws SQLException {
		// SURGERY has 2 wards with 12 + 3 = 15 patients and MATERNITY 1 ward with 7; DESC puts
		// SURGERY first.
		ResultSet rs = conn.createStatement().executeQuery(
				"SELECT WARDNAME, COUNT(*) AS N, SUM(PATCOUNT) AS P FROM PCB01.WARD GROUP BY WARDNAME ORDER BY WARDNAME DESC");
		assertTrue(rs.next());
		assertEquals("SURGERY", rs.getString(1).trim());
		assertEquals(2, rs.getInt("N"));
		assertEquals(15, rs.getInt("P"));
		assertTrue(rs.next());
		assertEquals("MATERNITY", rs.getString(1).trim());
		assertFalse(rs.next());
	}

	@Test
	void groupByColumnSelectedUnderAlias() throws SQLException {
		// ORDER BY may use the alias W; ascending, MATERNITY with its single ward comes first.
		ResultSet rs = conn.createStatement().executeQuery("SELECT WARDNAME AS W, COUNT(*) AS N FROM PCB01.WARD GROUP BY WARDNAME ORDER BY W");
		assertTrue(rs.next());
		assertEquals("MATERNITY", rs.getString("W").trim());
		assertEquals(1, rs.getInt("N"));
	}

	@Test
	void negativeDecimalLiteral() throws SQLException {
		// No PATCOUNT equals -1.5, so all three wards come back in stored order.
		assertEquals(List.of("01", "02", "01"), column(conn.createStatement().executeQuery("SELECT WARDNO FROM PCB01.WARD WHERE PATCOUNT <> -1.5"), 1));
	}

	@Test
	void insertUpdateDeleteAreSeenAfterCommit() throws SQLException {
		Statement stmt = conn.createStatement();
		// The parent key goes in through the column HOSPITAL_HOSPCODE, placing ward 05 under H002.
		assertEquals(1, stmt.executeUpdate("INSERT INTO PCB01.WARD (HOSPITAL_HOSPCODE, WARDNO, WARDNAME, PATCOUNT) VALUES ('H002', '05', 'ICU', 2)"));
		PreparedStatement ps = conn.prepareStatement("UPDATE PCB01.WARD SET PATCOUNT = ? WHERE WARDNAME = ?");
		ps.setInt(1, 9);
		ps.setString(2, "SURGERY");
		// Both SURGERY wards, one per hospital, are updated; the delete then removes MATERNITY,
		// the only ward 02.
		assertEquals(2, ps.executeUpdate());
		assertEquals(1, stmt.executeUpdate("DELETE FROM PCB01.WARD WHERE WARDNO = '02'"));
		conn.commit();
		ResultSet rs = stmt.executeQuery("SELECT HOSPITAL.HOSPCODE, WARDNO, PATCOUNT FROM PCB01.WARD");
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			rows.add(rs.getString(1) + rs.getString(2) + "=" + rs.getInt(3));
		}
		// What is left after commit: the two SURGERY wards now at 9 and the new ICU ward at 2,
		// each preceded by its hospital's code.
		assertEquals(List.of("H00101=9", "H00201=9", "H00205=2"), rows);
	}

	@Test
	void gettersAndMetadata() throws SQLException {
		// BETA has 120 beds, so DOUBLED is 240.0.
		ResultSet rs = conn.createStatement().executeQuery("SELECT HOSPNAME, BEDS, BEDS * 2 AS DOUBLED FROM PCB01.HOSPITAL WHERE HOSPCODE = 'H002'");
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(3, md.getColumnCount());
		assertEquals("PCB01", md.getSchemaName(1));
		assertEquals("HOSPITAL", md.getTableName(1));
		assertEquals(Types.INTEGER, md.getColumnType(2));
		assertTrue(rs.next());
		assertEquals("BETA", rs.getString("HOSPNAME").trim());
		assertEquals(120L, rs.getLong(2));
		assertEquals(240.0, rs.getDouble("DOUBLED"));
	}

	@Test
	void unknownColumnOfResultSetIsRefused() throws SQLException {
		ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM PCB01.HOSPITAL");
		assertTrue(rs.next());
		SQLException e = assertThrows(SQLException.class, () -> rs.getString("NOSUCHCOLUMN"));
		// The exact message is part of the expectation.
		assertEquals("Column NOSUCHCOLUMN is not in the result set.", e.getMessage());
	}

	@Test
	void driverReportsTheVersionOfItsBuild() throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		assertTrue(md.getDriverMajorVersion() > 0, md.getDriverVersion());
		// The full version string must begin with major.minor; with 3 and 1 it would have to start
		// with "3.1".
		assertTrue(md.getDriverVersion().startsWith(md.getDriverMajorVersion() + "." + md.getDriverMinorVersion()), md.getDriverVersion());
	}

	@Test
	void insertThroughReadOnlyPcbIsRefused() throws SQLException {
		// Redefined with processing option G, so a connection made after it cannot insert.
		HospitalDatabase.define("G");
		Connection readOnly = DriverManager.getConnection("jdbc:ims:" + HospitalDatabase.PSB);
		Statement stmt = readOnly.createStatement();
		SQLException e = assertThrows(SQLException.class, () -> stmt.executeUpdate("INSERT INTO PCB01.HOSPITAL VALUES ('H009', 'ZETA', 5)"));
		// The insert fails with the status code in the message, and the count afterwards is still
		// 2.
		assertEquals("The ISRT call for segment HOSPITAL failed with status code AM.", e.getMessage());
		ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM PCB01.HOSPITAL");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		readOnly.close();
	}

	@Test
	void rollbackDiscardsInsert() throws SQLException {
		Statement stmt = conn.createStatement();
		stmt.executeUpdate("INSERT INTO PCB01.HOSPITAL VALUES ('H009', 'ZETA', 5)");
		// Rollback discards the uncommitted ZETA insert, so the count stays 2.
		conn.rollback();
		ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM PCB01.HOSPITAL");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
	}

	@Test
	void duplicateKeyInsertFails() {
		// H001 already exists, so a second HOSPITAL with that key is refused.
		assertThrows(SQLException.class,
				() -> conn.createStatement().executeUpdate("INSERT INTO PCB01.HOSPITAL VALUES ('H001', 'AGAIN', 5)"));
	}

	@Test
	void orAcrossSegmentsReturnsEachRowOnce() throws SQLException {
		// H001's wards 01 and 02 match the first condition and ward 01 also matches PATCOUNT > 10;
		// H002's ward has 3. Two rows, with ward 01 listed once though both conditions hold.
		ResultSet rs = conn.createStatement().executeQuery(
				"SELECT HOSPITAL.HOSPCODE FROM PCB01.WARD WHERE HOSPITAL.HOSPCODE = 'H001' OR PATCOUNT > 10");
		assertEquals(List.of("H001", "H001"), column(rs, 1));
	}

	@Test
	void unsetParameterIsRefused() throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM PCB01.HOSPITAL WHERE HOSPCODE = ?");
		// The only parameter was never set, so execution must throw.
		assertThrows(SQLException.class, ps::executeQuery);
	}

	@Test
	void secondCursorOnSamePcbIsRefused() throws SQLException {
		// This result set stays open and positioned on PCB01 while the second query is made.
		ResultSet open = conn.createStatement().executeQuery("SELECT * FROM PCB01.HOSPITAL");
		assertTrue(open.next());
		// The lambda covers both executeQuery and next, so the refusal may come from either call.
		assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT * FROM PCB01.WARD").next());
	}

	@Test
	void nullAggregateWithScaleIsNull() throws SQLException {
		// No ward has more than 100 patients, so MAX is SQL NULL and getBigDecimal with a scale
		// gives null by index and by label alike.
		ResultSet rs = conn.createStatement().executeQuery("SELECT MAX(PATCOUNT) AS S, COUNT(*) AS N FROM PCB01.WARD WHERE PATCOUNT > 100");
		assertTrue(rs.next());
		assertNull(rs.getBigDecimal(1, 2));
		assertNull(rs.getBigDecimal("S", 2));
	}
}
