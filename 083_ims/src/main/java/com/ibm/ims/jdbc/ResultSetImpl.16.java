package com.ibm.ims.jdbc;
import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DLIWarning;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC result set over DL/I paths. Every column getter requires an open result set positioned on a
 * row, that is, neither beforeFirst nor afterLast. Values come from the row path, the PCB key
 * feedback area, an aggregate result segment or an evaluated expression.
 */
public class ResultSetImpl implements ResultSet {
	/** Logger for this package */
	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

	private int resultSetType;
	private SQLForDLIParser parser;

	protected PathImpl currentRow;

	private boolean isOpen = false;

	private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
	private Vector columnList;
	private int numberOfColumns;
	private int totalCachedRows = 0;

	private boolean haveAggregateOrMath;

	/**
	 * Built key feedback paths keyed by segment name; null until the first key feedback read.
	 */
	private Hashtable<String, Path> keyFeedbackPaths;
	private Hashtable<String, String> keyFeedbackColumnNames;
	private boolean kfbRead;

	private boolean wasNullAggregateIndicator;

	/**
	 * The cursor starts before the first row, so getters throw CURSOR_NOT_VALID until it is moved
	 * onto a row.
	 */
	private boolean beforeFirst = true;
	private boolean afterLast = false;

	@Override
	/**
	 * getTimestamp(int) - method to get the specified column value based on
	 * column number as a SQL TIMESTAMP.
	 *
	 * @param columnIndex - the column number of the value desired
	 *
	 * @return Timestamp - the value for this column number in the current row,
	 *         may return null if the value is null
	 *
	 */

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getTimestamp(int)", Integer.valueOf(columnIndex));
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		Timestamp value = null;

		// Checked before the open state, so a bad index on a closed result set reports the index
		// error. Valid indexes run from 1 to numberOfColumns; columnList is zero-based, hence
		// columnIndex - 1 below.
		if ((columnIndex < 1) || (columnIndex > numberOfColumns)) {
			Object[] inserts = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}
		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(int)", e);
			}
			throw e;
		}

		if ((afterLast) || (beforeFirst)) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
		}

		try {

			// Determine if we are dealing with columns from the key feedback
			// area.
			SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);
			// Key feedback columns are read from the key feedback area only when the query has no
			// aggregates or math; otherwise they are handled by the later branches like other
			// columns.
			if (column.isKeyFeedbackField && !haveAggregateOrMath) {
				Path keyFeedbackPath = null;
				// Here key feedback paths are cached under the leaf segment name, while the String
				// variants use the name mapped in keyFeedbackColumnNames; all variants share
				// keyFeedbackPaths.
				String segmentName = parser.getLeafSegment().getName();
				// The cache is created on the first key feedback read, and a path is built at most
				// once per segment name.
				if (keyFeedbackPaths != null) {
					keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
					if (keyFeedbackPath == null) {
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}
				} else {
					keyFeedbackPath = buildKeyFeedbackPath();
					keyFeedbackPaths = new Hashtable<String, Path>();
					keyFeedbackPaths.put(segmentName, keyFeedbackPath);
				}

				((PathImpl) keyFeedbackPath).setIOArea(((PathImpl) currentRow).getAIB().getDBPCB().getKeyFeedback());
				// The cached path has just been pointed at the key feedback area of the current
				// row's DB PCB; because the path is reused, that rebinding must happen on every
				// read.
				value = ((PathImpl) keyFeedbackPath).getTimestamp(column.fieldName, false);
				// kfbRead records whether the last value came from key feedback; the math branches
				// below leave it unchanged.
				kfbRead = true;
			} else if (haveAggregateOrMath
					&& (column.isMathExpression == false || column.isAggregate == true)
					&& column.isMathFunction == false) {

				// If the requested column is an aggregate then get the aggregate
				// function value

				if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias).booleanValue() == true) {
					// A null result from isFieldNull counts as not null. For a null aggregate the
					// value stays null and the indicator records it; the other branches leave the
					// indicator as it was.
					this.wasNullAggregateIndicator = true;
				} else {
					// Aggregate results are read from the RESULTSEGMENT segment by the column's
					// alias, not by its field name.
					value = ((PathImpl) currentRow).getTimestamp("RESULTSEGMENT", column.asAlias);
					this.wasNullAggregateIndicator = false;
				}
				kfbRead = false;
			} else {

				if (column.isMathExpression && column.isMathFunction == false) {
					if (column.isScalarConstant) {
						// The constant must be in Timestamp.valueOf format (yyyy-mm-dd
						// hh:mm:ss[.f...]); otherwise IllegalArgumentException is thrown, and
						// since it is not a DLIException it leaves this method unwrapped.
						value = Timestamp.valueOf(column.scalarValue.toString());
					} else {
						double mathExValue = this.evaluateMathExpression(column.mathEquation, column.variables);
						// The expression result is taken as milliseconds since the epoch; the cast
						// drops any fraction toward zero, so 1500.9 gives 1500 ms past the epoch.
						value = new Timestamp((long) mathExValue);
					}
				} else if (column.isMathFunction) {
					double mathExValue = this.evaluateMathFunction(column);
					value = new Timestamp((long) mathExValue);
				} else {
					value = ((PathImpl) currentRow).getTimestamp(column.segmentName, column.fieldName, false);
					kfbRead = false;
				}
			}
		} catch (DLIException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(int)", e);
			}
			// Only DLIException is converted here; the original is kept as the cause.
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getTimestamp(int)", value);
		}

		return value;
	}

	@Override
	/**
	 * getTimestamp(String) - method to get the specified column value based on
	 * column label as a SQL TIMESTAMP.
	 *
	 * @param columnName - the column label of the value desired
	 *
	 * @return Timestamp - the value for this column label in the current row,
	 *         may return null if the value is null
	 *
	 */

	public Timestamp getTimestamp(String columnName) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getTimestamp(String)", columnName);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		Timestamp value = null;

		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(String)", e);
			}
			throw e;
		}

		if ((afterLast) || (beforeFirst)) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
		}

		// Labels are matched in upper case, so lookup ignores case. An unknown label throws
		// COLUMN_NAME_NOT_FOUND below, which the DLIException handler does not catch.
		columnName = columnName.toUpperCase();

		try {

			SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) selectFieldList.get(columnName);

			if (cw != null) {
				if (cw.isKeyFeedbackField && !haveAggregateOrMath) {
					Path keyFeedbackPath = null;
					String segmentName = (String) keyFeedbackColumnNames.get(cw.fieldName);
					if (keyFeedbackPaths != null) {
						keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
						if (keyFeedbackPath == null) {
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
					} else {
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths = new Hashtable<String, Path>();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl) keyFeedbackPath).setIOArea(((PathImpl) currentRow).getAIB().getDBPCB().getKeyFeedback());
					value = ((PathImpl) keyFeedbackPath).getTimestamp(cw.fieldName, false);
					kfbRead = true;
				} else if (haveAggregateOrMath
						&& (cw.isMathExpression == false || cw.isAggregate == true)
						&& cw.isMathFunction == false) {

					if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias).booleanValue() == true) {
						this.wasNullAggregateIndicator = true;
					} else {
						value = ((PathImpl) currentRow).getTimestamp("RESULTSEGMENT", cw.asAlias, false);
						this.wasNullAggregateIndicator = false;
					}
					kfbRead = false;
				} else {

					if (cw.isMathExpression && cw.isMathFunction == false) {
						if (cw.isScalarConstant) {
							value = Timestamp.valueOf(cw.scalarValue.toString());
						} else {
							double mathExValue = this.evaluateMathExpression(cw.mathEquation, cw.variables);
							value = new Timestamp((long) mathExValue);
						}
					} else if (cw.isMathFunction) {
						double mathExValue = this.evaluateMathFunction(cw);
						value = new Timestamp((long) mathExValue);
					} else {
						value = ((PathImpl) currentRow).getTimestamp(cw.segmentName, cw.fieldName, false);
						kfbRead = false;
					}
				}
			} else {
				Object[] inserts = { columnName };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
			}
		} catch (DLIException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(String)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getTimestamp(String)", value);
		}

		return value;
	}

	@Override
	/**
	 * getTimestamp(int, Calendar) - method to get the specified column value
	 * based on column number as a SQL TIMESTAMP, shifted from the default time
	 * zone to the time zone of the given calendar
	 *
	 * @param columnIndex - the column number of the value desired
	 *
	 * @param cal - the calendar whose time zone is used
	 *
	 * @return Timestamp - the value for this column number in the current row,
	 *         may return null if the value is null
	 *
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getTimestamp(int, Calendar)", Integer.valueOf(columnIndex));
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		Timestamp value = null;

		if ((columnIndex < 1) || (columnIndex > numberOfColumns)) {
			Object[] inserts = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(int, Calendar)", e);
			}
			throw e;
		}

		if ((afterLast) || (beforeFirst)) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
		}

		try {

			SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);
			if (column.isKeyFeedbackField && !haveAggregateOrMath) {
				Path keyFeedbackPath = null;
				String segmentName = parser.getLeafSegment().getName();
				if (keyFeedbackPaths != null) {
					keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
					if (keyFeedbackPath == null) {
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}
				} else {
					keyFeedbackPath = buildKeyFeedbackPath();
					keyFeedbackPaths = new Hashtable<String, Path>();
					keyFeedbackPaths.put(segmentName, keyFeedbackPath);
				}

				((PathImpl) keyFeedbackPath).setIOArea(((PathImpl) currentRow).getAIB().getDBPCB().getKeyFeedback());
				value = ((PathImpl) keyFeedbackPath).getTimestamp(column.fieldName, false);
				kfbRead = true;
			} else if (haveAggregateOrMath
					&& (column.isMathExpression == false || column.isAggregate == true)
					&& column.isMathFunction == false) {

				if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias).booleanValue() == true) {
					this.wasNullAggregateIndicator = true;
				} else {
					value = ((PathImpl) currentRow).getTimestamp("RESULTSEGMENT", column.asAlias);
					this.wasNullAggregateIndicator = false;
				}
				kfbRead = false;
			} else {

				if (column.isMathExpression && column.isMathFunction == false) {
					if (column.isScalarConstant) {
						value = Timestamp.valueOf(column.scalarValue.toString());
					} else {
						double mathExValue = this.evaluateMathExpression(column.mathEquation, column.variables);
						value = new Timestamp((long) mathExValue);
					}
				} else if (column.isMathFunction) {
					double mathExValue = this.evaluateMathFunction(column);
					value = new Timestamp((long) mathExValue);
				} else {
					value = ((PathImpl) currentRow).getTimestamp(column.segmentName, column.fieldName, false);
					kfbRead = false;
				}
			}

			// A null column value is returned unshifted, and cal is only read when there is a
			// value to shift.
			if (value != null) {
				// Saved first because Timestamp.setTime replaces the nanos with the millisecond
				// part of the new time, so sub-millisecond digits would be lost without restoring
				// them afterwards.
				int nano = value.getNanos();
				TimeZone sysTimeZone = TimeZone.getDefault();
				TimeZone targetTimeZone = cal.getTimeZone();

				// Shift by the default zone's offset minus the calendar zone's offset, both taken
				// at this instant so daylight saving applies. With a default zone at UTC+1
				// (3,600,000 ms) and a calendar at UTC-5 (-18,000,000 ms), 21,600,000 ms, or six
				// hours, is added.
				long timeZoneOffset = sysTimeZone.getOffset(value.getTime()) - targetTimeZone.getOffset(value.getTime());
				value.setTime(value.getTime() + timeZoneOffset);
				value.setNanos(nano);
			}
		} catch (DLIException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(int, Calendar)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getTimestamp(int, Calendar)", value);
		}
		return value;
	}

	@Override
	/**
	 * getTimestamp(String, Calendar) - method to get the specified column value
	 * based on column label as a SQL TIMESTAMP, shifted from the default time
	 * zone to the time zone of the given calendar
	 *
	 * @param columnName - the column label of the value desired
	 *
	 * @param cal - the calendar whose time zone is used
	 *
	 * @return Timestamp - the value for this column label in the current row,
	 *         may return null if the value is null
	 *
	 */
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getTimestamp(String, Calendar)", columnName);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		Timestamp value = null;

		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(String, Calendar)", e);
			}
			throw e;
		}
		if ((afterLast) || (beforeFirst)) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
		}

		columnName = columnName.toUpperCase();

		try {

			SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) selectFieldList.get(columnName);

			if (cw != null) {
				if (cw.isKeyFeedbackField && !haveAggregateOrMath) {
					Path keyFeedbackPath = null;
					String segmentName = (String) keyFeedbackColumnNames.get(cw.fieldName);
					if (keyFeedbackPaths != null) {
						keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
						if (keyFeedbackPath == null) {
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
					} else {
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths = new Hashtable<String, Path>();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl) keyFeedbackPath).setIOArea(((PathImpl) currentRow).getAIB().getDBPCB().getKeyFeedback());
					value = ((PathImpl) keyFeedbackPath).getTimestamp(cw.fieldName, false);
					kfbRead = true;
				} else if (haveAggregateOrMath
						&& (cw.isMathExpression == false || cw.isAggregate == true)
						&& cw.isMathFunction == false) {

					if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias).booleanValue() == true) {
						this.wasNullAggregateIndicator = true;
					} else {
						value = ((PathImpl) currentRow).getTimestamp("RESULTSEGMENT", cw.asAlias, false);
						this.wasNullAggregateIndicator = false;
					}
					kfbRead = false;
				} else {

					if (cw.isMathExpression && cw.isMathFunction == false) {
						if (cw.isScalarConstant) {
							value = Timestamp.valueOf(cw.scalarValue.toString());
						} else {
							double mathExValue = this.evaluateMathExpression(cw.mathEquation, cw.variables);
							value = new Timestamp((long) mathExValue);
						}
					} else if (cw.isMathFunction) {
						double mathExValue = this.evaluateMathFunction(cw);
						value = new Timestamp((long) mathExValue);
					} else {
						value = ((PathImpl) currentRow).getTimestamp(cw.segmentName, cw.fieldName, false);
						kfbRead = false;
					}
				}

				if (value != null) {
					// Saved for the same reason as in getTimestamp(int, Calendar), because setTime
					// overwrites the nanos.
					int nano = value.getNanos();
					TimeZone sysTimeZone = TimeZone.getDefault();
					TimeZone targetTimeZone = cal.getTimeZone();

					// Same shift as in getTimestamp(int, Calendar): the default zone's offset
					// minus the calendar zone's offset at this instant, added to the time.
					long timeZoneOffset = sysTimeZone.getOffset(value.getTime()) - targetTimeZone.getOffset(value.getTime());
					value.setTime(value.getTime() + timeZoneOffset);
					value.setNanos(nano);
				}
			} else {
				Object[] inserts = { columnName };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
			}
		} catch (DLIException e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(String, Calendar)", e);
			}
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getTimestamp(String, Calendar)", value);
		}
		return value;
	}

	@Override
	/*
	 * (non-Javadoc)
	 *
	 * @see java.sql.ResultSet#getType()
	 */
	public int getType() throws SQLException {
		return resultSetType;
	}

	@Override
	/*
	 * (non-Javadoc)
	 *
	 * @see java.sql.ResultSet#getURL(int)
	 */

	public URL getURL(int columnIndex) throws SQLException {
		// Always throws FUNCTION_NOT_SUPPORTED, as do getUnicodeStream and insertRow.
		Object[] inserts = { "ResultSet.getURL(int)" };

		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	/*
	 * (non-Javadoc)
	 *
	 * @see java.sql.ResultSet#getURL(java.lang.String)
	 */

	public URL getURL(String columnName) throws SQLException {
		Object[] inserts = { "ResultSet.getURL(String)" };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	/*
	 * (non-Javadoc)
	 *
	 * @see java.sql.ResultSet#getUnicodeStream(int)
	 */

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		Object[] inserts = { "ResultSet.getUnicodeStream(int)" };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	/*
	 * (non-Javadoc)
	 *
	 * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
	 */

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		Object[] inserts = { "ResultSet.getUnicodeStream(String)" };

		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	/**
	 * getWarnings() - get the warnings associated with reading data from this
	 * ResultSet; this can return more than one warning
	 *
	 * @return SQLWarning - multiple warnings chained together, null if no
	 *         warnings have been collected
	 *
	 */

	public SQLWarning getWarnings() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getWarnings()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		// Unlike the getters, a closed result set or a cursor off a row gives null rather than an
		// exception.
		if (!isOpen || afterLast || beforeFirst) {
			return null;
		}
		DLIWarning dliWarning = null;
		SQLWarning returnVal = null, currentVal = null;

		// Chain the warnings of the current row into SQL warnings
		if (this.currentRow != null) {
			// Warnings are copied in chain order, message only; each SQLWarning gets no SQL state
			// or vendor code.
			for (dliWarning = this.currentRow.getWarnings(); dliWarning != null; dliWarning = dliWarning.getNextWarning()) {
				if (returnVal == null) {
					returnVal = new SQLWarning(dliWarning.getMessage());
					currentVal = returnVal;
				} else {
					SQLWarning newVal = new SQLWarning(dliWarning.getMessage());

					currentVal.setNextWarning(newVal);
					currentVal = newVal;
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getWarnings()", returnVal);
		}
		return returnVal;
	}

	@Override
	public void insertRow() throws SQLException {

		Object[] inserts = { "ResultSet.insertRow()" };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	/**
	 * isAfterLast() - returns whether the current position is after the last
	 * row; for result set type 1004 an empty result always gives false
	 *
	 * @return true if the current row is after the last row, false otherwise
	 *
	 */

	public boolean isAfterLast() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isAfterLast()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "isAfterLast()", e);
			}
			throw e;
		}

		boolean value;
		// An empty result of this type is never reported as after the last row
		if (resultSetType == 1004) {
			if (totalCachedRows == 0) {
				value = false;
			} else {
				value = afterLast;
			}
		} else {
			value = afterLast;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isAfterLast()", Boolean.valueOf(value));
		}
		return value;
	}

	@Override
	/**
	 * isBeforeFirst() - returns whether the current position is before the
	 * first row
	 *
	 * @return true if the current position is before the first row
	 *
	 */

	public boolean isBeforeFirst() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isBeforeFirst()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "isBeforeFirst()", e);
			}
			throw e;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isBeforeFirst()", Boolean.valueOf(beforeFirst));
		}
		return beforeFirst;
	}

}
