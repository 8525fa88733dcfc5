package com.ibm.ims.jdbc;

import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC result set whose rows are DL/I paths. Depending on the column, a getter reads the current
 * row, the PCB key feedback area, or an evaluated math expression or function.
 */
public class ResultSetImpl implements ResultSet {

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
	protected PathImpl currentRow;
	private SQLForDLIParser parser;
	private boolean beforeFirst = true;
	private boolean afterLast = false;
	private boolean isOpen = false;
	/**
	 * Select columns keyed by upper-cased column name.
	 */
	private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
	/**
	 * ColumnWrapper entries in select order. Index i here is JDBC column i + 1.
	 */
	private Vector columnList;
	private int numberOfColumns;
	private boolean haveAggregateOrMath;
	/**
	 * Created lazily by the first key feedback read. Holds one path per segment name.
	 */
	private Hashtable<String, Path> keyFeedbackPaths;
	private Hashtable<String, String> keyFeedbackColumnNames;
	private boolean kfbRead;
	/**
	 * Set only by aggregate reads, true when the aggregate value was null.
	 */
	private boolean wasNullAggregateIndicator;

	@Override
	public boolean getBoolean(String columnName) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getBoolean(String)", columnName);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		boolean value = false;
		if (isOpen) {
			// Reads are allowed only while the cursor is on a row, neither before the first nor
			// after the last.
			if ((!afterLast) && (!beforeFirst)) {
				// The name is upper-cased before lookup, so callers may pass it in any case.
				columnName = columnName.toUpperCase();
				try {
					SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
					if (cw == null) {
						Object[] inserts = new Object[] { columnName };
						// This is thrown inside the try but not caught there, since only
						// DLIException is wrapped.
						throw new SQLException(
								JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
					}
					if ((cw.isKeyFeedbackField) && (!haveAggregateOrMath)) {
						Path keyFeedbackPath = null;
						// This maps a key feedback field name to its segment. If the field is
						// absent the key is null, and Hashtable throws NullPointerException on a
						// null key.
						String segmentName = keyFeedbackColumnNames.get(cw.fieldName);
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = keyFeedbackPaths.get(segmentName);

							// One key feedback path is kept per segment name and built on first
							// use. Later reads of fields in that segment reuse it.
							if (keyFeedbackPath == null) {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						} else {
							keyFeedbackPath = buildKeyFeedbackPath();

							keyFeedbackPaths = new Hashtable<>();

							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
						((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
						value = ((PathImpl) keyFeedbackPath).getBoolean(cw.fieldName, false);
						// Records that the last read came from key feedback. The math branches
						// leave this flag unchanged.
						kfbRead = true;
					} else if ((haveAggregateOrMath) && ((!cw.isMathExpression) || (cw.isAggregate))
							&& (!cw.isMathFunction)) {
						// This branch runs for aggregate and plain columns when the query has
						// aggregates or math, but never for math functions. Values come from
						// RESULTSEGMENT by alias. If isFieldNull returns null there is no null
						// indicator, and the value is read.
						if ((((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null)
								&& (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias))) {
							// The value stays false so that a later wasNull check can report the
							// SQL NULL.
							wasNullAggregateIndicator = true;
						} else {
							value = currentRow.getBoolean("RESULTSEGMENT", cw.asAlias, false);
							wasNullAggregateIndicator = false;
						}
						kfbRead = false;
					} else if ((cw.isMathExpression) && (!cw.isMathFunction)) {
						if (cw.isScalarConstant) {
							// Only the text "true", in any case, yields true. For example, "1"
							// gives false.
							value = Boolean.parseBoolean(cw.scalarValue.toString());
						} else {
							// Any nonzero result reads as true, so 0.5 gives true.
							value = evaluateMathExpression(cw.mathEquation, cw.variables) != 0.0D;
						}
					} else if (cw.isMathFunction) {
						value = evaluateMathFunction(cw) != 0.0D;
					} else {
						value = currentRow.getBoolean(cw.segmentName, cw.fieldName, false);
						kfbRead = false;
					}
				} catch (DLIException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.throwing(getClass().getName(), "getBoolean(String)", e);
					}
					// The DLI failure is kept as the cause so that callers can reach the original
					// exception.
					SQLException sqlException = new SQLException(e.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(getClass().getName(), "getBoolean(String)", Boolean.valueOf(value));
				}
				return value;
			}

			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
		}

		SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
		if (logger.isLoggable(Level.FINER)) {
			logger.throwing(getClass().getName(), "getBoolean(String)", e);
		}
		throw e;
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getByte(int)", Integer.valueOf(columnIndex));
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		byte value = 0;
		// Column indexes are 1-based. The range is checked before the open and cursor checks, so a
		// bad index reports INVALID_COLUMN_INDEX even on a closed result set.
		if ((columnIndex >= 1) && (columnIndex <= numberOfColumns)) {
			if (isOpen) {
				if ((!afterLast) && (!beforeFirst)) {
					try {
						SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList
								.elementAt(columnIndex - 1);
						if ((column.isKeyFeedbackField) && (!haveAggregateOrMath)) {
							Path keyFeedbackPath = null;
							// The by-index getters key the path cache by the parser's leaf
							// segment. The by-name getters key it by the segment mapped from the
							// field name.
							String segmentName = parser.getLeafSegment().getName();
							if (keyFeedbackPaths != null) {
								keyFeedbackPath = keyFeedbackPaths.get(segmentName);

								if (keyFeedbackPath == null) {
									keyFeedbackPath = buildKeyFeedbackPath();
									keyFeedbackPaths.put(segmentName, keyFeedbackPath);
								}
							} else {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths = new Hashtable<>();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
							((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
							value = ((PathImpl) keyFeedbackPath).getByte(column.fieldName, false);
							kfbRead = true;
						} else if ((haveAggregateOrMath) && ((!column.isMathExpression) || (column.isAggregate))
								&& (!column.isMathFunction)) {
							if ((((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null)
									&& (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias))) {
								wasNullAggregateIndicator = true;
							} else {
								value = currentRow.getByte("RESULTSEGMENT", column.asAlias);
								wasNullAggregateIndicator = false;
							}
							kfbRead = false;
						} else if ((column.isMathExpression) && (!column.isMathFunction)) {
							if (column.isScalarConstant) {
								// Only DLIException is wrapped into SQLException. A constant
								// outside -128 to 127 makes parseByte throw NumberFormatException,
								// which passes through unwrapped.
								value = Byte.parseByte(column.scalarValue.toString());
							} else {
								// The double is truncated toward zero and then only its low eight
								// bits are kept. For example, 300.7 becomes 300 and then 44, and
								// -1.5 becomes -1.
								value = (byte) (int) evaluateMathExpression(column.mathEquation, column.variables);
							}
						} else if (column.isMathFunction) {
							value = (byte) (int) evaluateMathFunction(column);
						} else {
							value = currentRow.getByte(column.segmentName, column.fieldName, false);
							kfbRead = false;
						}
					} catch (DLIException e) {
						if (logger.isLoggable(Level.FINER)) {
							logger.throwing(getClass().getName(), "getByte(int)", e);
						}
						SQLException sqlException = new SQLException(e.toString());
						sqlException.initCause(e);
						throw sqlException;
					}
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(getClass().getName(), "getByte(int)", Byte.valueOf(value));
					}
					return value;
				}

				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
			}

			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getByte(int)", e);
			}
			throw e;
		}

		Object[] inserts = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
	}

	@Override
	public byte getByte(String columnName) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getByte(String)", columnName);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		byte value = 0;
		if (isOpen) {
			if ((!afterLast) && (!beforeFirst)) {
				columnName = columnName.toUpperCase();
				try {
					SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
					if (cw == null) {
						Object[] inserts = new Object[] { columnName };
						throw new SQLException(
								JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
					}
					if ((cw.isKeyFeedbackField) && (!haveAggregateOrMath)) {
						Path keyFeedbackPath = null;
						String segmentName = keyFeedbackColumnNames.get(cw.fieldName);
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = keyFeedbackPaths.get(segmentName);

							if (keyFeedbackPath == null) {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						} else {
							keyFeedbackPath = buildKeyFeedbackPath();

							keyFeedbackPaths = new Hashtable<>();

							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
						((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
						value = ((PathImpl) keyFeedbackPath).getByte(cw.fieldName, false);
						kfbRead = true;
					} else if ((haveAggregateOrMath) && ((!cw.isMathExpression) || (cw.isAggregate))
							&& (!cw.isMathFunction)) {
						if ((((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null)
								&& (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias))) {
							wasNullAggregateIndicator = true;
						} else {
							value = currentRow.getByte("RESULTSEGMENT", cw.asAlias, false);
							wasNullAggregateIndicator = false;
						}
						kfbRead = false;
					} else if ((cw.isMathExpression) && (!cw.isMathFunction)) {
						if (cw.isScalarConstant) {
							value = Byte.parseByte(cw.scalarValue.toString());
						} else {
							value = (byte) (int) evaluateMathExpression(cw.mathEquation, cw.variables);
						}
					} else if (cw.isMathFunction) {
						value = (byte) (int) evaluateMathFunction(cw);
					} else {
						value = currentRow.getByte(cw.segmentName, cw.fieldName, false);
						kfbRead = false;
					}
				} catch (DLIException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.throwing(getClass().getName(), "getByte(String)", e);
					}
					SQLException sqlException = new SQLException(e.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(getClass().getName(), "getByte(String)", Byte.valueOf(value));
				}
				return value;
			}

			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
		}

		SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
		if (logger.isLoggable(Level.FINER)) {
			logger.throwing(getClass().getName(), "getByte(String)", e);
		}
		throw e;
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getBytes(int)", Integer.valueOf(columnIndex));
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		byte[] value = null;
		if ((columnIndex >= 1) && (columnIndex <= numberOfColumns)) {
			if (isOpen) {
				if ((!afterLast) && (!beforeFirst)) {
					try {
						SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList
								.elementAt(columnIndex - 1);
						if ((column.isKeyFeedbackField) && (!haveAggregateOrMath)) {
							Path keyFeedbackPath = null;
							String segmentName = parser.getLeafSegment().getName();
							if (keyFeedbackPaths != null) {
								keyFeedbackPath = keyFeedbackPaths.get(segmentName);

								if (keyFeedbackPath == null) {
									keyFeedbackPath = buildKeyFeedbackPath();
									keyFeedbackPaths.put(segmentName, keyFeedbackPath);
								}
							} else {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths = new Hashtable<>();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
							((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
							value = ((PathImpl) keyFeedbackPath).getBytes(column.fieldName, false);
							kfbRead = true;
						} else if (haveAggregateOrMath) {
							if ((((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null)
									&& (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias))) {
								// The value stays null, so getBytes returns null for a null
								// aggregate.
								wasNullAggregateIndicator = true;
							} else {
								value = currentRow.getBytes("RESULTSEGMENT", column.asAlias);
								wasNullAggregateIndicator = false;
							}
							kfbRead = false;
						} else {
							value = currentRow.getBytes(column.segmentName, column.fieldName, false);
							kfbRead = false;
						}
					} catch (DLIException e) {
						if (logger.isLoggable(Level.FINER)) {
							logger.throwing(getClass().getName(), "getBytes(int)", e);
						}
						SQLException sqlException = new SQLException(e.toString());
						sqlException.initCause(e);
						throw sqlException;
					}
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(getClass().getName(), "getBytes(int)", value);
					}
					return value;
				}

				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
			}

			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getBytes(int)", e);
			}
			throw e;
		}

		Object[] inserts = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
	}

	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getBytes(String)", columnName);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		byte[] value = null;
		if (isOpen) {
			if ((!afterLast) && (!beforeFirst)) {
				columnName = columnName.toUpperCase();
				try {
					SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
					if (cw == null) {
						Object[] inserts = new Object[] { columnName };
						throw new SQLException(
								JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
					}
					if ((cw.isKeyFeedbackField) && (!haveAggregateOrMath)) {
						Path keyFeedbackPath = null;
						String segmentName = keyFeedbackColumnNames.get(cw.fieldName);
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = keyFeedbackPaths.get(segmentName);

							if (keyFeedbackPath == null) {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						} else {
							keyFeedbackPath = buildKeyFeedbackPath();

							keyFeedbackPaths = new Hashtable<>();

							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
						((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
						value = ((PathImpl) keyFeedbackPath).getBytes(cw.fieldName, false);
						kfbRead = true;
					} else if (haveAggregateOrMath) {
						if ((((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null)
								&& (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias))) {
							wasNullAggregateIndicator = true;
						} else {
							value = currentRow.getBytes("RESULTSEGMENT", cw.asAlias, false);
							wasNullAggregateIndicator = false;
						}
						kfbRead = false;
					} else {
						value = currentRow.getBytes(cw.segmentName, cw.fieldName, false);
						kfbRead = false;
					}
				} catch (DLIException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.throwing(getClass().getName(), "getBytes(String)", e);
					}
					SQLException sqlException = new SQLException(e.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(getClass().getName(), "getBytes(String)", value);
				}
				return value;
			}

			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
		}

		SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
		if (logger.isLoggable(Level.FINER)) {
			logger.throwing(getClass().getName(), "getBytes(String)", e);
		}
		throw e;
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		Object[] inserts = new Object[] { "ResultSet.getCharacterStream(int)" };
		// Always throws, because character streams are not supported.
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		Object[] inserts = new Object[] { "ResultSet.getCharacterStream(String)" };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

}
