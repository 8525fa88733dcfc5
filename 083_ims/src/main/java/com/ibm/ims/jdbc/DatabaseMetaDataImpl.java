/*
 * Answers JDBC metadata queries for the connection's PSB. Catalog, schema, table, column and
 * primary-key queries walk the PSB's PCBs and their segments and fields, filter names with an SQL
 * LIKE style matcher, and pass the rows to one helper that loads them into a disconnected cached
 * row set. The capability methods return fixed answers, and unimplemented queries throw a
 * FUNCTION_NOT_SUPPORTED error. The queries that do answer ignore their catalog argument.
 */
package com.ibm.ims.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.FieldEntry;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.opendb.BuildNumber;

/**
 * Metadata of a connection's database: the catalog is the PSB, the schemas its PCBs, the
 * tables the segments of each PCB and the columns their fields. The driver runs a small SQL
 * subset on the client, so most optional features are reported as not supported.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {

	/**
	 * Supplies the PSB to every query, and the data source for the URL and user name. It is
	 * assigned only in the constructor.
	 */
	private ConnectionImpl conn;

	public DatabaseMetaDataImpl(ConnectionImpl conn) {
		this.conn = conn;
	}

	/**
	 * A result set holding the given rows.
	 */
	private ResultSet rows(String[] names, int[] types, Object[][] rows) throws SQLException {
		// Builds an in-memory result set with no database access: metadata first, then one insert
		// per row. Column name and label are the same. names and types must have equal length, and
		// each row's values are placed by position.
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(names.length);
		for (int i = 0; i < names.length; i++) {
			md.setColumnName(i + 1, names[i]);
			md.setColumnLabel(i + 1, names[i]);
			md.setColumnType(i + 1, types[i]);
		}
		rs.setMetaData(md);
		for (Object[] row : rows) {
			// a row is inserted after the current one
			rs.last();
			rs.moveToInsertRow();
			for (int i = 0; i < row.length; i++) {
				// Null cells go through updateNull so that the row set records an SQL NULL.
				if (row[i] == null) {
					rs.updateNull(i + 1);
				} else {
					rs.updateObject(i + 1, row[i]);
				}
			}
			rs.insertRow();
			// Leaves the insert row. The next pass moves to the last row again before inserting.
			rs.moveToCurrentRow();
		}
		// Rewinds so that the caller's first next() lands on the first row.
		rs.beforeFirst();
		return rs;
	}

	/**
	 * SQL LIKE pattern match (% and _); a null pattern matches everything.
	 */
	private static boolean matches(String pattern, String name) {
		// A null pattern means no filter, as JDBC metadata queries define it.
		if (pattern == null) {
			return true;
		}
		// Both sides are uppercased, so matching ignores case. Backslash and dot are escaped
		// before % and _ are translated; otherwise the dot in the .* made from % would be escaped
		// too. String.matches needs the whole name to match, so PCB% becomes PCB.* and matches
		// PCB01 but not XPCB01.
		String regex = pattern.toUpperCase().replace("\\", "\\\\").replace(".", "\\.").replace("%", ".*").replace("_", ".");
		return name.toUpperCase().matches(regex);
	}

	/**
	 * Gives one row per PCB whose name matches, each paired with the PSB's name as its catalog.
	 */
	private ResultSet schemas(String schemaPattern) throws SQLException {
		PSBImpl psb = conn.getPSB();
		Vector<Object[]> rows = new Vector<Object[]>();
		for (PCBImpl pcb : psb.getPCBs()) {
			if (matches(schemaPattern, pcb.getName())) {
				rows.add(new Object[] { pcb.getName(), psb.getIMSName() });
			}
		}
		return rows(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, new int[] { Types.VARCHAR, Types.VARCHAR }, rows.toArray(new Object[0][]));
	}

	private ResultSet tables(String schemaPattern, String tablePattern, String[] types) throws SQLException {
		PSBImpl psb = conn.getPSB();
		Vector<Object[]> rows = new Vector<Object[]>();
		// A null types array asks for every type. Otherwise at least one entry must be TABLE,
		// ignoring case, since TABLE is the only type reported. With no such entry, the result is
		// empty but still has all ten columns.
		boolean wantTables = types == null;
		for (int i = 0; types != null && i < types.length; i++) {
			wantTables |= "TABLE".equalsIgnoreCase(types[i]);
		}
		try {
			for (PCBImpl pcb : psb.getPCBs()) {
				if (!wantTables || !matches(schemaPattern, pcb.getName())) {
					continue;
				}
				for (DatabaseSegment segment : psb.getDatabaseSegments(pcb.getName())) {
					if (matches(tablePattern, segment.getName())) {
						// The six columns after TABLE_TYPE are left null.
						rows.add(new Object[] { psb.getIMSName(), pcb.getName(), segment.getName(), "TABLE", null, null, null, null, null, null });
					}
				}
			}
		} catch (DLIException e) {
			// DLI failures while reading segment definitions are rethrown as SQLException, with
			// the original kept as the cause.
			throw new SQLException(e.getMessage(), e);
		}
		return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
				"SELF_REFERENCING_COL_NAME", "REF_GENERATION" }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, rows.toArray(new Object[0][]));
	}

	private ResultSet columns(String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
		PSBImpl psb = conn.getPSB();
		Vector<Object[]> rows = new Vector<Object[]>();
		try {
			for (PCBImpl pcb : psb.getPCBs()) {
				if (!matches(schemaPattern, pcb.getName())) {
					continue;
				}
				for (DatabaseSegment segment : psb.getDatabaseSegments(pcb.getName())) {
					if (!matches(tablePattern, segment.getName())) {
						continue;
					}
					// Rows are gathered per segment so that ORDINAL_POSITION counts only the
					// columns already listed for this segment.
					Vector<Object[]> segmentRows = new Vector<Object[]>();
					for (FieldEntry entry : segment.getFieldEntries()) {
						DatabaseField field = entry.field;
						// Skips fields flagged hidden for metadata and names that fail the
						// pattern. Skipped fields take no ordinal, so with fields A hidden, B and
						// C, B gets 1 and C gets 2.
						if (field.isHiddenFieldDBMD || !matches(columnPattern, field.getName())) {
							continue;
						}
						// A one-column result set metadata object for just this field gives
						// DATA_TYPE, TYPE_NAME, COLUMN_SIZE and DECIMAL_DIGITS.
						SQLForDLIParser.ColumnWrapper cw = new SQLForDLIParser.ColumnWrapper();
						cw.segmentName = segment.getName();
						cw.fieldName = field.getName();
						cw.asAlias = field.getName();
						Vector<SQLForDLIParser.ColumnWrapper> one = new Vector<SQLForDLIParser.ColumnWrapper>();
						one.add(cw);
						ResultSetMetaDataImpl md = new ResultSetMetaDataImpl(psb, pcb.getName(), one, null, ResultSet.CONCUR_READ_ONLY);
						// Every column is reported as not nullable, with radix 10 and the field
						// length as CHAR_OCTET_LENGTH. IS_NULLABLE, IS_AUTOINCREMENT and
						// IS_GENERATEDCOLUMN are all NO.
						segmentRows.add(new Object[] { psb.getIMSName(), pcb.getName(), segment.getName(), field.getName(),
								Integer.valueOf(md.getColumnType(1)), md.getColumnTypeName(1), Integer.valueOf(md.getPrecision(1)), null,
								Integer.valueOf(md.getScale(1)), Integer.valueOf(10), Integer.valueOf(columnNoNulls), field.getRemarks(), null, null, null,
								Integer.valueOf(field.getLength()), Integer.valueOf(segmentRows.size() + 1), "NO", null, null, null, null, "NO", "NO" });
					}
					rows.addAll(segmentRows);
				}
			}
		} catch (DLIException e) {
			throw new SQLException(e.getMessage(), e);
		}
		// These shorthands keep the 24 types aligned with the 24 column names below.
		// SOURCE_DATA_TYPE is the only SMALLINT.
		int v = Types.VARCHAR;
		int n = Types.INTEGER;
		return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
				"BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
				"CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
				"IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" }, new int[] { v, v, v, v, n, v, n, n, n, n, n, v, v, n, n, n, n, v, v, v, v, Types.SMALLINT, v, v },
				rows.toArray(new Object[0][]));
	}

	/**
	 * The unique key field of the segment is its primary key.
	 */
	private ResultSet primaryKeys(String schema, String table) throws SQLException {
		PSBImpl psb = conn.getPSB();
		Vector<Object[]> rows = new Vector<Object[]>();
		try {
			for (PCBImpl pcb : psb.getPCBs()) {
				// Unlike the other queries, schema and table here are exact names, not patterns.
				// The schema is compared ignoring case and null means every PCB, while the table
				// is looked up directly in each PCB.
				if (schema != null && !schema.equalsIgnoreCase(pcb.getName())) {
					continue;
				}
				DatabaseSegment segment = psb.getDatabaseSegment(psb.getIMSName(), pcb.getName(), table);
				// Lists only key fields whose key type equals 2201. Each forms its own one-column
				// key, with KEY_SEQ 1 and the field name as PK_NAME.
				for (DatabaseField key : segment.getKeyFields()) {
					if (key.getKeyType() == 2201) {
						rows.add(new Object[] { psb.getIMSName(), pcb.getName(), segment.getName(), key.getName(), Short.valueOf((short) 1), key.getName() });
					}
				}
			}
		} catch (DLIException e) {
			throw new SQLException(e.getMessage(), e);
		}
		int v = Types.VARCHAR;
		return rows(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" },
				new int[] { v, v, v, v, Types.SMALLINT, v }, rows.toArray(new Object[0][]));
	}

	/**
	 * Returns, and does not throw, the error naming the method. Each unimplemented query throws
	 * the result.
	 */
	private SQLException notSupported(String method) {
		Object[] inserts = { method };
		return new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped. For an interface it does not implement, the
		// call raises NOT_A_WRAPPER_FOR.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_A_WRAPPER_FOR", new Object[] { iface.getName() }));
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return false;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	/**
	 * Null when the connection has no data source. Otherwise it is jdbc:ims: followed by the data
	 * source's database name.
	 */
	public String getURL() throws SQLException {
		return conn.dataSource == null ? null : "jdbc:ims:" + conn.dataSource.getDatabaseName();
	}

	public String getUserName() throws SQLException {
		return conn.dataSource == null ? null : conn.dataSource.getUser();
	}

	public boolean isReadOnly() throws SQLException {
		return conn.isReadOnly();
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	/**
	 * The product version and the driver version both report the build number.
	 */
	public String getDatabaseProductName() throws SQLException {
		return "DL/I";
	}

	public String getDatabaseProductVersion() throws SQLException {
		return BuildNumber.BUILD_NUMBER;
	}

	public String getDriverName() throws SQLException {
		return IMSDriver.class.getName();
	}

	public String getDriverVersion() throws SQLException {
		return BuildNumber.BUILD_NUMBER;
	}

	/**
	 * Creates a new driver instance on each call to read its version.
	 */
	public int getDriverMajorVersion() {
		return new IMSDriver().getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return new IMSDriver().getMinorVersion();
	}

	public boolean usesLocalFiles() throws SQLException {
		return true;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	/**
	 * Unquoted names are reported as stored in upper case, and matches also compares in upper
	 * case.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public String getIdentifierQuoteString() throws SQLException {
		// In JDBC, a single space means that quoting identifiers is not supported.
		return " ";
	}

	public String getSQLKeywords() throws SQLException {
		// No extra keywords and no scalar functions are listed here or in the next four methods.
		return "";
	}

	public String getNumericFunctions() throws SQLException {
		return "";
	}

	public String getStringFunctions() throws SQLException {
		return "";
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	public String getSearchStringEscape() throws SQLException {
		// Empty, because metadata patterns have no escape character: matches treats every % and _
		// as a wildcard.
		return "";
	}

	public String getExtraNameCharacters() throws SQLException {
		// Characters allowed in names besides letters, digits and underscore.
		return "#@$";
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return false;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return true;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return false;
	}

	/**
	 * The terms follow the mapping the queries use: schemas are PCBs and the catalog is the PSB.
	 */
	public String getSchemaTerm() throws SQLException {
		return "PCB";
	}

	public String getProcedureTerm() throws SQLException {
		return "PROCEDURE";
	}

	public String getCatalogTerm() throws SQLException {
		return "PSB";
	}

	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return true;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	public boolean supportsUnion() throws SQLException {
		return false;
	}

	public boolean supportsUnionAll() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		// Cursors close at commit and rollback, while statements stay open across both.
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return true;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return true;
	}

	public int getMaxBinaryLiteralLength() throws SQLException {
		// In JDBC, zero for the maximum lengths and counts below means no limit or unknown.
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		// Reports at most one table per query.
		return 1;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		// Read committed is the default. supportsTransactionIsolationLevel accepts only it and
		// read uncommitted.
		return Connection.TRANSACTION_READ_COMMITTED;
	}

	public boolean supportsTransactions() throws SQLException {
		return true;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_READ_UNCOMMITTED;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		// Only data manipulation takes part in transactions, and data definition statements are
		// ignored inside them.
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return true;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return true;
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		// This and the other unimplemented queries below throw FUNCTION_NOT_SUPPORTED instead of
		// returning an empty result set.
		throw notSupported("DatabaseMetaData.getProcedures");
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getProcedureColumns");
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		// The catalog is not checked, so every PCB's segments are candidates whatever catalog is
		// passed.
		return tables(schemaPattern, tableNamePattern, types);
	}

	public ResultSet getSchemas() throws SQLException {
		// The null pattern matches every PCB.
		return schemas(null);
	}

	public ResultSet getCatalogs() throws SQLException {
		// A single row holding the PSB's name.
		return rows(new String[] { "TABLE_CAT" }, new int[] { Types.VARCHAR }, new Object[][] { { conn.getPSB().getIMSName() } });
	}

	public ResultSet getTableTypes() throws SQLException {
		// TABLE is the only type, the same one getTables reports.
		return rows(new String[] { "TABLE_TYPE" }, new int[] { Types.VARCHAR }, new Object[][] { { "TABLE" } });
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return columns(schemaPattern, tableNamePattern, columnNamePattern);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getColumnPrivileges");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getTablePrivileges");
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		throw notSupported("DatabaseMetaData.getBestRowIdentifier");
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		throw notSupported("DatabaseMetaData.getVersionColumns");
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// The catalog is ignored. primaryKeys explains how schema and table are matched.
		return primaryKeys(schema, table);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		throw notSupported("DatabaseMetaData.getImportedKeys");
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		throw notSupported("DatabaseMetaData.getExportedKeys");
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		throw notSupported("DatabaseMetaData.getCrossReference");
	}

	public ResultSet getTypeInfo() throws SQLException {
		throw notSupported("DatabaseMetaData.getTypeInfo");
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		throw notSupported("DatabaseMetaData.getIndexInfo");
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		// Forward-only and scroll-insensitive are supported. Scroll-sensitive is not.
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Read-only works with both supported types, but any other concurrency works only with
		// forward-only. For example, scroll-insensitive with CONCUR_UPDATABLE returns false.
		return concurrency == ResultSet.CONCUR_READ_ONLY ? supportsResultSetType(type) : type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		// Own updates are reported visible only for forward-only result sets. The methods below
		// report deletes and inserts as not visible for any type.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return true;
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		throw notSupported("DatabaseMetaData.getUDTs");
	}

	public Connection getConnection() throws SQLException {
		return conn;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getSuperTypes");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getSuperTables");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getAttributes");
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		// Only close-at-commit holdability is supported, and it is also the value
		// getResultSetHoldability returns.
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getDatabaseMajorVersion() throws SQLException {
		// No database version numbers are reported, so both are zero.
		return 0;
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return 0;
	}

	public int getJDBCMajorVersion() throws SQLException {
		// Together with the minor version, this reports JDBC 4.1.
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 1;
	}

	public int getSQLStateType() throws SQLException {
		// SQLSTATE values follow the SQL standard convention, given by the sqlStateSQL constant of
		// DatabaseMetaData.
		return sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// The catalog is ignored, and only the schema pattern filters the PCBs.
		return schemas(schemaPattern);
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// Client info properties cannot be listed.
		throw notSupported("DatabaseMetaData.getClientInfoProperties");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getFunctions");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		throw notSupported("DatabaseMetaData.getFunctionColumns");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		// Pseudo columns are not reported.
		throw notSupported("DatabaseMetaData.getPseudoColumns");
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}
}
