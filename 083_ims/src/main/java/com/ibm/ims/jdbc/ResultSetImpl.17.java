package com.ibm.ims.jdbc;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.PathSet;
import com.ibm.ims.dli.PathSetImpl;
import com.ibm.ims.dli.SSAListImpl;
import com.ibm.ims.dli.SSANotFoundInListException;
import com.ibm.ims.dli.types.DoubleConverter;
import com.ibm.ims.dli.util.TranState;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResultSetImpl implements ResultSet{

	/** Logger */
    private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
    
	protected StatementImpl statement;
	private int resultSetType;
	private SQLForDLIParser parser;
	private PCBImpl pcb;
	private Vector<SSAListImpl> ssaListVector;
	private int pathIdx = 0;
	private int maxRows = 0;
	private int fetchSize = 0;
	protected boolean canUpdate = true;
	private boolean beforeFirst = true;
	private boolean afterLast = false;
	private int rowCount = 0;
	private PathSet pathSet = null;
	protected PathImpl currentRow;
	private PathImpl updatedRow;
	private boolean isOpen = false;
	private Vector columnList;
	private boolean distinctResults;
	private ArrayList<PathImpl> cachedRows = null;
	/**
	 * Wraps a byte array so Hashtable keys compare by content rather than by array identity. The
	 * array is held as given, so it must not change after the wrapper is used as a key. equals
	 * casts its argument, so it may only be compared with other HashableByteArray instances.
	 */
	protected class HashableByteArray 
	{
		protected final byte[] bytes;
		protected HashableByteArray(byte[] data)
		{
			bytes = data;
		}
		public boolean equals(Object o) {
			return Arrays.equals(bytes, ((HashableByteArray)o).bytes);
		}
		public int hashCode() {
			return Arrays.hashCode(bytes);
		}
	}
	private ArrayList<HashableByteArray> hashedRowsKeyList = null;
	private Hashtable<HashableByteArray, PathImpl> hashedRows = null;
	/**
	 * Marker bytes written in place of a null column value when building a distinct-row key, so a
	 * null still adds bytes to the key and the other columns keep their place in it.
	 */
	private byte[] NULLBytes = {0, 0x78, 0x4e, 0x55, 0x4c, 0x4c};
	private int totalCachedRows = 0;
	private int currentRowIndex = 0;
	protected Vector openMaterializers = null;
	protected boolean positionAlreadySaved = false;
	private boolean xmlMaterializeBegan = false;
	protected String targetLeafSegment;
	protected byte[] lastPosition;
	private Hashtable<String,Path> keyFeedbackPaths;
	private Vector<PathImpl> distinctFORows;
	private Vector<PathImpl> distinctKeyFeedback;
	private boolean active = false;

	/**
	 * Query if this cursor is on the first row of this
	 * <code>ResultSet</code> object.
	 *
	 * @return <code>true</code> if the cursor is on the first row;
	 * <code>false</code> otherwise
	 * @exception SQLException
	 *  
	 */
	public boolean isFirst() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "isFirst()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
	    if (!isOpen) {
	    	SQLException ex = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); 
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "isFirst()", ex);
			}
		    throw ex;
	    }

		boolean value = false;
		if(getRow()==1) 
			value = true;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "isFirst()", value);
		}
		return value;
	}

	/**
	 * Query if this cursor is on the last row of this <code>ResultSet</code>
	 * object.
	 *
	 * @return <code>true</code> if the cursor is on the last row;
	 * <code>false</code> otherwise
	 * @exception SQLException
	 *  
	 */
	public boolean isLast() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "isLast()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
	    if (!isOpen) {
	    	SQLException ex = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); 
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "isLast()", ex);
			}
		    throw ex;
	    }
	    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			Object[] inserts = {"ResultSet.isLast()"};
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_SUPPORTED_FOR_TYPE_FO", inserts));
	    }
	    boolean result = false;
	    // For scrollable, we'll maintain a cache of rows.  
	    int row = getRow();
	    if (row == totalCachedRows) {
	    	result = true;
	    }

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "isLast()", result);
		}
		return result;
	}

	/**
	 * Moves the cursor to the last row in this <code>ResultSet</code> object.
	 *
	 * @return <code>true</code> if the cursor is on a valid row;
	 * <code>false</code> if there are no rows in the result set
	 * @exception SQLException
	 *  
	 */
	public boolean last() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "last()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
	    if (!isOpen) {
	    	SQLException ex = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); 
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "last()", ex);
			}
		    throw ex;
	    }
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			Object[] inserts = {"ResultSet.last()"};
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_SUPPORTED_FOR_TYPE_FO", inserts));
	    }
	    boolean value = false;
	    // move the cursor to the last cached row, if there is one
	    if (totalCachedRows >= 1) {
	    	beforeFirst = false;
	    	afterLast = false;
	    	// The index is 1-based, so the cached row is read at index minus one. With no cached
	    	// rows, the cursor is left where it was and false is returned.
	    	currentRowIndex = totalCachedRows;
		    currentRow = cachedRows.get(currentRowIndex -1);
			value = true;
	    }
	    
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "last()", value);
		}
		return value;
	}

	/**
	 * Not supported; always throws an <code>SQLException</code>.
	 *
	 * @exception SQLException
	 *  
	 */
	public void moveToCurrentRow() throws SQLException {
		Object[] inserts = {"ResultSet.moveToCurrentRow()"};
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	/**
	 * Not supported; always throws an <code>SQLException</code>.
	 *
	 * @exception SQLException
	 *  
	 */
	public void moveToInsertRow() throws SQLException {
		Object[] inserts = {"ResultSet.moveToInsertRow()"};
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	/**
	 * Saves the key feedback of the last returned path in lastPosition
	 */
	private void savePosition() throws SQLException {
		// lastPosition is allocated once with the target leaf's concatenated key length. Only that
		// many bytes are copied, so the key feedback must be at least that long.
		byte[] currentPosition = ((PathSetImpl) pathSet).getLastPathKFBA();
		if (lastPosition == null) {
			int keylength = getSegmentConcatenatedKeyLength(targetLeafSegment);
			lastPosition = new byte[keylength];
		}
		System.arraycopy(currentPosition, 0, lastPosition, 0, lastPosition.length);
	return;
	}
	
	/**
	 * Moves the cursor down one row from its current position.
	 * A <code>ResultSet</code> cursor is initially positioned
	 * before the first row; the first call to the method
	 * <code>next</code> makes the first row the current row; the
	 * second call makes the second row the current row, and so on.
	 *
	 * <P>If an input stream from the previous row is open, it is
	 * implicitly closed. The ResultSet's warning chain is cleared
	 * when a new row is read.
	 *
	 * @return <code>true</code> if the new current row is valid;
	 * <code>false</code> if there are no more rows
	 * @exception SQLException
	 *  
	 */
	public boolean next() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "next()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		boolean result = false;
	    if (!isOpen) {
	    	SQLException ex = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); 
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "next()", ex);
			}
		    throw ex;
	    }

	    clearWarnings();

	    // Clob materializers still open from the previous row are closed before moving on.
	    if (openMaterializers != null) {
	        while (!openMaterializers.isEmpty()) {
	            ClobImpl mat = (ClobImpl) openMaterializers.remove(0);
	            mat.close();
	        }
	    }

	    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
		    try {
		    	if (!afterLast) {
				    updatedRow = null;
				    // maxRows caps the fetch size. For example, maxRows 10 with fetchSize 0 or 50
				    // fetches 10. With fetchSize 5, the fetch size is left unchanged.
				    if (maxRows != 0) {
				    	if (fetchSize > maxRows || fetchSize == 0) {
					    	pcb.setFetchSize(maxRows);
				    	}
				    }
				    else {
				        pcb.setFetchSize(fetchSize);
				    }
				    // The first call registers the cursor position with the connection before
				    // retrieving. With AG, all SSA lists go in one batch; otherwise only the list
				    // at pathIdx is sent.
				    if (beforeFirst) {
				    	beforeFirst = false;
	                    statement.conn.manageStatementsForCursorPosition( pcb );
				    	active = true;
				    	if (parser.hasCommandCodeAG())
						pathSet = pcb.batchRetrieve(ssaListVector, canUpdate);
				    	else 
				    	{
				    		pathSet = pcb.batchRetrieve(ssaListVector.elementAt(pathIdx), canUpdate);
				    	}
				    }
				    // Once maxRows rows have been returned, the cursor goes after last without
				    // reading further.
				    if ((maxRows != 0) && (rowCount >= maxRows)) {
				    	afterLast = true;
				    	result = false;
				    }
				    else {
				    	boolean validRow = false;
			    		if (currentRow == null) {
			    			pathIdx = 0;
							currentRow = ((PathSetImpl)pathSet).getPath();
			    		}
			    		// After XML materialization, if the next call goes to DL/I and a DB PCB
			    		// exists, the saved position is restored before reading. The flags are
			    		// cleared only after that call.
			    		if (xmlMaterializeBegan) {
							if (((PathSetImpl)pathSet).nextCallDLI()) {
								if (pcb.getAIB().getDBPCB() != null) {
									if (!equivalentPosition()) {
										if (!establishPosition(targetLeafSegment, lastPosition)) {
											SQLException ex = new SQLException(JDBCErrorMessages.getIMSBundle().getString("COULD_NOT_REPOSITION")); 
											if (logger.isLoggable(Level.FINER)) {
												logger.throwing(getClass().getName(), "next()", ex);
											}
											throw ex;
										}
									}
								}
								xmlMaterializeBegan = false;
								positionAlreadySaved = false;
							}
						} 
				    	// currentRow is a reused buffer that pathSet.next overwrites. Each
				    	// candidate is cloned before the distinct checks, which may keep it, so
				    	// kept rows are not changed by later fetches. Duplicate rows are skipped
				    	// until a distinct one is found or the path set runs out.
				    	while (!validRow && pathSet.hasNext()) {
				    		pathSet.next(currentRow);
				    		if (distinctResults) {
				    			// If there's a duplicate row we will loop around again, 
				    			// otherwise it's considered to be a valid row.
				    			if (distinctRow((PathImpl)currentRow.clone()))
				    				validRow = true;
				    		}
				    		else if (!parser.hasCommandCodeAG() && ssaListVector.size() > 1) {
				    			// If there's a duplicate row we will loop around again, 
				    			// otherwise it's considered to be a valid row.
				    			if (distinctConcatenatedKeys((PathImpl)currentRow.clone())) {
				    				validRow = true;
				    			}
				    		}
				    		else  { 
				    			// It's a valid row
				    			validRow = true;
				    		}
				    	}
				    	if (!validRow) {
				    		afterLast = true;
				    		result = false;
				    	} else {
				    		rowCount++;
				    		result = true;
							// Stores the key that distinctRow recorded for this row. That key is
							// the last one added, because only accepted rows reach here.
							if (hashedRowsKeyList != null && hashedRowsKeyList.size() > 0)
							{
								HashableByteArray key = hashedRowsKeyList.get(hashedRowsKeyList.size()-1);
								hashedRows.put(key,currentRow);
							}
				    	}
				    }
					
		    	}
		    }
		    catch (DLIException ex) {
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(getClass().getName(), "next()", ex);
				}
				// On a disconnect, the statement's result set list is cleared.
				if (ex.toString().contains("com.ibm.ims.drda.base.DisconnectException")) {
					statement.resultSets.clear();
				}
				SQLException sqlEx = new SQLException(ex.toString());
		        sqlEx.initCause(ex);
		        throw sqlEx;
		    }
		    
	    }
	    else {
	    	// Scrollable cursors use 1-based indexes into cachedRows: 0 is before first,
	    	// totalCachedRows + 1 is after last. For example, with 3 cached rows, next() from row
	    	// 3 sets the index to 4 and returns false, and repeated calls stay at 4.
	    	if ((totalCachedRows > 0) && (beforeFirst == true))
	    		beforeFirst = false;
	    	currentRowIndex = currentRowIndex + 1;
	    	if (currentRowIndex > totalCachedRows) {
	    		afterLast = true;
	    		currentRowIndex = totalCachedRows + 1;
	    		result = false;
	    	}
	    	else {
		    	currentRow = cachedRows.get(currentRowIndex -1);
	    		result = true;
	    	}
	    }
	    // When one SSA list is exhausted, the next list is retrieved and next() is called again.
	    // This recurses once per remaining list. Only after the last list does an implicit local
	    // transaction commit under autocommit, for forward-only sets.
	    if (result == false) {
	    	active = false;
	 	    try {
	 	    	if (!parser.hasCommandCodeAG() && pathIdx < (ssaListVector.size() -1) && resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
					pathIdx++;
			    	pathSet = pcb.batchRetrieve(ssaListVector.get(pathIdx));
			    	currentRow = ((PathSetImpl)pathSet).getPath();
			    	isOpen = true;
			    	afterLast = false;
			    	return next();
			    }
	 	    	TranState state = statement.conn.getPSB().getTranStateManager().getTranState();				
				if (statement.conn.getAutoCommit() && resultSetType == ResultSet.TYPE_FORWARD_ONLY && state == TranState.TRAN_IMPLICIT_LOCAL)
				{
					statement.conn.commit();
				}
		     }
			 catch (DLIException ex) {
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(getClass().getName(), "next()", ex);
				}
		 	    SQLException sqlEx = new SQLException(ex.toString());
		 	    sqlEx.initCause(ex);
		 	    throw sqlEx;
		         }
			 }
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "next()", result);
		}
		return result;
	}
	
	// Check if the row is a duplicate of one in our existing result set
	private boolean distinctRow(Path currentRow) throws SQLException { 
		boolean distinctRow = true;
		try {

			if (hashedRows == null) {
				hashedRows = new Hashtable<HashableByteArray, PathImpl>();
			}
			if (hashedRowsKeyList == null) {
				hashedRowsKeyList = new ArrayList<HashableByteArray>();
			}
			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
				if (distinctFORows == null) {
					distinctFORows = new Vector<PathImpl>();
				}
				byte[] currentValue = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				//The concatenated content of columns is being used for creating a Hash
				for (int j = 0; j < columnList.size(); j++) {
					SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) columnList
							.elementAt(j);
					if (cw.isKeyFeedbackField) {
						// we'll need to create or get a Path to access key values
						Path keyFeedbackPath = null;
						String segmentName = parser.getLeafSegment().getName();
						// One key feedback Path is built per leaf segment name and reused. Its IO
						// area is pointed at the current row's key feedback each time.
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
							if (keyFeedbackPath == null) {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						}
						else {
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths = new Hashtable<String,Path>(); 
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
						((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
						currentValue = ((PathImpl)keyFeedbackPath).getUnconvertedBytes(cw.fieldName, false);
						if (currentValue != null) {
							bos.write(currentValue);
						}
						else {
							bos.write(NULLBytes);
						}
					}
					else if(isXMLColumn(cw)) {
						currentValue = ((PathImpl)currentRow).getAIB().getDBPCB().getKeyFeedback();
						if (currentValue != null) {
						bos.write(currentValue);
						}
						else {
						bos.write(NULLBytes);
						}
					}
					else if (cw.columnType == java.sql.Types.ARRAY) {
						currentValue = ((PathImpl)currentRow).getUnconvertedBytes(cw.segmentName,cw.fieldName, false);
						if (currentValue != null) {
							bos.write(currentValue);
						}
						else {
							bos.write(NULLBytes);
						}
					}
					else if (cw.isMathExpression) {
						// A math result is stored as 8 bytes through DoubleConverter. When the
						// evaluation reports null through wasNull(), the null marker is written
						// instead.
						DoubleConverter converter = new DoubleConverter();
						Double currentMathValue = new Double(evaluateMathExpression(cw.mathEquation, cw.variables));
						if (wasNull()) {
							currentValue = null;
						}
						else {
							currentValue = new byte[8];
							converter.writeObject(currentValue, 0, 8, currentMathValue, null);
						}
						if (currentValue != null) {
							bos.write(currentValue);
						}
						else {
							bos.write(NULLBytes);
						}
					}
				}
				final HashableByteArray columnsAsBytes = new HashableByteArray(bos.toByteArray());
				if (! hashedRows.containsKey(columnsAsBytes)) {
					//For FORWARD_ONLY nothing is getting added in to hashedRows
					distinctFORows.addElement((PathImpl)currentRow);
					// The key goes only into the list here. next() later pairs the last listed key
					// with the accepted row in hashedRows, and containsKey above checks against
					// hashedRows, so a key counts only once its row has been accepted.
					hashedRowsKeyList.add(columnsAsBytes);
					distinctRow = true;
				}
				else
				{
					distinctRow = false;
				}
			}
			else { // For scrollable
				byte[] currentValue = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				//The concatenated content of columns is being used for creating a Hash
				for (int j = 0; j < columnList.size(); j++) {
					SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) columnList
							.elementAt(j);
					if (cw.isKeyFeedbackField) {
						// we'll need to create or get a Path to access key values
						Path keyFeedbackPath = null;
						String segmentName = parser.getLeafSegment().getName();
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
							if (keyFeedbackPath == null) {
								keyFeedbackPath = buildKeyFeedbackPath();
								keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						}
						else {
							keyFeedbackPath = buildKeyFeedbackPath();
							keyFeedbackPaths = new Hashtable<String,Path>(); 
							keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
						((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
						currentValue = ((PathImpl)keyFeedbackPath).getUnconvertedBytes(cw.fieldName, false);
						if (currentValue != null) {
							bos.write(currentValue);
						}
						else {
							bos.write(NULLBytes);
						}
					}
					else if (cw.fieldName != "ALL" && !cw.isMathExpression && isXMLColumn(cw)) {
						byte[] currentXMLkfba = ((PathImpl)currentRow).getAIB().getDBPCB().getKeyFeedback();
						if (currentXMLkfba != null) {
							bos.write(currentXMLkfba);
						}
						else {
							bos.write(NULLBytes);
						}
						}
					else if (cw.columnType == java.sql.Types.ARRAY) {
						currentValue = ((PathImpl)currentRow).getUnconvertedBytes(cw.segmentName,cw.fieldName, false);
						if (currentValue != null) {
							bos.write(currentValue);
						}
						else {
							bos.write(NULLBytes);
						}
					}
					else if (cw.isMathExpression) {
						DoubleConverter converter = new DoubleConverter();
						Double currentMathValue = new Double(evaluateMathExpression(cw.mathEquation, cw.variables));
						if (wasNull()) {
							currentValue = null;
						}
						else {
							currentValue = new byte[8];
							converter.writeObject(currentValue, 0, 8, currentMathValue, null);
						}
						if (currentValue != null) {
							bos.write(currentValue);
						}
						else {
							bos.write(NULLBytes);
						}
					}
				}
				final HashableByteArray columnsAsBytes = new HashableByteArray(bos.toByteArray());
				// This branch also only appends to hashedRowsKeyList. The duplicate check still
				// reads hashedRows.
				if (hashedRows.containsKey(columnsAsBytes)) {
					distinctRow = false;
				}
				else {
					hashedRowsKeyList.add(columnsAsBytes);
					distinctRow = true;
				}
			}
		}
		catch (Exception ex) {
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "distinctRow(Path)", ex);
			}
	        SQLException sqlEx = new SQLException(ex.toString());
	        sqlEx.initCause(ex);
	        throw sqlEx;
		}

		return distinctRow;
	}
	
	// Check if the row is a duplicate of one in our existing result set, based on duplicate key feedback
	private boolean distinctConcatenatedKeys(Path currentRow) {
		boolean distinctConcatenatedKeys = true;
		
		if (distinctKeyFeedback == null) {
			distinctKeyFeedback = new Vector<PathImpl>();
		}
		// Linear scan over all previously accepted rows, stopping at the first equal key feedback.
		// Only a distinct row is stored for later comparisons.
		for (int i=0;i < distinctKeyFeedback.size()&&distinctConcatenatedKeys;i++) {
			PathImpl existingRow = distinctKeyFeedback.elementAt(i);
			boolean distinctKeyFeedbackPath = false;
			byte[] existingKeyFeedback = null;
			byte[] currenKeyFeedback = null;
				currenKeyFeedback = currentRow.getAIB().getDBPCB().getKeyFeedback();
				existingKeyFeedback = existingRow.getAIB().getDBPCB().getKeyFeedback();
			if (!rowsEqual(existingKeyFeedback, currenKeyFeedback)) {
				distinctKeyFeedbackPath = true;
			}
			else {
				distinctConcatenatedKeys = false;
			}
		}
		if (distinctConcatenatedKeys) {
			distinctKeyFeedback.addElement((PathImpl)currentRow);
		}

		return distinctConcatenatedKeys;
	}	
	
	/**
	 * Returns the IMS name of the first key field whose key type is 2201, after marking it for
	 * retrieval in the segment's SSA list. Returns null when no field matches.
	 */
	private String getUniqueKeyFieldName(String segmentName) throws SSANotFoundInListException, DLIException {
		PSBImpl psb= pcb.getPSB();
		
		// get key field name from DB data structures 
		String keyFieldName = null;
		Vector<DatabaseField> fields = psb.getDatabaseSegment(pcb.getPSB().getIMSName(), pcb.getIMSName(), segmentName).getKeyFields();
		Iterator<DatabaseField> fieldIter = fields.iterator();
		while(fieldIter.hasNext()){
			DatabaseField field = fieldIter.next();
			if (field.getKeyType() == 2201) {
				((SSAListImpl)pcb.getSSAList(segmentName)).markFieldForRetrieval(segmentName, field.getIMSName(), true);
				keyFieldName = field.getIMSName();
				return keyFieldName;
			}
		}
		
		return null;
	}
	
	private boolean rowsEqual(byte[] currentRowData, byte[] existingRowData) {

		boolean rowsEqual = true;
		// Two null arrays count as equal; a single null, or arrays of different lengths, count as
		// unequal.
		if (currentRowData == null && existingRowData == null) {
			return true;
		}
		if (currentRowData == null || existingRowData == null) {
			return false;		
		}
		if (currentRowData.length != existingRowData.length) {
			rowsEqual = false;
		}
		if (rowsEqual) {
			for (int i = 0; i < currentRowData.length; i++) {
				if (currentRowData[i] != existingRowData[i]) {
					rowsEqual = false;
				}
			}
		}
		return rowsEqual;
	}

	/**
	 * Moves the cursor to the previous row in this
	 * <code>ResultSet</code> object.
	 *
	 * @return <code>true</code> if the cursor is on a valid row;
	 * <code>false</code> if there are no more rows
	 * @exception SQLException
	 *  
	 */
	public boolean previous() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "previous()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
	    if (!isOpen) {
	    	SQLException ex = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED")); 
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "previous()", ex);
			}
		    throw ex;
	    }
	    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			Object[] inserts = {"ResultSet.previous()"};
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_SUPPORTED_FOR_TYPE_FO", inserts));
	    }
		boolean result = false;
		clearWarnings();
		if (totalCachedRows>0 && afterLast == true)
			afterLast = false;
		// The index is clamped at 0. For example, previous() from row 1 gives 0, sets beforeFirst
		// and returns false.
		currentRowIndex = currentRowIndex - 1;
		if (currentRowIndex<1) { 
			beforeFirst = true;
			result = false;
			currentRowIndex = 0;
		}
		else {
			currentRow = cachedRows.get(currentRowIndex -1);
			result = true;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(getClass().getName(), "previous()", result);
		}
		return result;
	}
	
}
