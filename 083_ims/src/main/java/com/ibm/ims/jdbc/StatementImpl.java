/*
 * Runs SQL for a connection: each execute method parses the SQL through SQLForDLIParser.parse and
 * dispatches on the parser's command code, sending 0 to runQuery and any other code to runUpdate.
 * runQuery opens a ResultSetImpl and first closes the previous current one. runUpdate performs the
 * INSERT, UPDATE or DELETE as DL/I calls on the parser's PCB, then may commit under auto-commit.
 * Open result sets are kept in resultSets and report back through resultSetClosed, which closes
 * the statement when closeOnCompletion is set and the last one goes; after close, methods that
 * call checkOpen throw.
 */
package com.ibm.ims.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.PathSet;
import com.ibm.ims.dli.SSAListImpl;
import com.ibm.ims.dli.util.TranState;

/**
 * A statement of a connection: runs SQL as DL/I calls through the PCB the SQL names. Queries
 * give a ResultSetImpl; INSERT, UPDATE and DELETE run here, one segment at a time.
 */
public class StatementImpl implements Statement {

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

	public ConnectionImpl conn;
	/**
	 * Open result sets of this statement; entries leave through resultSetClosed or closeInternal.
	 */
	public Vector<ResultSetImpl> resultSets = new Vector<ResultSetImpl>();

	protected int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	protected int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	protected int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	private int fetchSize;
	private int maxRows;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int maxFieldSize;
	private int queryTimeout;
	private boolean closed;
	private boolean closeOnCompletion;
	private boolean poolable;
	/**
	 * Result of the last execute: a result set after a query, null after an update or
	 * getMoreResults.
	 */
	private ResultSetImpl currentResultSet;
	/**
	 * -1 after a query or getMoreResults, otherwise the segment count of the last update.
	 */
	private int updateCount = -1;
	private SQLWarning warnings;
	/**
	 * SQL strings queued by addBatch and run in order by executeBatch.
	 */
	private Vector<String> batch = new Vector<String>();

	public StatementImpl(ConnectionImpl conn) {
		this.conn = conn;
		// Fetch size and max rows start from the connection's values.
		this.fetchSize = conn.getFetchSize();
		this.maxRows = conn.getMaxRows();
	}

	public StatementImpl(ConnectionImpl conn, int resultSetType, int resultSetConcurrency) {
		this(conn);
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
	}

	public StatementImpl(ConnectionImpl conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
		this(conn, resultSetType, resultSetConcurrency);
		this.resultSetHoldability = resultSetHoldability;
	}

	protected void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("STATEMENT_CLOSED"));
		}
	}

	protected SQLForDLIParser parse(String sql) throws SQLException {
		checkOpen();
		// Passes along the connection's DPSB-on-commit setting and current schema.
		return SQLForDLIParser.parse(sql, conn, conn.getDPSBOnCommit(), conn.getCurrentSchema());
	}

	/**
	 * Opens a result set over the query. Grouping, aggregates and ORDER BY are done on the
	 * client over all the rows, so such queries get a scroll-insensitive (cached) result set.
	 */
	protected ResultSetImpl runQuery(SQLForDLIParser parser) throws SQLException {
		// Command 0 is SELECT; any other command cannot give a result set.
		if (parser.getCommand() != 0) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("EXECUTEQUERY_NOT_A_QUERY", new Object[] { parser.getSQL() }));
		}
		// Only one result set is current; the previous one is closed before the new one opens.
		if (currentResultSet != null) {
			currentResultSet.close();
		}
		int type = resultSetType;
		if (parser.getHaveAggregate().booleanValue() || parser.getHaveGroupBy().booleanValue() || parser.getHaveOrderBy()) {
			type = ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
		ResultSetImpl rs = new ResultSetImpl(this, parser, type, resultSetConcurrency);
		resultSets.add(rs);
		currentResultSet = rs;
		// A query has no update count.
		updateCount = -1;
		return rs;
	}

	/**
	 * INSERT inserts one segment under the parent its parent keys name; UPDATE replaces and
	 * DELETE deletes every segment the WHERE clause reaches. Returns the number of segments.
	 */
	protected int runUpdate(SQLForDLIParser parser) throws SQLException {
		// A SELECT has no update count, so it is refused here.
		if (parser.getCommand() == 0) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("EXECUTEUPDATE_QUERY", new Object[] { parser.getSQL() }));
		}
		PCBImpl pcb = parser.getPCB();
		DatabaseSegment leaf = parser.getLeafSegment();
		Vector<SQLForDLIParser.ColumnWrapper> columns = parser.getAssignmentColumns();
		Vector<Object> values = parser.getAssignmentValues();
		int count = 0;
		conn.manageStatementsForCursorPosition(pcb);
		try {
			if (parser.getCommand() == 1) {
				// INSERT builds a path holding only the leaf segment, sets each assigned field in
				// a fresh I/O area and inserts with the first SSA list the parser built; success
				// counts one segment.
				PathImpl path = new PathImpl(PathImpl.INSERT_PATH);
				path.addSegment(leaf);
				path.initializeIOArea();
				for (int i = 0; i < columns.size(); i++) {
					path.setObject(columns.get(i).segmentName, columns.get(i).fieldName, values.get(i));
				}
				pcb.insert(path, parser.getSSAListVector().get(0));
				count = 1;
			} else {
				// Rows from every SSA list are collected before any row is changed.
				Vector<PathImpl> rows = new Vector<PathImpl>();
				for (SSAListImpl ssaList : parser.getSSAListVector()) {
					PathSet pathSet = pcb.batchRetrieve(ssaList, true);
					while (pathSet.hasNext()) {
						rows.add((PathImpl) pathSet.next());
					}
				}
				for (PathImpl row : rows) {
					if (parser.getCommand() == 2) {
						// Assignments are parallel vectors: columns.get(i) takes values.get(i).
						for (int i = 0; i < columns.size(); i++) {
							row.setObject(columns.get(i).segmentName, columns.get(i).fieldName, values.get(i));
						}
						pcb.replace(row);
					} else {
						// get hold unique on the row's segment, then delete it
						SSAListImpl ssaList = (SSAListImpl) pcb.getSSAList(leaf.getName());
						ssaList.addConcatenatedKey(leaf.getName(), row.getAIB().getDBPCB().getKeyFeedback());
						// A row that the get-hold-unique call does not find is skipped and not
						// counted.
						if (!pcb.getUnique((PathImpl) ssaList.getPathForRetrieveReplace(), ssaList, true).booleanValue()) {
							continue;
						}
						pcb.delete();
					}
					count++;
				}
			}
		} catch (DLIException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "runUpdate(SQLForDLIParser)", e);
			}
			SQLException sqlE = new SQLException(e.getMessage());
			sqlE.initCause(e);
			throw sqlE;
		}
		// Under auto-commit a commit is made only in the implicit local transaction state; in any
		// other state nothing is committed here.
		if (conn.getAutoCommit() && conn.getPSB().getTranStateManager().getTranState() == TranState.TRAN_IMPLICIT_LOCAL) {
			conn.commit();
		}
		// An update leaves no current result set.
		currentResultSet = null;
		updateCount = count;
		return count;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return runQuery(parse(sql));
	}

	public int executeUpdate(String sql) throws SQLException {
		return runUpdate(parse(sql));
	}

	public boolean execute(String sql) throws SQLException {
		SQLForDLIParser parser = parse(sql);
		// Returns true for a query, whose result is then at getResultSet, and false for an update,
		// whose count is then at getUpdateCount.
		if (parser.getCommand() == 0) {
			runQuery(parser);
			return true;
		}
		runUpdate(parser);
		return false;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		// Only NO_GENERATED_KEYS is accepted, since generated keys are not returned.
		if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS) {
			throw notSupported("Statement.executeUpdate(String, int)");
		}
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw notSupported("Statement.executeUpdate(String, int[])");
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw notSupported("Statement.executeUpdate(String, String[])");
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS) {
			throw notSupported("Statement.execute(String, int)");
		}
		return execute(sql);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw notSupported("Statement.execute(String, int[])");
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw notSupported("Statement.execute(String, String[])");
	}

	public void addBatch(String sql) throws SQLException {
		checkOpen();
		batch.add(sql);
	}

	public void clearBatch() throws SQLException {
		checkOpen();
		batch.clear();
	}

	public int[] executeBatch() throws SQLException {
		checkOpen();
		int[] counts = new int[batch.size()];
		try {
			// Each queued SQL runs as an update in order; a query in the batch or any failure
			// propagates, dropping the counts gathered so far.
			for (int i = 0; i < counts.length; i++) {
				counts[i] = executeUpdate(batch.get(i));
			}
		} finally {
			// The queue is emptied whether or not the batch succeeds.
			batch.clear();
		}
		return counts;
	}

	public ResultSet getResultSet() throws SQLException {
		checkOpen();
		return currentResultSet;
	}

	public int getUpdateCount() throws SQLException {
		checkOpen();
		return updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
	}

	public boolean getMoreResults(int current) throws SQLException {
		checkOpen();
		// There is never a further result: the current result set is closed unless
		// KEEP_CURRENT_RESULT is given, and either way it stops being current.
		if (currentResultSet != null && current != Statement.KEEP_CURRENT_RESULT) {
			currentResultSet.close();
		}
		currentResultSet = null;
		updateCount = -1;
		return false;
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		throw notSupported("Statement.getGeneratedKeys()");
	}

	/**
	 * Closes the statement and its result sets.
	 */
	public void close() throws SQLException {
		// A second close does nothing; the connection is told only after the result sets are
		// closed.
		if (!closed) {
			closeInternal();
			conn.statementClosed(this);
		}
	}

	/**
	 * Closes the statement's result sets and marks it closed, leaving the connection's list of
	 * statements to the caller.
	 */
	public void closeInternal() throws SQLException {
		// Iterates over a copy, so the loop is unaffected if a closing result set removes itself
		// from resultSets.
		for (ResultSetImpl rs : new Vector<ResultSetImpl>(resultSets)) {
			rs.closeInternal();
		}
		resultSets.clear();
		currentResultSet = null;
		closed = true;
	}

	/**
	 * Called by a result set of this statement as it closes.
	 */
	public void resultSetClosed(ResultSetImpl rs) {
		resultSets.remove(rs);
		if (rs == currentResultSet) {
			currentResultSet = null;
		}
		// With closeOnCompletion, closing the last open result set closes the statement; an error
		// from that close is only logged at FINER.
		if (closeOnCompletion && resultSets.isEmpty()) {
			try {
				close();
			} catch (SQLException e) {
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(getClass().getName(), "resultSetClosed(ResultSetImpl)", e);
				}
			}
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public Connection getConnection() throws SQLException {
		checkOpen();
		return conn;
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	public void setFetchDirection(int direction) throws SQLException {
		checkOpen();
		// Only the three ResultSet fetch directions are accepted.
		if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_FETCH_DIRECTION"));
		}
		fetchDirection = direction;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public void setFetchSize(int rows) throws SQLException {
		// A negative size, or one above a positive maxRows, is refused; maxRows 0 sets no upper
		// bound here.
		if (rows < 0 || (maxRows > 0 && rows > maxRows)) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_FETCH_SIZE", new Object[] { Integer.valueOf(rows) }));
		}
		fetchSize = rows;
	}

	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	public void setMaxRows(int max) throws SQLException {
		checkOpen();
		// Zero is allowed and puts no limit on the row count.
		if (max < 0) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_MAX_ROWS", new Object[] { Integer.valueOf(max) }));
		}
		maxRows = max;
	}

	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException {
		checkOpen();
		maxFieldSize = max;
	}

	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		checkOpen();
		queryTimeout = seconds;
	}

	/**
	 * Does nothing beyond the open check.
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		checkOpen();
	}

	public void cancel() throws SQLException {
		throw notSupported("Statement.cancel()");
	}

	public void setCursorName(String name) throws SQLException {
		throw notSupported("Statement.setCursorName(String)");
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	public int getResultSetConcurrency() throws SQLException {
		return resultSetConcurrency;
	}

	public int getResultSetType() throws SQLException {
		return resultSetType;
	}

	public int getResultSetHoldability() throws SQLException {
		return resultSetHoldability;
	}

	public void setPoolable(boolean poolable) throws SQLException {
		this.poolable = poolable;
	}

	public boolean isPoolable() throws SQLException {
		return poolable;
	}

	public void closeOnCompletion() throws SQLException {
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return closeOnCompletion;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to a type this object already is.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_A_WRAPPER_FOR", new Object[] { iface.getName() }));
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * Builds the FUNCTION_NOT_SUPPORTED error naming the method but does not throw it; callers
	 * throw.
	 */
	protected SQLException notSupported(String method) {
		Object[] inserts = { method };
		return new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}
}
