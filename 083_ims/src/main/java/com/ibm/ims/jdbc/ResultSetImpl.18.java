package com.ibm.ims.jdbc;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.PathSet;
import com.ibm.ims.dli.PathSetImpl;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC ResultSet over DL/I paths, in which each row is a PathImpl. Scrollable access is served
 * from a local cache of rows, and column updates are staged on a copy of the current row.
 */
public class ResultSetImpl implements ResultSet {


	private static final Logger logger = 
		Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

	private int resultSetType;
	private int resultSetConcurrency;
	private int fetchDirection = ResultSet.TYPE_FORWARD_ONLY;
	/**
	 * A value of 0 means there is no row limit. setFetchSize reads it as the upper bound for the
	 * fetch size.
	 */
	private int maxRows = 0;
	private int fetchSize = 0;
	/**
	 * This flag starts out true. setFetchSize clears it for any size other than 1, and every
	 * update method checks it.
	 */
	protected boolean canUpdate = true;
	/**
	 * These two flags are never both true. When both are false, the cursor is on a row.
	 */
	private boolean beforeFirst = true;
	private boolean afterLast = false;
	private PathSet pathSet = null;
	/**
	 * the row that is currently being processed
	 */
	protected PathImpl currentRow;
	/**
	 * This is a staged copy of currentRow that holds pending column updates. It stays null until
	 * the first update call.
	 */
	private PathImpl updatedRow;
	private boolean isOpen = false;

	// for positioning by column name
	private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
	/**
	 * The entries are ColumnWrapper objects in column order, and they are read by 1-based column
	 * index.
	 */
	private Vector columnList;
	/**
	 * This is the upper bound for valid column indexes, which run from 1 to numberOfColumns.
	 */
	private int numberOfColumns;

	// cached local copy of rows if more than 1 row is returned by a
	// query.  This is used for scrollable result sets
	private ArrayList<PathImpl> cachedRows = null;
	// total number of cached rows
	private int totalCachedRows = 0;
	// current row number (for scrollable result sets)
	private int currentRowIndex = 0;

	@Override
	public void refreshRow() throws SQLException {
		// refreshRow, rowDeleted, rowInserted, rowUpdated, and the stream and Blob updaters always
		// throw FUNCTION_NOT_SUPPORTED.
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.refreshRow()";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	/*
	 * Moves the cursor a relative number of rows, either positive or negative.
	 */
	@Override
	public boolean relative(int rows) throws SQLException {

		// Tracing work is only done at FINER level, so nothing is logged at the default levels.
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "relative(int)", 
					rows);
			logger.finer("Thread ID: " + Thread.currentThread().getId());			
		}

		if (!isOpen) {
			SQLException e =
					new SQLException(JDBCErrorMessages.getIMSBundle()
							.getString("RESULT_SET_CLOSED"));

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), 
						"relative(int)", 
						e);
			}
			throw e;
		}

		// Scrolling needs the cached rows, which only non-forward-only sets use.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			Object[] inserts = new Object[1];
			inserts[0] = "ResultSet.relative(int)";
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
					"NOT_SUPPORTED_FOR_TYPE_FO", inserts));
		}

		// Relative moves are only allowed from a real row. Once the cursor has run off either end,
		// it has to be brought back by some other positioning call.
		if (beforeFirst || afterLast) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
					"CURSOR_NOT_VALID"));
		}

		boolean result = false;

		if (rows != 0) {
			// currentRowIndex is 1-based: 0 stands for before the first row and totalCachedRows +
			// 1 for after the last. With 5 cached rows at index 4, relative(3) gives 7, which
			// clamps to 6 (after last) and returns false. At index 2, relative(-5) gives -3, which
			// clamps to 0 (before first).
			currentRowIndex = currentRowIndex + rows;

			// moving before the beginning of the result set
			if (currentRowIndex < 1) {
				beforeFirst = true;
				afterLast = false;
				currentRowIndex = 0;
				result = false;
			}
			// moving past the end of the result set
			else if (currentRowIndex > totalCachedRows) {
				afterLast = true;
				beforeFirst = false;
				currentRowIndex = totalCachedRows + 1;
				result = false;
			}
			else {
				// got a cached row from the list
				beforeFirst = false;
				afterLast = false;
				// cachedRows is 0-based while the index is 1-based, hence the minus one.
				currentRow = cachedRows.get(currentRowIndex - 1);
				result = true;
			}
		}
		else {
			// A zero move leaves the cursor and currentRow as they are and reports true, because
			// the cursor is already known to be on a valid row.
			result = true;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "relative(int)", result);
		}
		return result;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.rowDeleted()";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	public boolean rowInserted() throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.rowInserted()";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.rowUpdated()";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	/** 
	 * Set the direction in which rows are to be fetched. Direction can be set to forward (referring to processing
	 * the rows starting at the beginning and working toward the end) or reverse (referring to processing the rows
	 * starting at the end and working toward the beginning).
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "setFetchDirection(int)", direction);
			logger.finer("Thread ID: " + Thread.currentThread().getId());			
		}
		// Reverse fetching is refused only for forward-only sets. Any other direction value is
		// stored without checking.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
				&& direction == ResultSet.FETCH_REVERSE) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
					"CANNOT_FETCH_REVERSE_WITH_FORWARD_ONLY"));
		}
		else if (direction == ResultSet.FETCH_UNKNOWN) {
			fetchDirection = FETCH_FORWARD;
		}
		else {
			fetchDirection = direction;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "setFetchDirection(int)");
		}
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "setFetchSize(int)", 
					rows);
			logger.finer("Thread ID: " + Thread.currentThread().getId());			
		}		
		// A maxRows of 0 means there is no limit, so any non-negative size is accepted. With
		// maxRows = 100, a size of 150 fails with FETCH_SIZE_GREATER_THAN_MAX.
		if (rows >= 0 && (maxRows == 0 || rows <= maxRows)) {
			// the fetch size cannot be changed after the calling the
			// next method, so verify that this is the first call
			if (isBeforeFirst()) {
				this.fetchSize = rows;
				// With no path set attached yet, the size is only recorded in this object.
				if (pathSet != null) {
					((PathSetImpl) pathSet).setFetchSize(fetchSize);
				}
				// when fetch size is not 1, we must set any frames
				// accessed through this result set as read only.
				if (fetchSize != 1) {
					// Any size other than 1 turns off updates, and a size of 0 also counts as "not
					// 1" here.
					canUpdate = false;
				}
				// set updateable if the fetch size is 1 and the result set is
				// forward only with updates allowed.
				else if (fetchSize == 1
						&& resultSetConcurrency == ResultSet.CONCUR_UPDATABLE
						&& resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
					// A size of 1 only re-enables updates for a forward-only, CONCUR_UPDATABLE
					// result set. In every other case canUpdate keeps whatever value it had.
					canUpdate = true;
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(this.getClass().getName(), "setFetchSize(int)");
			}
		}
		else {
			Object[] inserts = null;
			String messageText = null;
			if (rows < 0) {
				inserts = new Object[1];
				inserts[0] = Integer.toString(rows);
				messageText = JDBCErrorMessages.getIMSBundle().getString(
						"FETCH_SIZE_LESS_THAN_ZERO", inserts);
			}
			else {
				// must be rows > maxRows
				inserts = new Object[2];
				inserts[0] = Integer.toString(rows);
				inserts[1] = Integer.toString(maxRows);
				messageText = JDBCErrorMessages.getIMSBundle().getString(
						"FETCH_SIZE_GREATER_THAN_MAX", inserts);
			}
			throw new SQLException(messageText);
		}
	}

	//
	//	  Update the designated column with a java.sql.Array value. The updater
	//	  methods are used to update column values in the current row or the
	//	  insert row. The updater methods do not update the underlying database;
	//	  instead the updateRow or insertRow methods are called to update the
	//	  database.
	//
	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateArray(int, Array)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		// The checks run in a fixed order: column index range first, then open state, then
		// updatability. An out-of-range index is therefore reported even on a closed result set.
		if (columnIndex >= 1 && columnIndex <= numberOfColumns) {
			if (isOpen) {
				if (canUpdate) {
					try {
						SQLForDLIParser.ColumnWrapper column = 
								(SQLForDLIParser.ColumnWrapper) columnList
								.elementAt(columnIndex - 1);
						// fail if this is a key feedback field
						if (column.isKeyFeedbackField) {
							Object[] inserts = new Object[1];
							inserts[0] = columnIndex;
							throw new SQLException(JDBCErrorMessages
									.getIMSBundle()
									.getString(
											"CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED",
											inserts));
						}
						// Updates are staged on a clone of currentRow so the current row is not
						// changed by them. The clone is made on the first update only, and later
						// updates collect on the same staged copy.
						if (updatedRow == null) {
							updatedRow = (PathImpl) currentRow.clone();
						}
						updatedRow.setArray(column.segmentName,
								column.fieldName,
								((ArrayImpl) x).getDBArray());
					}
					catch (DLIException e) {
						if (logger.isLoggable(Level.FINER)) {
							logger.throwing(this.getClass().getName(), "updateArray(int, Array)", e);
						}
						// DLI failures surface as SQLException, and the original exception is kept
						// as the cause.
						SQLException sqlException = new SQLException(e
								.toString());
						sqlException.initCause(e);
						throw sqlException;
					}
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(this.getClass().getName(), "updateArray(int, Array)");
					}
				}
				else {
					throw new SQLException(JDBCErrorMessages.getIMSBundle()
							.getString("RESULT_SET_NOT_UPDATEABLE"));
				}
			}
			else {
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle()
						.getString("RESULT_SET_CLOSED"));
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "updateArray(int, Array)", e);
				}
				throw e;
			}
		}
		else {
			Object[] inserts = new Object[2];
			inserts[0] = Integer.toString(columnIndex);
			inserts[1] = Integer.toString(numberOfColumns);
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
					"INVALID_COLUMN_INDEX", inserts));
		}
	}

	//
	//	  Update the designated column with a java.sql.Array value. The updater
	//	  methods are used to update column values in the current row or the
	//	  insert row. The updater methods do not update the underlying database;
	//	  instead the updateRow or insertRow methods are called to update the
	//	  database.
	//
	@Override
	public void updateArray(String columnName, Array x) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateArray(String, Array)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if (isOpen) {
			if (canUpdate) {
				if (updatedRow == null) {
					// In the name-based update methods, the clone is made before the column is
					// looked up. An unknown or key feedback column therefore still leaves a staged
					// copy in updatedRow.
					updatedRow = (PathImpl) currentRow.clone();
				}
				try {
					// The name is upper-cased before the lookup, so it is matched against the
					// upper-case form of the key. A null name throws NullPointerException here.
					columnName = columnName.toUpperCase();
					SQLForDLIParser.ColumnWrapper cw = selectFieldList
							.get(columnName);
					// Name-based updates have no index range check. An unknown name fails with
					// COLUMN_NAME_NOT_FOUND instead.
					if (cw == null) {
						Object[] inserts = new Object[1];
						inserts[0] = columnName;
						throw new SQLException(JDBCErrorMessages.getIMSBundle()
								.getString("COLUMN_NAME_NOT_FOUND", inserts));
					}
					else {
						// fail if this is a key feedback field
						if (cw.isKeyFeedbackField) {
							Object[] inserts = new Object[1];
							inserts[0] = columnName;
							throw new SQLException(JDBCErrorMessages
									.getIMSBundle().getString(
											"CANNOT_UPDATE_KEY_FEEDBACK_FIELD",
											inserts));
						}
						// save the updated field value into the PathImpl
						updatedRow.setArray(cw.segmentName, cw.fieldName,
								((ArrayImpl) x).getDBArray());
					}
				}
				catch (DLIException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.throwing(this.getClass().getName(), "updateArray(String, Array)", e);
					}
					SQLException sqlException = new SQLException(e
							.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(this.getClass().getName(), "updateArray(String, Array)");
				}
			}
			else {
				throw new SQLException(JDBCErrorMessages.getIMSBundle()
						.getString("RESULT_SET_NOT_UPDATEABLE"));
			}
		}
		else {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle()
					.getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "updateArray(String, Array)", e);
			}
			throw e;
		}
	}

	//
	//	  Update the designated column with a Stream value. The updater methods
	//	  are used to update column values in the current row or the insert row.
	//	  The updater methods do not update the underlying database; instead the
	//	  updateRow or insertRow methods are called to update the database.
	//
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.updateAsciiStream(int, InputStream, int)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	//
	//	  Update the designated column with a Stream value. The updater methods
	//	  are used to update column values in the current row or the insert row.
	//	  The updater methods do not update the underlying database; instead the
	//	  updateRow or insertRow methods are called to update the database.
	//
	@Override
	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.updateAsciiStream(String, InputStream, int)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	//
	//	  Update the designated column with a java.sql.BigDecimal value. The
	//	  updater methods are used to update column values in the current row or
	//	  the insert row. The updater methods do not update the underlying
	//	  database; instead the updateRow or insertRow methods are called to
	//	  update the database.
	//
	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateBigDecimal(int, BigDecimal)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if (columnIndex >= 1 && columnIndex <= numberOfColumns) {
			if (isOpen) {
				if (canUpdate) {
					try {
						SQLForDLIParser.ColumnWrapper column = 
								(SQLForDLIParser.ColumnWrapper) columnList
								.elementAt(columnIndex - 1);
						// fail if this is a key feedback field
						if (column.isKeyFeedbackField) {
							Object[] inserts = new Object[1];
							inserts[0] = columnIndex;
							throw new SQLException(JDBCErrorMessages
									.getIMSBundle()
									.getString(
											"CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED",
											inserts));
						}
						if (updatedRow == null) {
							updatedRow = (PathImpl) currentRow.clone();
						}
						// These BigDecimal and boolean updaters follow the same rules as
						// updateArray: index and state checks, key feedback rejection, and staging
						// on a lazily made clone.
						updatedRow.setBigDecimal(column.segmentName,
								column.fieldName, x);
					}
					catch (DLIException e) {
						if (logger.isLoggable(Level.FINER)) {
							logger.throwing(this.getClass().getName(), "updateBigDecimal(int, BigDecimal)", e);
						}
						SQLException sqlException = new SQLException(e
								.toString());
						sqlException.initCause(e);
						throw sqlException;
					}
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(this.getClass().getName(), "updateBigDecimal(int, BigDecimal)");
					}
				}
				else {
					throw new SQLException(JDBCErrorMessages.getIMSBundle()
							.getString("RESULT_SET_NOT_UPDATEABLE"));
				}
			}
			else {
				SQLException e =new SQLException(JDBCErrorMessages.getIMSBundle()
						.getString("RESULT_SET_CLOSED"));
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "updateBigDecimal(int)", e);
				}
				throw e;
			}
		}
		else {
			Object[] inserts = new Object[2];
			inserts[0] = Integer.toString(columnIndex);
			inserts[1] = Integer.toString(this.numberOfColumns);
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
					"INVALID_COLUMN_INDEX", inserts));
		}
	}

	//
	//	  Update the designated column with a java.sql.BigDecimal value. The
	//	  updater methods are used to update column values in the current row or
	//	  the insert row. The updater methods do not update the underlying
	//	  database; instead the updateRow or insertRow methods are called to
	//	  update the database.
	//
	@Override
	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateBigDecimal(String, BigDecimal)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if (isOpen) {
			if (canUpdate) {
				if (updatedRow == null) {
					// The same rule applies here as in updateArray(String): the clone exists
					// before the column name is resolved.
					updatedRow = (PathImpl) currentRow.clone();
				}
				try {
					columnName = columnName.toUpperCase();
					SQLForDLIParser.ColumnWrapper cw = selectFieldList
							.get(columnName);
					if (cw == null) {
						Object[] inserts = new Object[1];
						inserts[0] = columnName;
						throw new SQLException(JDBCErrorMessages.getIMSBundle()
								.getString("COLUMN_NAME_NOT_FOUND", inserts));
					}
					else {
						// fail if this is a key feedback field
						if (cw.isKeyFeedbackField) {
							Object[] inserts = new Object[1];
							inserts[0] = columnName;
							throw new SQLException(JDBCErrorMessages
									.getIMSBundle().getString(
											"CANNOT_UPDATE_KEY_FEEDBACK_FIELD",
											inserts));
						}
						// save the updated field value into the PathImpl
						updatedRow.setBigDecimal(cw.segmentName, cw.fieldName, x);
					}
				}
				catch (DLIException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.throwing(this.getClass().getName(), "updateBigDecimal(String, BigDecimal)", e);
					}
					SQLException sqlException = new SQLException(e
							.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(this.getClass().getName(), "updateBigDecimal(String, BigDecimal)");
				}
			}
			else {
				throw new SQLException(JDBCErrorMessages.getIMSBundle()
						.getString("RESULT_SET_NOT_UPDATEABLE"));
			}
		}
		else {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle()
					.getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "updateBigDecimal(String)", e);
			}
			throw e;
		}
	}

	//
	//	  Update the designated column with a Stream value. The updater methods
	//	  are used to update column values in the current row or the insert row.
	//	  The updater methods do not update the underlying database; instead the
	//	  updateRow or insertRow methods are called to update the database.
	//
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.updateBinaryStream(int, InputStream, int)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	//
	//	  Update the designated column with a Stream value. The updater methods
	//	  are used to update column values in the current row or the insert row.
	//	  The updater methods do not update the underlying database; instead the
	//	  updateRow or insertRow methods are called to update the database.
	//
	@Override
	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.updateBinaryStream(String, InputStream, int)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	//
	//	  Update the designated column with a java.sql.Blob value. The updater
	//	  methods are used to update column values in the current row or the
	//	  insert row. The updater methods do not update the underlying database;
	//	  instead the updateRow or insertRow methods are called to update the
	//	  database.
	//
	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.updateBlob(int, Blob)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	//
	//	  Update the designated column with a java.sql.Blob value. The updater
	//	  methods are used to update column values in the current row or the
	//	  insert row. The updater methods do not update the underlying database;
	//	  instead the updateRow or insertRow methods are called to update the
	//	  database.
	//
	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.updateBlob(String, Blob)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
				"FUNCTION_NOT_SUPPORTED", inserts));
	}

	//
	//	  Update the designated column with a boolean value. The updater methods
	//	  are used to update column values in the current row or the insert row.
	//	  The updater methods do not update the underlying database; instead the
	//	  updateRow or insertRow methods are called to update the database.
	//
	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateBoolean(int, boolean)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if (columnIndex >= 1 && columnIndex <= numberOfColumns) {
			if (isOpen) {
				if (canUpdate) {
					try {
						SQLForDLIParser.ColumnWrapper column = 
								(SQLForDLIParser.ColumnWrapper) columnList
								.elementAt(columnIndex - 1);
						// fail if this is a key feedback field
						if (column.isKeyFeedbackField) {
							Object[] inserts = new Object[1];
							inserts[0] = columnIndex;
							throw new SQLException(JDBCErrorMessages
									.getIMSBundle()
									.getString(
											"CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED",
											inserts));
						}
						if (updatedRow == null) {
							// The clone is made only after the key feedback check has passed.
							updatedRow = (PathImpl) currentRow.clone();
						}
						updatedRow.setBoolean(column.segmentName,
								column.fieldName, x);
					}
					catch (DLIException e) {
						if (logger.isLoggable(Level.FINER)) {
							logger.throwing(this.getClass().getName(), "updateBoolean(int, boolean)", e);
						}
						SQLException sqlException = new SQLException(e
								.toString());
						sqlException.initCause(e);
						throw sqlException;
					}
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(this.getClass().getName(), "updateBoolean(int, boolean)");
					}
				}
				else {
					throw new SQLException(JDBCErrorMessages.getIMSBundle()
							.getString("RESULT_SET_NOT_UPDATEABLE"));
				}
			}
			else {
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle()
						.getString("RESULT_SET_CLOSED"));
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "updateBoolean(int)", e);
				}
				throw e;
			}
		}
		else {
			Object[] inserts = new Object[2];
			inserts[0] = Integer.toString(columnIndex);
			inserts[1] = Integer.toString(this.numberOfColumns);
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString(
					"INVALID_COLUMN_INDEX", inserts));
		}
	}

	//
	//	  Update the designated column with a boolean value. The updater methods
	//	  are used to update column values in the current row or the insert row.
	//	  The updater methods do not update the underlying database; instead the
	//	  updateRow or insertRow methods are called to update the database.
	//
	@Override
	public void updateBoolean(String columnName, boolean x)
			throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateBoolean(String, boolean)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if (isOpen) {
			if (canUpdate) {
				if (updatedRow == null) {
					// The same rule applies here as in updateArray(String): the clone exists
					// before the column name is resolved.
					updatedRow = (PathImpl) currentRow.clone();
				}
				try {
					columnName = columnName.toUpperCase();
					SQLForDLIParser.ColumnWrapper cw = selectFieldList
							.get(columnName);
					if (cw == null) {
						Object[] inserts = new Object[1];
						inserts[0] = columnName;
						throw new SQLException(JDBCErrorMessages
								.getIMSBundle().getString(
										"COLUMN_NAME_NOT_FOUND", inserts));
					}
					else {
						// fail if this is a key feedback field
						if (cw.isKeyFeedbackField) {
							Object[] inserts = new Object[1];
							inserts[0] = columnName;
							throw new SQLException(JDBCErrorMessages
									.getIMSBundle().getString(
											"CANNOT_UPDATE_KEY_FEEDBACK_FIELD",
											inserts));
						}
						// save the updated field value into the PathImpl
						updatedRow.setBoolean(cw.segmentName, cw.fieldName, x);
					}
				}
				catch (DLIException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.throwing(this.getClass().getName(), "updateBoolean(String, boolean)", e);
					}
					SQLException sqlException = new SQLException(e
							.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(this.getClass().getName(), "updateBoolean(String, boolean)");
				}
			}
			else {
				throw new SQLException(JDBCErrorMessages.getIMSBundle()
						.getString("RESULT_SET_NOT_UPDATEABLE"));
			}
		}
		else {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle()
					.getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "updateBoolean(String)", e);
			}
			throw e;
		}
	}
}
