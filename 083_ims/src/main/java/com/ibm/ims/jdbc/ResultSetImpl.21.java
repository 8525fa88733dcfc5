package com.ibm.ims.jdbc;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PathImpl;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The result set generated from an executeQuery
 */
public class ResultSetImpl implements ResultSet {

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
	
	/**
	 * The PCB associated with the row.
	 */
	private PCBImpl pcb;
	
	/**
	 * True if the result set may be updated.
	 */

	protected boolean canUpdate = true;

	
	/**
	 * The current row set from the segment IO area.
	 */
	protected PathImpl currentRow;
	
	/**
	 * The updated row set from the segment IO area.
	 */
	private PathImpl updatedRow;
	

	
	/**
	 * True if the result set is open.
	 */
	private boolean isOpen = false;
	
	/**
	 * Holds the select fields specified in the select clause
	 */
	private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
	
	private Vector columnList;
	
	private int numberOfColumns;
	
	/**
	 * Flag indicating whether any aggregate or math columns exist in the select list.
	 */
	private boolean haveAggregateOrMath;
	
	/**
	 * Flag indicating that key feedback information was read for this result set.
	 * In this situation wasNull always reports false.
	 */
	private boolean kfbRead;
	
	/**
	 * True if an active cursor is open and its position is on a valid row
	 */
	private boolean active = false;
	
	/**
	 * Holds value of wasNull for columns with aggregates and math expressions.
	 */
	private boolean wasNullAggregateIndicator;
	
	
	/**
	 * Updates the designated column with a <code>short</code> value. The
	 * updater methods are used to update column values in the current row or
	 * the insert row. The updater methods do not update the underlying database;
	 * instead the <code>updateRow</code> or <code>insertRow</code> methods are
	 * called to update the database.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		
		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateShort(int, short)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		/**
		 * Check the columnIndex
		 */
		if (columnIndex < 1 || columnIndex > numberOfColumns) {

			Object[] inserts = new Object[2];
			inserts[0] = Integer.toString(columnIndex);
			inserts[1] = Integer.toString(numberOfColumns);
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));

		}
		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateShort(int)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		try {
			SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);

			if (column.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = Integer.valueOf(columnIndex);
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));

			}

			if (updatedRow == null) {
				updatedRow = (PathImpl) currentRow.clone();
			}

			updatedRow.setShort(column.segmentName, column.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateShort(int, short)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateShort(int, short)");
		}
	}
	
	
	/**
	 * Updates the designated column with a <code>short</code> value. The
	 * updater methods are used to update column values in the current row or
	 * the insert row. The updater methods do not update the underlying database;
	 * instead the <code>updateRow</code> or <code>insertRow</code> methods are
	 * called to update the database.
	 * 
	 * @param columnName
	 *            the name of the column
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateShort(String columnName, short x) throws SQLException {
		
		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateShort(String, short)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateShort(String)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		if (updatedRow == null) {
			updatedRow = (PathImpl) currentRow.clone();
		}

		try {
			columnName = columnName.toUpperCase();
			SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) selectFieldList.get(columnName);

			if (cw == null) {
				/**
				 * Column name not valid.
				 */
				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
			} else if (cw.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));

			}
			updatedRow.setShort(cw.segmentName, cw.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateShort(String, short)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateShort(String, short)");
		}
	}
	
	
	/**
	 * Updates the designated column with a <code>String</code> value. The
	 * updater methods are used to update column values in the current row or
	 * the insert row. The updater methods do not update the underlying database;
	 * instead the <code>updateRow</code> or <code>insertRow</code> methods are
	 * called to update the database.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		
		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateString(int, String)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		/**
		 * Check the columnIndex
		 */
		if (columnIndex < 1 || columnIndex > numberOfColumns) {

			Object[] inserts = new Object[2];
			inserts[0] = Integer.toString(columnIndex);
			inserts[1] = Integer.toString(numberOfColumns);
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));

		}
		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateString(int)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		try {
			SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);

			if (column.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = Integer.valueOf(columnIndex);
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));

			}

			if (updatedRow == null) {
				updatedRow = (PathImpl) currentRow.clone();
			}

			updatedRow.setString(column.segmentName, column.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateString(int, short)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateString(int, String)");
		}
	}
	
	
	/**
	 * Updates the designated column with a <code>String</code> value. The
	 * updater methods are used to update column values in the current row or
	 * the insert row. The updater methods do not update the underlying database;
	 * instead the <code>updateRow</code> or <code>insertRow</code> methods are
	 * called to update the database.
	 * 
	 * @param columnName
	 *            the name of the column
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateString(String columnName, String x) throws SQLException {
		
		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateString(String, String)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateString(String)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		if (updatedRow == null) {

			if (currentRow.getKeyFeedBackPath() == null) {
				PathImpl keyFeedbackPath = (PathImpl) buildKeyFeedbackPath();

				keyFeedbackPath.setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
				currentRow.setKeyFeedBackArea(keyFeedbackPath);
			}

			updatedRow = (PathImpl) currentRow.clone();

		}

		try {
			columnName = columnName.toUpperCase();
			SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) selectFieldList.get(columnName);

			if (cw == null) {
				/**
				 * Column name not valid.
				 */
				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
			} else if (cw.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));

			}
			updatedRow.setString(cw.segmentName, cw.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateString(String, short)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateString(String, String)");
		}
	}
	
	
	/**
	 * Updates the designated column with a <code>java.sql.Time</code> value. The
	 * updater methods are used to update column values in the current row or
	 * the insert row. The updater methods do not update the underlying database;
	 * instead the <code>updateRow</code> or <code>insertRow</code> methods are
	 * called to update the database.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {

		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateTime(int, Time)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		/**
		 * Check the columnIndex
		 */
		if (columnIndex < 1 || columnIndex > numberOfColumns) {

			Object[] inserts = new Object[2];
			inserts[0] = Integer.toString(columnIndex);
			inserts[1] = Integer.toString(numberOfColumns);
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));

		}
		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTime(int)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		try {
			SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);

			if (column.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = Integer.valueOf(columnIndex);
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));

			}

			if (updatedRow == null) {
				updatedRow = (PathImpl) currentRow.clone();
			}

			updatedRow.setTime(column.segmentName, column.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTime(int, java.sql.Time)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateTime(int, Time)");
		}
	}
	
	
	/**
	 * Updates the designated column with a <code>java.sql.Time</code> value. The
	 * updater methods are used to update column values in the current row or
	 * the insert row. The updater methods do not update the underlying database;
	 * instead the <code>updateRow</code> or <code>insertRow</code> methods are
	 * called to update the database.
	 * 
	 * @param columnName
	 *            the name of the column
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateTime(String columnName, Time x) throws SQLException {
		
		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateTime(String, Time)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTime(String)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		if (updatedRow == null) {
			updatedRow = (PathImpl) currentRow.clone();
		}

		try {
			columnName = columnName.toUpperCase();
			SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) selectFieldList.get(columnName);

			if (cw == null) {
				/**
				 * Column name not valid.
				 */
				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
			} else if (cw.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));

			}
			updatedRow.setTime(cw.segmentName, cw.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTime(String, java.sql.Time)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateTime(String, Time)");
		}
	}
	
	
	/**
	 * Updates the designated column with a <code>java.sql.Timestamp</code>
	 * value. The updater methods are used to update column values in the
	 * current row or the insert row. The updater methods do not update the
	 * underlying database; instead the <code>updateRow</code> or
	 * <code>insertRow</code> methods are called to update the database.
	 * 
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {

		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateTimestamp(int, Timestamp)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		/**
		 * Check the columnIndex
		 */
		if (columnIndex < 1 || columnIndex > numberOfColumns) {

			Object[] inserts = new Object[2];
			inserts[0] = Integer.toString(columnIndex);
			inserts[1] = Integer.toString(numberOfColumns);
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));

		}
		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTimestamp(int)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		try {
			SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);

			if (column.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = Integer.valueOf(columnIndex);
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));

			}

			if (updatedRow == null) {
				updatedRow = (PathImpl) currentRow.clone();
			}

			updatedRow.setTimestamp(column.segmentName, column.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTimestamp(int, java.sql.Timestamp)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateTimestamp(int, Timestamp)");
		}
	}
	
	
	/**
	 * Updates the designated column with a <code>java.sql.Timestamp</code>
	 * value. The updater methods are used to update column values in the
	 * current row or the insert row. The updater methods do not update the
	 * underlying database; instead the <code>updateRow</code> or
	 * <code>insertRow</code> methods are called to update the database.
	 * 
	 * @param columnName
	 *            the name of the column
	 * @param x
	 *            the new column value
	 * 
	 */
	@Override
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		
		if(logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(getClass().getName(), "updateTimestamp(String, Timestamp)", parms);
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (isOpen == false) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTimestamp(String)", e);
			}
			throw e;
		}
		if (canUpdate == false) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		}

		if (updatedRow == null) {
			updatedRow = (PathImpl) currentRow.clone();
		}

		try {
			columnName = columnName.toUpperCase();
			SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) selectFieldList.get(columnName);

			if (cw == null) {
				/**
				 * Column name not valid.
				 */
				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
			} else if (cw.isKeyFeedbackField == true) {

				Object[] inserts = new Object[1];
				inserts[0] = columnName;
				throw new SQLException(
						JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));

			}
			updatedRow.setTimestamp(cw.segmentName, cw.fieldName, x);
		} catch (DLIException e) {
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "updateTimestamp(String, java.sql.Timestamp)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "updateTimestamp(String, Timestamp)");
		}
	}
	
	
	/**
	 * Reports whether the last column read had a value of SQL <code>NULL</code>.
	 * Note that you must first call one of the <code>getXXX</code> methods
	 * on a column to try to read its value and then call the method
	 * <code>wasNull</code> to see if the value read was SQL <code>NULL</code>.
	 * 
	 * @return <code>true</code> if the last column value read was SQL
	 *         <code>NULL</code> and <code>false</code> otherwise
	 */
	@Override
	public boolean wasNull() throws SQLException {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "wasNull()");
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
			logger.exiting(getClass().getName(), "wasNull()");
		}
		
		boolean result = false;
		
		if (haveAggregateOrMath) {
			
			result = wasNullAggregateIndicator;

		}
		else {
			
			if (kfbRead) {
				result = false;
			}
			else {
				
				result = currentRow.wasNull();
			}

		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "wasNull()", Boolean.valueOf(result));
		}
		return result;
	}
	
	
	/**
	 * Returns the PCB name for the segment.
	 * 
	 * @return A <code>String</code> containing the PCB Name.
	 */
	public String getPCBName() {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getPCBName()");
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		String value = pcb.getName();
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "getPCBName()", value);
		}
		return value;
	}
	
	
	/**
	 * Returns the IMS PCB name for the segment.
	 * 
	 * @return A <code>String</code> containing the IMS PCB Name.
	 */
	public String getIMSPCBName() {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getIMSPCBName()");
			
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		String value = pcb.getIMSName();
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "getIMSPCBName()", value);
		}
		return value;
	}
	
	
	/**
	 * Reports whether the cursor is positioned on a valid row or is just
	 * starting or has moved past the last row.
	 * 
	 * @return	<code>true</code> if the cursor is positioned on a valid row.  <code>false</code> if the
	 * cursor is positioned before first or after last.
	 */
	public boolean isActive() {
		
		return active;
	}
	
	
	@Override
	public int getHoldability() throws SQLException {
		
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.getHoldability()";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));

	}
	
	
	/**
	 * Not supported; always throws a <code>SQLException</code>.
	 * 
	 * @param columnIndex
	 *            - the first column is 1, the second is 2, ...
	 * 
	 */
	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.getNCharacterStream(int columnIndex)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));

	}
	
	
	/**
	 * Not supported; always throws a <code>SQLException</code>.
	 * 
	 * @param columnLabel
	 *            - the label for the column specified with the SQL AS clause.
	 *            If the SQL AS clause was not specified, then the label is the
	 *            name of the column
	 * 
	 */

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		
		Object[] inserts = new Object[1];
		inserts[0] = "ResultSet.getNCharacterStream(String columnLabel)";
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));

	}
	
	
	/**
	 * Not supported; always throws a <code>SQLException</code>.
	 *  @param columnIndex indicates the index of the column in the row.
	 *                     Index starts at 1.
	 */
	@Override
	public NClob getNClob(int columnIndex)
		throws SQLException {

			Object[] inserts = new Object[1];
			inserts[0] = "ResultSet.getNClob(int columnIndex)";
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));	
	}

}
