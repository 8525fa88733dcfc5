package com.ibm.ims.jdbc;
import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC ResultSet over rows read through an IMS PCB. Every getter checks the open state and cursor
 * position first. It then reads each column from one of three sources: the key feedback area, the
 * aggregate result row, or the current row's own segment field.
 */
public class ResultSetImpl implements ResultSet {

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc"); //$NON-NLS-1$

	protected StatementImpl statement;

	private SQLForDLIParser parser;

	private PCBImpl pcb;

	// By default, the position of the result set cursor is before the first row in the result set.
	private boolean beforeFirst = true;

	/**
	 * True once the cursor has moved past the last row. While this or beforeFirst is true, getters
	 * throw CURSOR_NOT_VALID.
	 */
	private boolean afterLast = false;

	//The current row contains a row in the database that was returned by the statement.
	protected PathImpl currentRow;

	/**
	 * Starts false, so every getter throws RESULT_SET_CLOSED until the set is opened.
	 */
	private boolean isOpen = false;

	/**
	 * Keyed by upper-case column name. The String getters upper-case their argument before the
	 * lookup, so names match in any letter case.
	 */
	private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;

	/**
	 * ColumnWrapper entries in select-list order. The int getters read element columnIndex - 1, so
	 * index 1 is the first entry.
	 */
	private Vector columnList;

	/**
	 * Upper bound for 1-based column indexes. Index 0 or numberOfColumns + 1 is rejected before
	 * any other check.
	 */
	private int numberOfColumns;

	/**
	 * When true, currentRow is cast to AggregatePathImpl and values are read from "RESULTSEGMENT"
	 * by column alias rather than by segment and field name.
	 */
	private boolean haveAggregateOrMath;

	//This hashtable will hold a Path (or possibly Path(s) if they are in different segments) that
	//need to be read for the Key Feedback Area.  The segment name will be the key in the hashtable
	//and the value will be the Path.  This will be cached so that only one Path per segment will
	//really be built in a return set which assumes that the same segment may appear in multiple rows
	//and reduces the number of ops against IMS
	private Hashtable<String, Path> keyFeedbackPaths;

	// Maps a column name to the name of its segment, used to resolve key feedback
	// columns to a particular segment.
	private Hashtable<String, String> keyFeedbackColumnNames;

	// Indicator to tell that we are using the KFB
	private boolean kfbRead;

	// Indicator to tell that the aggregate function is null
	private boolean wasNullAggregateIndicator;

	/**
	 * Reads the current row/column of the result set and returns it as an Array
	 * object.
	 *
	 * @param columnIndex
	 *            - The column index in the result set where the desired column is
	 *            found, index is 1 based.
	 *
	 * @return An object representing an array that represents the current ResultSet
	 *         object's column as an Array object.
	 *
	 */
	@Override
	public java.sql.Array getArray(int columnIndex) throws SQLException {

		if(logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getArray(int)", columnIndex); //$NON-NLS-1$
			logger.finer("Thread ID: " + Thread.currentThread().getId()); //$NON-NLS-1$
		}
		Array value = null;
		// The index range is checked before the open state, so a bad index on a closed set reports
		// INVALID_COLUMN_INDEX, not RESULT_SET_CLOSED.
		if (columnIndex < 1 || columnIndex > numberOfColumns) {
			Object args[] = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", args)); //$NON-NLS-1$
		} else if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); //$NON-NLS-1$
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getArray(int)", e); //$NON-NLS-1$
			}
			throw e;
		} else if (afterLast || beforeFirst) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID")); //$NON-NLS-1$
		} else
			try {
				SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex - 1);
				// The key feedback area is read only when the set has no aggregate or math. With
				// aggregates, even a key feedback column is read from the aggregate row.
				if (column.isKeyFeedbackField && !haveAggregateOrMath) {
					Path keyFeedbackPath = null;
					// The int getters key the Path cache by the leaf segment name. The String
					// getters key it by the segment that keyFeedbackColumnNames maps the field to.
					String segmentName = parser.getLeafSegment().getName();
					// If the hashtable exists, then try to find the Path.
					if (keyFeedbackPaths != null) {
						keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
						// A Path is built once per segment and reused for later rows, which limits
						// how many Paths are built over the whole result set.
						if(keyFeedbackPath == null) {
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
					} else { // If this is the first time in here, don't even bother trying to find it in the hashtable.
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths = new Hashtable<String, Path>();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
					
					// The cached Path was just pointed at the PCB's current key feedback area.
					// That must be redone on every call because the Path outlives the row it was
					// built for.
					value = new ArrayImpl(((PathImpl)keyFeedbackPath).getArray(column.fieldName, false), pcb.getName(), column.segmentName);
					// Records that the last value came from the key feedback area. The segment and
					// aggregate branches clear it.
					kfbRead = true;
				}
				else if(haveAggregateOrMath) {

					// Check to see if the value for aggregate functions was NULL.  Use the column alias from the ColumnWrapper object
					// since the Path name for an aggregate is meaningless (i.e. RESULTSEGMENT). 
					if((((AggregatePathImpl)currentRow).isFieldNull(column.asAlias) != null) && (((AggregatePathImpl)currentRow).isFieldNull(column.asAlias))) {
						// isFieldNull returns a Boolean that may itself be null, so it is tested
						// for null before unboxing. When the field is null, value stays null and
						// no ArrayImpl is built.
						wasNullAggregateIndicator = true;
					}
					else {
						// Always use the path name of "RESULTSEGMENT" since that is what the QR workarea will use for an aggregate function.
						value = new ArrayImpl(currentRow.getArray("RESULTSEGMENT", column.asAlias, false), pcb.getName(), column.segmentName); //$NON-NLS-1$
						// Cleared on each non-null aggregate read, so the indicator reflects only
						// the most recent aggregate column read.
						wasNullAggregateIndicator = false;
					}
					kfbRead = false;
				}
				else {
					// Plain case: the field is read from its own segment in the current row.
					value = new ArrayImpl(currentRow.getArray(column.segmentName, column.fieldName, false), pcb.getName(), column.segmentName);
					kfbRead = false;
				}
			} catch (DLIException e) {
				if(logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "getArray(int)", e); //$NON-NLS-1$
				}
				// The DLIException text becomes the message and the exception becomes the cause,
				// so callers keep the IMS detail.
				SQLException sqlException = new SQLException(e.toString());
				sqlException.initCause(e);
				throw sqlException;
			}
		if(logger.isLoggable(Level.FINER))
			logger.exiting(this.getClass().getName(), "getArray(int)", value); //$NON-NLS-1$
		return value;
	}

	/**
	 * Reads the current row/column of the result set and returns it as an Array
	 * object.
	 *
	 * @param columnName
	 *            - The name of the column of desired in the result set.
	 *
	 * @return An object representing an array that represents the current ResultSet
	 *         object's column as an Array object.
	 *
	 */
	@Override
	public java.sql.Array getArray(String columnName) throws SQLException {

		if(logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getArray(String)", columnName); //$NON-NLS-1$
			logger.finer("Thread ID: " + Thread.currentThread().getId()); //$NON-NLS-1$
		}
		Array value = null;
		boolean expandArrayResultSet = false;
		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); //$NON-NLS-1$
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getArray(String)", e); //$NON-NLS-1$
			}
			throw e;
		} else if (afterLast || beforeFirst) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID")); //$NON-NLS-1$
		} else {
			if(statement.conn.imsConnSpec.getExpandArrayResultSet()) {
				expandArrayResultSet = true;
			}
			// Force the column name to uppercase as we do a hash table lookup.
			columnName = columnName.toUpperCase();
			try {
				// Locate the column in the hash table.  If it's not there, an IMS-specific SQLException will be thrown.
				SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper)selectFieldList.get(columnName);
				// A name missing from the select list raises COLUMN_NAME_NOT_FOUND. That
				// SQLException passes straight out, because the catch below handles only
				// DLIException.
				if(cw == null) {
					Object args[] = {columnName};
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", args)); //$NON-NLS-1$
				} else {
					if(cw.isKeyFeedbackField && !haveAggregateOrMath) {
						Path keyFeedbackPath = null;
						// The segment is resolved from the field name, so key feedback columns of
						// different segments get separate cached Paths.
						String segmentName = (String)keyFeedbackColumnNames.get(cw.fieldName);

						// If the hashtable exists, then try to find the Path.
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
							if(keyFeedbackPath == null) {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						} else { // If this is the first time in here, don't even bother trying to find it in the hashtable.
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths = new Hashtable<String, Path>();
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
							
						((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
						
						value = new ArrayImpl(((PathImpl)keyFeedbackPath).getArray(cw.fieldName, false), pcb.getName(), cw.segmentName);
						kfbRead = true;
					}
					else if(haveAggregateOrMath) {

						// Check to see if the value for aggregate functions was NULL. Use the column alias from the ColumnWrapper object
						// since the Path name for an aggregate is meaningless (i.e. RESULTSEGMENT).
						if((((AggregatePathImpl)currentRow).isFieldNull(cw.asAlias) != null) && (((AggregatePathImpl)currentRow).isFieldNull(cw.asAlias))) {
							wasNullAggregateIndicator = true;
						}
						else {
							// Always use the path name of "RESULTSEGMENT" since that is what the QR workarea will use for an aggregate function.
							value = new ArrayImpl(currentRow.getArray("RESULTSEGMENT", cw.asAlias, false), pcb.getName(), cw.segmentName); //$NON-NLS-1$
							wasNullAggregateIndicator = false;
						}
						kfbRead = false;
					}
					else {
						// Only this branch passes the result set itself to the ArrayImpl.
						value = new ArrayImpl(currentRow.getArray(cw.segmentName, cw.fieldName, false), pcb.getName(), cw.segmentName, ResultSetImpl.this);
						kfbRead = false;
					}
				}
			} catch (DLIException e) {
				if(logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "getArray(String)", e); //$NON-NLS-1$
				}
				SQLException sqlException = new SQLException(e.toString());
				sqlException.initCause(e);
				throw sqlException;
			}
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getArray(String)", value); //$NON-NLS-1$
		}
		// The flag is read from the connection spec before the cursor checks but applied only
		// here, after logging. It is applied only to a non-null array; a null aggregate leaves
		// nothing to flag.
		if(expandArrayResultSet && value != null) {
			((ArrayImpl) value).setExpandArrayResultSet(true);
		}
		return value;
	}

	/**
	 * Reads the current row/column of the result set and returns it as an
	 * ASCIIStream object. Not supported for IMS.
	 *
	 * @param columnIndex
	 *            - The column index in the result set where the desired column is
	 *            found, index is 1 based.
	 *
	 * @return An object representing an Ascii stream that represents the current
	 *         ResultSet object's column as an ASCIIStream object.
	 *
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// Always throws; stream access is not offered by this result set.
		Object[] args = { "ResultSet.getAsciiStream(int)" }; //$NON-NLS-1$
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", args)); //$NON-NLS-1$
	}
	
	/**
	 * Reads the current row/column of the result set and returns it as an
	 * ASCIIStream object. Not supported for IMS.
	 *
	 * @param columnName
	 *            - The name of the column of desired in the result set.
	 *
	 * @return An object representing an Ascii stream that represents the current
	 *         ResultSet object's column as an ASCIIStream object.
	 *
	 */
	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		Object[] args = { "ResultSet.getAsciiStream(String)" }; //$NON-NLS-1$
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", args)); //$NON-NLS-1$
	}
	
	/**
	 * Reads the current row/column of the result set and returns it as an BigDecimal object.
	 *
	 * @param columnIndex
	 *            - The column index in the result set where the desired column is
	 *            found, index is 1 based.
	 *
	 * @return An object representing a BigDecimal object that represents the current
	 *         ResultSet object's column as an BigDecimal object.
	 *
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getBigDecimal(int)", columnIndex); //$NON-NLS-1$
			logger.finer("Thread ID: " + Thread.currentThread().getId()); //$NON-NLS-1$
		}
		// Stays null when an aggregate column is null.
		BigDecimal value = null;
		if (columnIndex < 1 || columnIndex > numberOfColumns) {
			Object args[] = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", args)); //$NON-NLS-1$
		} else if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); //$NON-NLS-1$
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBigDecimal(int)", e); //$NON-NLS-1$
			}
			throw e;
		} else if (afterLast || beforeFirst) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID")); //$NON-NLS-1$
		} else
			try {
				SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex - 1);
				if (column.isKeyFeedbackField && !haveAggregateOrMath) {
					Path keyFeedbackPath = null;
					String segmentName = parser.getLeafSegment().getName();
					// If the hashtable exists, then try to find the Path.
					if (keyFeedbackPaths != null) {
						keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
						if(keyFeedbackPath == null) {
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
					} else { // If this is the first time in here, don't even bother trying to find it in the hashtable.
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths = new Hashtable<String, Path>();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
					
					value = ((PathImpl)keyFeedbackPath).getBigDecimal(column.fieldName, false);
					kfbRead = true;
				}
				else if(haveAggregateOrMath && ((!column.isMathExpression || column.isAggregate) && !column.isMathFunction)) {
					
					// Check to see if the value for aggregate functions was NULL.  Use the column alias from the ColumnWrapper object
					// since the Path name for an aggregate is meaningless (i.e. RESULTSEGMENT). 
					if((((AggregatePathImpl)currentRow).isFieldNull(column.asAlias) != null) && (((AggregatePathImpl)currentRow).isFieldNull(column.asAlias))) {
						wasNullAggregateIndicator = true;
					}
					else {
						// Always use the path name of "RESULTSEGMENT" since that is what the QR workarea will use for an aggregate function.
						value = currentRow.getBigDecimal("RESULTSEGMENT", column.asAlias, false); //$NON-NLS-1$
						wasNullAggregateIndicator = false;
					}
					kfbRead = false;
				}
				else if (column.isMathExpression && !column.isMathFunction) {
					// Reached for math expressions that are not aggregates. When
					// haveAggregateOrMath is set, the branch above takes every non-math column and
					// every aggregate. A scalar constant is converted from its text, and other
					// expressions are evaluated over the column's variables. kfbRead is left as
					// the previous read set it.
					if (column.isScalarConstant)
						value = new BigDecimal(column.scalarValue.toString());
					else
						value = new BigDecimal(evaluateMathExpression(column.mathEquation, column.variables));
				}
				else if (column.isMathFunction) {
					// Math functions are always evaluated here, since the aggregate branch above
					// excludes them even when the set has aggregates.
					value = new BigDecimal(evaluateMathFunction(column));
				}
				else {
					value = currentRow.getBigDecimal(column.segmentName, column.fieldName, false);
					kfbRead = false;
				}
			} catch (DLIException e) {
				if(logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "getBigDecimal(int)", e); //$NON-NLS-1$
				}
				SQLException sqlException = new SQLException(e.toString());
				sqlException.initCause(e);
				throw sqlException;
			}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getBigDecimal(int)", value); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * Reads the current row/column of the result set and returns it as an BigDecimal object.
	 *
	 * @param columnName
	 *            - The name of the column of desired in the result set.
	 *
	 * @return An object representing a BigDecimal object that represents the current
	 *         ResultSet object's column as an BigDecimal object.
	 *
	 */
	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {

		if(logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getBigDecimal(String)", columnName); //$NON-NLS-1$
			logger.finer("Thread ID: " + Thread.currentThread().getId()); //$NON-NLS-1$
		}
		BigDecimal value = null;
		if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); //$NON-NLS-1$
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBigDecimal(String)", e); //$NON-NLS-1$
			}
			throw e;
		} else if (afterLast || beforeFirst) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID")); //$NON-NLS-1$
		} else {
			// Force the column name to uppercase as we do a hash table lookup.
			columnName = columnName.toUpperCase();
			try {
				// Locate the column in the hash table.  If it's not there, an IMS-specific SQLException will be thrown.
				SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper)selectFieldList.get(columnName);
				if(cw == null) {
					Object args[] = {columnName};
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", args)); //$NON-NLS-1$
				} else {
					if(cw.isKeyFeedbackField && !haveAggregateOrMath) {
						Path keyFeedbackPath = null;
						String segmentName = (String)keyFeedbackColumnNames.get(cw.fieldName);

						// If the hashtable exists, then try to find the Path.
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
							if(keyFeedbackPath == null) {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						} else { // If this is the first time in here, don't even bother trying to find it in the hashtable.
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths = new Hashtable<String, Path>();
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
							
						((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
						
						value = ((PathImpl)keyFeedbackPath).getBigDecimal(cw.fieldName, false);
						kfbRead = true;
					}
					else if(haveAggregateOrMath && ((!cw.isMathExpression || cw.isAggregate) && !cw.isMathFunction)) {
						
						// Check to see if the value for aggregate functions was NULL. Use the column alias from the ColumnWrapper object
						// since the Path name for an aggregate is meaningless (i.e. RESULTSEGMENT).
						if((((AggregatePathImpl)currentRow).isFieldNull(cw.asAlias) != null) && (((AggregatePathImpl)currentRow).isFieldNull(cw.asAlias))) {
							wasNullAggregateIndicator = true;
						}
						else {
							// Always use the path name of "RESULTSEGMENT" since that is what the QR workarea will use for an aggregate function.
							value = currentRow.getBigDecimal("RESULTSEGMENT", cw.asAlias, false); //$NON-NLS-1$
							wasNullAggregateIndicator = false;
						}
						kfbRead = false;
					}
					else if (cw.isMathExpression && !cw.isMathFunction) {
						if (cw.isScalarConstant)
							value = new BigDecimal(cw.scalarValue.toString());
						else
							value = new BigDecimal(evaluateMathExpression(cw.mathEquation, cw.variables));						
					}
					else if (cw.isMathFunction) {
						value = new BigDecimal(evaluateMathFunction(cw));						
					}					
					else {
						value = currentRow.getBigDecimal(cw.segmentName, cw.fieldName, false);
						kfbRead = false;
					}
				}
			} catch (DLIException e) {
				if(logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "getBigDecimal(String)", e); //$NON-NLS-1$
				}
				SQLException sqlException = new SQLException(e.toString());
				sqlException.initCause(e);
				throw sqlException;
			}
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getBigDecimal(String)", value); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * Reads the current row/column of the result set and returns it's contents as a BigDecimal object.
	 *
	 * @param columnIndex
	 *            - The column index in the result set where the desired column is
	 *            found, index is 1 based.
	 *
	 * @param scale
	 *            - The scale to set on the BigDecimal object that is returned.
	 *
	 * @return An object representing a BigDecimal object that represents the current
	 *         ResultSet object's column as an BigDecimal object.
	 *
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {

		BigDecimal value = getBigDecimal(columnIndex);
		
		// setScale without a rounding mode throws ArithmeticException if digits would be lost. For
		// example, 1.25 to scale 1 throws, while 1.2 to scale 3 gives 1.200.
		value = value.setScale(scale);
		
		return value;
	}


	/**
	 * Reads the current row/column of the result set and returns it's contents as a BigDecimal object.
	 *
	 * @param columnName
	 *          - The name of a column in the query's SELECT list.
	 *
	 * @param scale
	 *            - The scale to set on the BigDecimal object that is returned.
	 */

	@Override
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		BigDecimal value = getBigDecimal(columnName);
		
		// Same scaling rule as the int variant: 1.25 to scale 1 throws ArithmeticException.
		value = value.setScale(scale);
		
		return value;
	}

	/**
	 * Reads the current row/column of the result set and returns it as an
	 * InputStream object. Not supported for IMS.
	 *
	 * @param columnIndex
	 *            - The column index in the result set where the desired column is
	 *            found, index is 1 based.
	 *
	 * @return An object representing an InputStream object that represents the
	 *         current ResultSet object's column.
	 *
	 */
	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		// Always throws; binary streams are not offered by this result set.
		Object[] args = { "ResultSet.getBinaryStream(int)" }; //$NON-NLS-1$
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", args)); //$NON-NLS-1$
	}

	/**
	 * Reads the current row/column of the result set and returns it as an
	 * InputStream object. Not supported for IMS.
	 *
	 * @param columnName
	 *            - The name of the column of desired in the result set.
	 *
	 * @return An object representing an InputStream object that represents the
	 *         current ResultSet object's column.
	 *
	 */
	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		Object[] args = { "ResultSet.getBinaryStream(String)" }; //$NON-NLS-1$
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", args)); //$NON-NLS-1$
	}

	/**
	 * Reads the current row/column of the result set and returns it as an
	 * Blob object. Not supported for IMS.
	 *
	 * @param columnIndex
	 *            - The column index in the result set where the desired column is
	 *            found, index is 1 based.
	 *
	 * @return An object representing an Blob object that represents the
	 *         current ResultSet object's column.
	 *
	 */
	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		// Always throws; Blob access is not offered by this result set.
		Object[] args = { "ResultSet.getBlob(int)" }; //$NON-NLS-1$
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", args)); //$NON-NLS-1$
	}

	/**
	 * Reads the current row/column of the result set and returns it as an
	 * Blob object. Not supported for IMS.
	 *
	 * @param colName
	 *            - The name of the column of desired in the result set.
	 *
	 * @return An object representing an Blob object that represents the
	 *         current ResultSet object's column.
	 *
	 */
	@Override
	public Blob getBlob(String colName) throws SQLException {
		Object[] args = { "ResultSet.getBlob(String)" }; //$NON-NLS-1$
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", args)); //$NON-NLS-1$
	}

	/**
	 * Reads the current row/column of the result set and returns it as a boolean.
	 *
	 * @param columnIndex
	 *            - The column index in the result set where the desired column is
	 *            found, index is 1 based.
	 *
	 * @return An object representing a boolean that represents the current
	 *         ResultSet object's column as an boolean value.
	 *
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getBoolean(int)", columnIndex); //$NON-NLS-1$
			logger.finer("Thread ID: " + Thread.currentThread().getId()); //$NON-NLS-1$
		}
		// Returned as false when an aggregate column is null, so callers need the null indicator
		// to tell null from a stored false.
		boolean value = false;
		if (columnIndex < 1 || columnIndex > numberOfColumns) {
			Object args[] = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", args)); //$NON-NLS-1$
		} else if (!isOpen) {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); //$NON-NLS-1$
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBoolean(int)", e); //$NON-NLS-1$
			}
			throw e;
		} else if (afterLast || beforeFirst) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID")); //$NON-NLS-1$
		} else
			try {
				SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex - 1);
				if (column.isKeyFeedbackField && !haveAggregateOrMath) {
					Path keyFeedbackPath = null;
					String segmentName = parser.getLeafSegment().getName();
					// If the hashtable exists, then try to find the Path.
					if (keyFeedbackPaths != null) {
						keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
						if(keyFeedbackPath == null) {
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
					} else { // If this is the first time in here, don't even bother trying to find it in the hashtable.
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths = new Hashtable<String, Path>();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
					
					value = ((PathImpl)keyFeedbackPath).getBoolean(column.fieldName, false);
					kfbRead = true;
				}
				else if(haveAggregateOrMath && ((!column.isMathExpression || column.isAggregate) && !column.isMathFunction)) {
					
					// Check to see if the value for aggregate functions was NULL.  Use the column alias from the ColumnWrapper object
					// since the Path name for an aggregate is meaningless (i.e. RESULTSEGMENT). 
					if((((AggregatePathImpl)currentRow).isFieldNull(column.asAlias) != null) && (((AggregatePathImpl)currentRow).isFieldNull(column.asAlias))) {
						wasNullAggregateIndicator = true;
					}
					else {
						// Always use the path name of "RESULTSEGMENT" since that is what the QR workarea will use for an aggregate function.
						value = currentRow.getBoolean("RESULTSEGMENT", column.asAlias); //$NON-NLS-1$
						wasNullAggregateIndicator = false;
					}
					kfbRead = false;
				}
				else if (column.isMathExpression && !column.isMathFunction) {
					// parseBoolean gives true only for the text "true" in any letter case, so a
					// numeric constant such as 1 yields false.
					if (column.isScalarConstant)
						value = Boolean.parseBoolean(column.scalarValue.toString());
					else
						value = (evaluateMathExpression(column.mathEquation, column.variables) != 0);
				}
				else if (column.isMathFunction) {
					// Same nonzero rule as math expressions; kfbRead is not touched by either math
					// branch.
					value = (evaluateMathFunction(column) != 0);
				}
				else {
					value = currentRow.getBoolean(column.segmentName, column.fieldName, false);
					kfbRead = false;
				}
			} catch (DLIException e) {
				if(logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "getBoolean(int)", e); //$NON-NLS-1$
				}
				SQLException sqlException = new SQLException(e.toString());
				sqlException.initCause(e);
				throw sqlException;
			}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getBoolean(int)", value); //$NON-NLS-1$
		}
		return value;
	}

}
