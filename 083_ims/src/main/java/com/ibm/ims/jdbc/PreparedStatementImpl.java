/*
 * Runs one SQL statement that is parsed once and executed any number of times with its parameter
 * markers filled in. The constructors parse the SQL and size a parameter array from the parser's
 * marker count. The setters store values in that array, and each execute binds the array into the
 * parser, which coerces the values to the field types and builds the SSA lists before the
 * inherited runQuery or runUpdate runs. Batches keep snapshots of the array and bind each one in
 * turn. Stream, LOB, URL, RowId, XML and the SQL-text execute overloads throw.
 */
package com.ibm.ims.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement parsed once and run with its parameter markers (?) filled in.
 */
public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {

	/**
	 * Made once by prepare and reused by every execution; each bind replaces the parser's bound
	 * values and SSA lists, so only the latest bind is held.
	 */
	private SQLForDLIParser parser;
	/**
	 * One slot per marker, slot 0 for marker 1, with null meaning not set; the length is fixed at
	 * prepare time.
	 */
	private Object[] parameters;
	/**
	 * Snapshots of parameters added by addBatch, each run as one update by executeBatch.
	 */
	private java.util.Vector<Object[]> batchParameters = new java.util.Vector<Object[]>();

	public PreparedStatementImpl(ConnectionImpl conn, String sql) throws SQLException {
		super(conn);
		prepare(sql);
	}

	public PreparedStatementImpl(ConnectionImpl conn, String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		super(conn, resultSetType, resultSetConcurrency);
		prepare(sql);
	}

	public PreparedStatementImpl(ConnectionImpl conn, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		super(conn, resultSetType, resultSetConcurrency, resultSetHoldability);
		prepare(sql);
	}

	private void prepare(String sql) throws SQLException {
		// The marker count is known only once the SQL is parsed, so the array is sized after this
		// call.
		parser = parse(sql);
		parameters = new Object[parser.getParameterCount()];
	}

	private void setParameter(int parameterIndex, Object x) throws SQLException {
		checkOpen();
		// With two markers the array has length 2: index 2 stores into slot 1, while 0 or 3 throws
		// INVALID_PARAMETER_INDEX and nothing is stored.
		if (parameterIndex < 1 || parameterIndex > parameters.length) {
			Object[] inserts = { Integer.valueOf(parameterIndex) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_PARAMETER_INDEX", inserts));
		}
		parameters[parameterIndex - 1] = x;
	}

	public ResultSet executeQuery() throws SQLException {
		checkOpen();
		// Bind comes before the run; a marker the statement uses that is still null makes bind
		// throw with SQLState 07001, so nothing runs.
		parser.bind(parameters);
		return runQuery(parser);
	}

	public int executeUpdate() throws SQLException {
		checkOpen();
		parser.bind(parameters);
		return runUpdate(parser);
	}

	public boolean execute() throws SQLException {
		// Command 0 is a query; insert, update and delete go to executeUpdate, and the update
		// count is dropped here.
		if (parser.getCommand() == 0) {
			executeQuery();
			return true;
		}
		executeUpdate();
		return false;
	}

	public void addBatch() throws SQLException {
		checkOpen();
		// The array is copied (shallowly), so setter calls made after addBatch change the next
		// entry, not this one.
		batchParameters.add(parameters.clone());
	}

	public void clearBatch() throws SQLException {
		checkOpen();
		batchParameters.clear();
	}

	public int[] executeBatch() throws SQLException {
		checkOpen();
		// An empty batch gives an empty array and runs nothing.
		int[] counts = new int[batchParameters.size()];
		try {
			for (int i = 0; i < counts.length; i++) {
				// Each entry is bound in turn, replacing the previous entry's bind.
				parser.bind(batchParameters.get(i));
				counts[i] = runUpdate(parser);
			}
		} finally {
			// The batch is emptied whether or not a run throws; on a throw the exception
			// propagates and no counts are returned.
			batchParameters.clear();
		}
		return counts;
	}

	public void clearParameters() throws SQLException {
		checkOpen();
		// A fresh array of the same length leaves every marker unset, so an execute before new
		// setter calls fails in bind.
		parameters = new Object[parameters.length];
	}

	/**
	 * Segment fields hold no null values, so a parameter cannot be set to null.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// Every call throws, whatever the index or type.
		Object[] inserts = { Integer.valueOf(parameterIndex) };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NULL_NOT_SUPPORTED", inserts));
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		// The primitive is boxed and stored as is; bind later converts it to the field's Java
		// type.
		setParameter(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		// For a numeric field, bind trims the string and parses it as a BigDecimal, so " 42 " set
		// on an Integer field becomes 42; a non-numeric string makes bind throw.
		setParameter(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		// The target type and scale are not used, because bind converts by the field's type.
		setParameter(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		// The Calendar is not used; the value is stored unchanged.
		setParameter(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// This overload and the ones below throw the inherited notSupported error without storing
		// anything.
		throw notSupported("PreparedStatement.setNull(int, int, String)");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw notSupported("PreparedStatement.setAsciiStream(int, InputStream, int)");
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw notSupported("PreparedStatement.setUnicodeStream(int, InputStream, int)");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw notSupported("PreparedStatement.setBinaryStream(int, InputStream, int)");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw notSupported("PreparedStatement.setCharacterStream(int, Reader, int)");
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw notSupported("PreparedStatement.setRef(int, Ref)");
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		throw notSupported("PreparedStatement.setBlob(int, Blob)");
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		throw notSupported("PreparedStatement.setClob(int, Clob)");
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw notSupported("PreparedStatement.setURL(int, URL)");
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw notSupported("PreparedStatement.setRowId(int, RowId)");
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw notSupported("PreparedStatement.setNCharacterStream(int, Reader, long)");
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw notSupported("PreparedStatement.setNClob(int, NClob)");
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw notSupported("PreparedStatement.setClob(int, Reader, long)");
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw notSupported("PreparedStatement.setBlob(int, InputStream, long)");
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw notSupported("PreparedStatement.setNClob(int, Reader, long)");
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw notSupported("PreparedStatement.setSQLXML(int, SQLXML)");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw notSupported("PreparedStatement.setAsciiStream(int, InputStream, long)");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw notSupported("PreparedStatement.setBinaryStream(int, InputStream, long)");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw notSupported("PreparedStatement.setCharacterStream(int, Reader, long)");
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw notSupported("PreparedStatement.setAsciiStream(int, InputStream)");
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw notSupported("PreparedStatement.setBinaryStream(int, InputStream)");
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw notSupported("PreparedStatement.setCharacterStream(int, Reader)");
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw notSupported("PreparedStatement.setNCharacterStream(int, Reader)");
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw notSupported("PreparedStatement.setClob(int, Reader)");
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw notSupported("PreparedStatement.setBlob(int, InputStream)");
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw notSupported("PreparedStatement.setNClob(int, Reader)");
	}

	/**
	 * The columns of the query, known from the parse; null for statements that give no result
	 * set and for grouped queries, whose result columns are laid out only when they run.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// Anything other than a query, or a query with an aggregate, gives null.
		if (parser.getCommand() != 0 || parser.getHaveAggregate().booleanValue()) {
			return null;
		}
		// No aggregate segment is passed, so every column resolves to its own segment field in the
		// PCB named in FROM.
		return new ResultSetMetaDataImpl(conn.getPSB(), parser.getPCBName(), parser.getColumnList(), null, resultSetConcurrency);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw notSupported("PreparedStatement.getParameterMetaData()");
	}

	// a prepared statement runs its own SQL only

	public ResultSet executeQuery(String sql) throws SQLException {
		throw notSupported("PreparedStatement.executeQuery(String)");
	}

	public int executeUpdate(String sql) throws SQLException {
		throw notSupported("PreparedStatement.executeUpdate(String)");
	}

	public boolean execute(String sql) throws SQLException {
		throw notSupported("PreparedStatement.execute(String)");
	}

	public void addBatch(String sql) throws SQLException {
		throw notSupported("PreparedStatement.addBatch(String)");
	}
}
