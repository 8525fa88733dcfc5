package com.ibm.ims.jdbc;

import com.ibm.ims.dli.DBMapImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.QualificationStatement;
import com.ibm.ims.dli.SSAImpl;
import com.ibm.ims.dli.SSAListImpl;
import com.ibm.ims.dli.types.TypeConverter;
import com.ibm.ims.dli.types.XMLClobConverter;
import com.ibm.ims.dli.types.XMLConverter;
import com.ibm.ims.dli.util.TranState;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC result set over an IMS PCB. Scrollable cursor methods work on cachedRows and are rejected
 * with an SQLException for TYPE_FORWARD_ONLY. Every public method except close() and
 * closeInternal() throws once the result set is closed.
 */
public class ResultSetImpl implements ResultSet {
	

    
   
    /**
     * Logging variable.
     */
    private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
   

    
    /** Reference to the enclosing StatementImpl. */
    protected StatementImpl statement;
    
    /** The result set type. */
    private int resultSetType;
    
    /** The parser for the SQL statement. */
    private SQLForDLIParser parser;
    
    /** Reference to the IMS PCB object. */
    private PCBImpl pcb;
    
    /** The SSAList objects required to retrieve data. */
    private Vector<SSAListImpl> ssaListVector;
    
    /** If the query allows updates. */
    protected boolean canUpdate = true;
    
    /** Indicates the cursor is positioned before the first row. */
    private boolean beforeFirst = true;
    
    /** Indicates the cursor is positioned after the last row. */
    private boolean afterLast = false;
    
    /** The current row data. */
    protected PathImpl currentRow;
    
    /** The row holding pending updates. */
    private PathImpl updatedRow;
    
    /** Whether the result set is open or closed. */
    private boolean isOpen = false;
    
    /** Hashtable of the selected fields. */
    private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
    
    /** The list of fields to be selected. */
    private Vector columnList;
    
    /** Array of all rows. */
    private ArrayList<PathImpl> cachedRows = null;
    
    /** Total rows cached. */
    private int totalCachedRows = 0;
    
    /** Index to indicate what row accessed from cachedRows. */
    private int currentRowIndex = 0;
    
    /** List of open ClobImpl materializers */
    protected Vector openMaterializers = null;
    

    /** Flag to indicate whether xml materialization has started*/
	private boolean xmlMaterializeBegan = false;
	
	/**
	 * Leaf segment name that equivalentPosition accepts when the current key feedback is shorter
	 * than the saved one.
	 */
	protected String targetLeafSegment ;
	/**
	 * Key feedback bytes saved from an earlier call. equivalentPosition requires this to be set
	 * before it is called and throws if it is null.
	 */
	protected byte lastPosition[];
 
    /**
     * Checks a field from the IMS data buffer against an SQL statement.
     * 
     * @param field1 value from the WHERE clause of a SQL statement.
     * 
     * @param field2 value from the IMS data buffer.
     * 
     * @return 1 if field1 is greater than field2, -1 if field1 is lower than
     *         field2, 0 if they are equal.
     */
    private int compareField(byte[] field1, byte[] field2) {
        // Walk across each byte of the array this way the check will be long,
        // short, or integer
        final byte highOrderBitMask = (byte) 0x80;

        // Compares the two keys byte by byte as unsigned values. A byte with its high bit set
        // sorts above one without, so 0x80 is greater than 0x7F even though Java reads them as
        // -128 and 127. When both high bits match, the signed comparison gives the same order as
        // an unsigned one. Only field1.length bytes are compared, so field2 must be at least that
        // long, and any extra bytes in field2 are ignored.
        for (int i = 0; i < field1.length; i++)
        {
            // If the high order bit of the byte is on we have to treat the byte
            // as positive. Go ahead and use
            // the bit mask to determine if we should shift the byte to account
            // for this.
            if (((field1[i] & highOrderBitMask) >>> 7) > ((field2[i] & highOrderBitMask) >>> 7))
            {
                return 1;
            }
            else if (((field1[i] & highOrderBitMask) >>> 7) < ((field2[i] & highOrderBitMask) >>> 7))
            {
                return -1;
            }
            else
            {
                // Now I need to check the rest of the byte and compare like
                // normal bytes.
                if (field1[i] > field2[i])
                {
                    return 1;
                }
                else if (field1[i] < field2[i])
                {
                    return -1;
                }
            }
        }
        return 0;
    }
    
    /**
     * Determines if the current result returned is in the same position as the
     * previous result. Returns true if they are the same; false otherwise.
     * 
     * @throws SQLException if any errors occur
     * 
     * @return boolean true if the positions are the same
     */
    private boolean equivalentPosition() throws SQLException {
        // This is the concatenated key of the segment IMS is currently positioned on. It is
        // compared against the snapshot kept in lastPosition.
        final byte[] currentPosition = pcb.getAIB().getDBPCB().getKeyFeedback();

        if (lastPosition == null) {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("LAST_POSITION_NULL"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "equivalentPosition()", e);
            }
            throw e;
        }

        if (currentPosition == null) {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURRENT_POSITION_NULL"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "equivalentPosition()", e);
            }
            throw e;
        }
        
        // A shorter key feedback area means IMS stopped at a different depth. If the segment
        // reached is not the target leaf segment, the position cannot be the same one.
        if (currentPosition.length < lastPosition.length) {
        	String lastSegment = pcb.getAIB().getDBPCB().getSegmentName();
        	if (!targetLeafSegment.equalsIgnoreCase(lastSegment)) {
        		return false;
        	}
        } 
        // Only the first lastPosition.length bytes are compared. A longer current key feedback
        // whose prefix matches the saved one still counts as the same position.
        for (int i = 0; i < lastPosition.length; i++) {
        	if (lastPosition[i] != currentPosition[i]) {
        		return false;
        	}
        }
        return true;
    }
    
    /**
     * Establishes the position for a subsequent ReplaceSegment call.
     * 
     *@param segName name of the segment currently positioned on
     *@param kfba byte array representing the key feedback area
	 *
     *@return boolean true if the position was established successfully
     */
    private boolean establishPosition(String segName, byte[] kfba)  throws DLIException {
    	SSAListImpl ssaList = null;
    	ssaList = (SSAListImpl)pcb.getSSAList(segName);
    	// The key feedback is attached as a concatenated key, so the get-unique call goes straight
    	// to the segment it identifies. The returned value is the result of that get-unique call.
    	ssaList.addConcatenatedKey(segName, kfba);
        PathImpl path = (PathImpl) ((PathImpl)ssaList.getPathForRetrieveReplace());
        return pcb.getUnique(path, ssaList, false);
    }
    
    /**
     * Removes any fields that have mapping cases that cannot be returned,
     * if Select *.
     * 
     * 
     * @throws DLIException if any errors occur
     */
    private  void removeInvalidCaseFieldsFromColumnsList() throws DLIException {
        PSBImpl psb = pcb.getPSB();
        String pcbName = pcb.getName();
        HashSet<String> validCaseFields = new HashSet<String>(); 
        HashMap<String, Boolean> validControlField = new HashMap<String, Boolean>();
        HashMap<String, ArrayList<Hashtable<String,?>>> fieldNametoCaseFields = new HashMap<String,ArrayList<Hashtable<String,?>>>();
        HashMap<String,String> segmentsList = new HashMap<String,String>();
        HashSet<DBMapImpl> mapList = new HashSet<DBMapImpl>();
        Boolean whereClause = false;
        String caseName = null;
        Iterator<?> cwIter;
         
        //Search through Where Clause, to see if it exists
        for (SSAListImpl ssaList : ssaListVector) {
        	// The break leaves only the inner loop. The outer loop keeps going, which changes
        	// nothing because whereClause stays true.
        	for (SSAImpl ssaImp : ssaList.getSSAsInList()) {
        			if (!ssaImp.getQualificationStatements().isEmpty()) {
        				whereClause = true;
        				break;
        			}
        	}
        }
        //check for Select *
        if (whereClause && (parser.getSelectAll() || parser.containsSelectAllInSegmentOnly)) {
        	cwIter = columnList.iterator();
        	while(cwIter.hasNext()) {
        		SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) cwIter.next();
        		// Only the keys are used: the set of segments that the selected columns come from.
        		segmentsList.put(cw.segmentName, cw.fieldName);
        	}

        	for (String segName : segmentsList.keySet()) { 
        		DatabaseSegment seg = psb.getDatabaseSegment(pcb.getPSB().getIMSName(),  pcbName, segName);
        		if (seg.getControlFieldToMapReference() != null) {
        			Collection<DBMapImpl> mapValue = seg.getControlFieldToMapReference().values();
        			mapList.addAll(mapValue);
        		}
        	}
    	
// Storing all the control fields + applicable Values and their 'applicable fields' for Case
        	for (SSAListImpl ssaList : ssaListVector) {
        		for (SSAImpl ssaImp : ssaList.getSSAsInList()) {
        			for (QualificationStatement qs : ssaImp.getQualificationStatements()) {
            			String fieldName = qs.getFieldName();
            			Iterator<DBMapImpl> maps = mapList.iterator();
                        while(maps.hasNext()) {
                        	DBMapImpl map  = maps.next();
                        	if (map.getControlField().getBaseField().getName().equalsIgnoreCase(fieldName)) {
                        		Object controlValue = qs.getValue();
                    			// The value is wrapped in a ByteBuffer because ByteBuffer equality
                    			// depends on content, which lets the case-ID map be keyed by byte
                    			// values. A plain byte[] would only match the identical array. The
                    			// cast assumes the qualification value is a byte[].
                    			ByteBuffer controlValueWrapper = ByteBuffer.wrap((byte[]) controlValue);
                    			caseName = (String) map.getCaseIDToCaseNameReference().get(controlValueWrapper);
                        		if(!(validControlField.containsKey(fieldName))) {
                        			// -14888 is the EBCDIC "EQ" relational operator
                        			if(qs.getRelationalOp() == -14888) {
                        				validControlField.put(fieldName, true);
                        				// An unknown control value produces a null caseName, so no
                        				// case fields are recorded for it. The field can still be
                        				// marked valid, and its map fields are then removed unless
                        				// another EQ selects a case.
                        				if(caseName != null && map.getCaseNameToCaseIDReference().containsKey(caseName)) {
                        					//First case recorded for this control field
                        					if (!(fieldNametoCaseFields.containsKey(fieldName))) {                        							
                        						fieldNametoCaseFields.put(fieldName, new ArrayList<Hashtable<String,?>>(Arrays.asList((Hashtable<String,?>) map.getCaseNameToCaseReference().get(caseName))));
                        					}
                        					else {
                        						fieldNametoCaseFields.get(fieldName).add((Hashtable<String,?>)map.getCaseNameToCaseReference().get(caseName));
                                			}                        	
                        				}	
                        			}
                        			else{
                        				validControlField.put(fieldName, false);
                        			}
                        		}
                        		else {
                        			// A control field stays valid only while every qualification
                        			// on it uses EQ. Several EQ values add their cases together.
                        			// Any other operator marks the field invalid and discards the
                        			// cases collected so far.
                        			if((qs.getRelationalOp() == -14888) && (validControlField.get(fieldName))) {
                        				validControlField.put(fieldName, true);
                        				if (caseName != null && map.getCaseNameToCaseIDReference().containsKey(caseName)) {
                        					if (!(fieldNametoCaseFields.containsKey(fieldName))) {
                        						fieldNametoCaseFields.put(fieldName, new ArrayList<Hashtable<String,?>>(Arrays.asList((Hashtable<String,?>) map.getCaseNameToCaseReference().get(caseName))));                                  	          
                        					}
                        					else {            				
                        						fieldNametoCaseFields.get(fieldName).add((Hashtable<String,?>)map.getCaseNameToCaseReference().get(caseName));
                        					}
                        				}
                        			}
                        			else {
                        				validControlField.put(fieldName, false);
                        				fieldNametoCaseFields.remove(fieldName);
                        			}
                        		}
                        	}
                    	}
            		}
        		}
        	}

        	
//Collect the fields of all selected map cases as valid fields
			for (ArrayList<Hashtable<String,?>> array : fieldNametoCaseFields.values()) {
				for (Hashtable<String, ?> ht : array) {
					validCaseFields.addAll(ht.keySet());
                }
            }				
		
        		
//Comparing each column from the ColumnList, and deleting invalid MapFields
        	@SuppressWarnings("unchecked")
			Vector<String> temp = (Vector<String>) columnList.clone();
        	// The loop walks a clone so that columnList can be modified inside it without breaking
        	// the iterator.
        	Iterator<?> iter = temp.iterator();
        	while(iter.hasNext()) {
        		SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper) iter.next();
        		Iterator<DBMapImpl> maps = mapList.iterator();
        		while(maps.hasNext()) {
        			DBMapImpl map = maps.next();
        			// A null here means the WHERE clause never qualified this map's control field,
        			// so the map's fields are left alone.
        			if (validControlField.get(map.getControlField().getBaseField().getName()) != null) {
        				// A column is dropped only when it is a map field, its control field was
        				// qualified with EQ alone, and it is not in any case selected by those
        				// values. Map fields whose control field is unqualified, or qualified with
        				// another operator, are kept.
        				if(map.getMapFields().containsKey(cw.fieldName) && ((validControlField.get(map.getControlField().getBaseField().getName())) && !(validCaseFields.contains(cw.fieldName)))) {
        					columnList.remove(cw);
        					selectFieldList.remove(cw.fieldName);
        				}
        			}
        		}
        	}
        }
    }
    
    protected void setXmlBegan() throws SQLException {
    	// Only forward-only result sets set the flag and save their position. Scrollable ones move
    	// through cachedRows instead.
    	if (resultSetType  == ResultSet.TYPE_FORWARD_ONLY) {
    		xmlMaterializeBegan = true;
    	    savePosition();
    	}
    	
    }
    

    

    /**
     * Retrieves the absolute row number. A negative number is offset from the last row.
     * 
     * @param row the absolute row number
     * 
     * @return true if the row is not null after the change,false otherwise
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "absolute(int)", row);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        
        if (!isOpen)
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "absolute(int)", e);
            }
            throw e;
        }
        
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
        {
			Object [] inserts = new Object[1];
			inserts[0] = "ResultSet.absolute(int)";
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_SUPPORTED_FOR_TYPE_FO", inserts));
        }
        
        // Row 0 is not a valid position. Use beforeFirst() to move before the first row.
        if (row == 0)
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("ABSOLUTE_ROW_ZERO"));
        }
        currentRowIndex = row;
        
        if (currentRowIndex < 0) //negative rows count back from the last row, -1 being the last
        {
            // Negative rows count back from the end: with 5 cached rows, -1 gives (-1+1)+5 = 5 and
            // -2 gives 4. Any value at or below -6 gives 0 or less and puts the cursor before the
            // first row.
            currentRowIndex = (currentRowIndex+1) + totalCachedRows;
        }
        
        boolean result = false;
        
        // currentRow is not cleared here; only the flags mark the cursor as off the rows. With no
        // cached rows, beforeFirst() and afterLast() leave the flags unchanged and false is
        // returned.
        if (currentRowIndex <= 0)
        {
            beforeFirst();
        }
        else if (currentRowIndex > totalCachedRows)
        {
            afterLast();
        }
        else
        {
            result = true;
            beforeFirst = false;
            afterLast = false;
            // currentRowIndex is 1-based while cachedRows is 0-based.
            currentRow = (PathImpl) cachedRows.get(currentRowIndex - 1);
        }

        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(this.getClass().getName(), 
                "absolute(int)", Boolean.valueOf(result));
        }
        return result;
    }
    
        
    /**
     * Moves the cursor to the end of the ResultSet, just after the last row.
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public void afterLast() throws SQLException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(this.getClass().getName(), "afterLast()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        
        if (!isOpen)
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "afterLast()", e);
            }
            throw e;
        }
        
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
        {
			Object [] inserts = new Object[1];
			inserts[0] = "ResultSet.afterLast()";
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_SUPPORTED_FOR_TYPE_FO", inserts));
        }
        
        if (totalCachedRows >= 1) //no effect if no rows
        {
            afterLast = true;
            beforeFirst = false;
            // The index sits one past the last row, matching the out-of-range value used by
            // absolute.
            currentRowIndex = totalCachedRows + 1;
        }
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(this.getClass().getName(), "afterLast()");
        }
    }
    
	/**
	 * Looks up the field's converter through the PSB. A DLIException is rethrown as an
	 * SQLException that keeps it as the cause.
	 */
	private TypeConverter getTypeConverter(SQLForDLIParser.ColumnWrapper cw) throws SQLException {
		DatabaseField field;
		TypeConverter converter;
		PSBImpl psb = pcb.getPSB();
		try {
			field  =  psb.getDatabaseSegment(pcb.getPSB().getIMSName(),  pcb.getName(), cw.segmentName).getField(cw.fieldName);
		} catch (DLIException e) {
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}         
		try {
			converter = field.getTypeConverter();
		} catch (DLIException e) {
			throw new SQLException(e);
		}
		return converter;
	}

	private boolean isXMLColumn(SQLForDLIParser.ColumnWrapper cw) throws SQLException {
		DatabaseField field;
		TypeConverter converter;
		PSBImpl psb = pcb.getPSB();
		try {
			field  =  psb.getDatabaseSegment(pcb.getPSB().getIMSName(), pcb.getName(), cw.segmentName).getField(cw.fieldName);
		} catch (DLIException e) {
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}
		try {
			converter = field.getTypeConverter();
		} catch (DLIException e) {
			throw new SQLException(e);
		}
		// Both the XML converter and the XML CLOB converter count as XML columns.
		return ( converter instanceof XMLConverter ||  converter instanceof XMLClobConverter);
	}


    /**
     * Moves the cursor to the front of the ResultSet, just before the first
     * row.
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public void beforeFirst() throws SQLException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(this.getClass().getName(), "beforeFirst()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        
        if (!isOpen)
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "beforeFirst()", e);
            }
            throw e;
        }

        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
        {
			Object [] inserts = new Object[1];
			inserts[0] = "ResultSet.beforeFirst()";
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_SUPPORTED_FOR_TYPE_FO", inserts));
        }

        if (totalCachedRows >= 1) //no effect if no rows
        {
            beforeFirst = true;
            afterLast = false;
            // Index 0 stands for "before the first row". Real rows run from 1 to totalCachedRows.
            currentRowIndex = 0;
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(this.getClass().getName(), "beforeFirst()");
        }

    }

    
    /**
     * Undoes any changes made to the current row.
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "cancelRowUpdates()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen)
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "cancelRowUpdates()", e);
            }
            throw e;
        }
        
        // Drops the pending row only. Nothing is sent to IMS.
        updatedRow = null;
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(this.getClass().getName(), "cancelRowUpdates()");
        }
    }

    
    /**
     * Clears the warnings reported on the result set.
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public void clearWarnings() throws SQLException {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "clearWarnings()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (isOpen)
        {
            // Warnings are kept on the current row, so with no current row there is nothing to
            // clear.
            if (currentRow != null)
            {
                currentRow.clearWarnings();
           }
            
            if (logger.isLoggable(Level.FINER))
            {
                logger.exiting(this.getClass().getName(), "clearWarnings()");
            }
        }
        else
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "clearWarnings()", e);
            }
            throw e;
        }

    }

  
    /**
     * Closes the result set.
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public void close() throws SQLException {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "close()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (isOpen)
        {
            // Materializers are removed from the list as they are closed, so each is closed once.
            // This happens before any commit.
            if (openMaterializers != null) //close open clob materializers
            { 
                while (!openMaterializers.isEmpty()) 
                {
                    ClobImpl c = (ClobImpl)openMaterializers.remove(0);
                    c.close();
                }
            } 
            
            TranState tranState =
                statement.conn.getPSB().getTranStateManager().getTranState();

            // The commit is issued only under auto-commit and only for an implicit local
            // transaction. Other transactions are left to the caller.
            if (statement.conn.getAutoCommit())
            {
                // Implicitly commit when the transaction is implicit local.
                if (tranState == TranState.TRAN_IMPLICIT_LOCAL)
                {
                	statement.conn.commit();
                }
            }
            
            statement.resultSetClosed(this);
            
        }
        // This is cleared even when the result set was already closed, so a repeated close() does
        // nothing further.
        isOpen = false;
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(this.getClass().getName(), "close()");
        }

    }

    /**
     * Same commit rule as close(), but it uses commitInternal and neither closes the materializers
     * nor calls statement.resultSetClosed.
     */
    public void closeInternal() throws SQLException
    {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "closeInternal()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (isOpen)
        {
            TranState tranState =
                statement.conn.getPSB().getTranStateManager().getTranState();

            if (statement.conn.getAutoCommit())
            {
                // Implicitly commit when the transaction is implicit local.
                if (tranState == TranState.TRAN_IMPLICIT_LOCAL)
                {
                	statement.conn.commitInternal();
                }
            }
            
        }
        isOpen = false;
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(this.getClass().getName(), "closeInternal()");
        }

    }
    /**
     * Deletes the current row from the database.
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public void deleteRow() throws SQLException {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "deleteRow()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen)
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "deleteRow()", e);
            }
            throw e;
        }


        // canUpdate defaults to true. When it is false, the method throws without touching the
        // database.
        if (canUpdate) {
            try {
                // Deletes the segment at the PCB's current position. The cursor, currentRow and
                // cachedRows are left unchanged.
                pcb.delete();
            } catch (DLIException e) {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.throwing(this.getClass().getName(), "deleteRow()", e);
                }

                SQLException sqlException = new SQLException(e.toString());
                sqlException.initCause(e);
                throw sqlException;
            }
        } else {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(this.getClass().getName(), "deleteRow()");
        }
    }

    
    

    /**
     * Lookups a column by name and returns it index.
     * 
     * @param columnName the name of the column
     * 
     * @return int the index of the column
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public int findColumn(String columnName) throws SQLException {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "findColumn(String)", columnName);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        if (!isOpen)
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "findColumn(String)", e);
            }
            throw e;
        }

        int columnIndex = 0;
        // Lookup is by upper-cased name with exact equals, so stored aliases and names only match
        // in upper case.
        columnName = columnName.toUpperCase();

        SQLForDLIParser.ColumnWrapper cw = null;
        boolean found = false;
        for (int i = 0; i < columnList.size() && !found; i++) {
            cw = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(i);
            // An aliased column can be found only by its alias, never by its segment or field
            // name.
            if (cw.aliased) {
                if (cw.asAlias.equals(columnName)) {
                    found = true;
                    columnIndex = i + 1;
                }
            } else {
                // SEGMENT.FIELD must match both parts. A bare name matches the first column with
                // that field name, whichever segment it comes from.
                int index = columnName.indexOf('.');
                if (index != -1) {
                    String segmentName = columnName.substring(0, index);
                    String colName = columnName.substring(index + 1);

                    if (cw.segmentName.equals(segmentName)
                					&& cw.fieldName.equals(colName)) {
                        found = true;
                        columnIndex = i + 1;
                    }
                } else if (cw.fieldName.equals(columnName)) {
                	found = true;
                	columnIndex = i + 1;
                } 
            }
        }

        if (!found) {
        	Object [] inserts = new Object[1];
        	inserts[0] = columnName;
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(this.getClass().getName(), 
                "findColumn(String)", Integer.valueOf(columnIndex));
        }

        // JDBC column indexes are 1-based.
        return columnIndex;
    }

    
    /**
     * Moves the cursor to the first row.
     * 
     * @throws SQLException if any errors occur
     */
    @Override
    public boolean first() throws SQLException
    {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(this.getClass().getName(), "first()");
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        
        if (!isOpen)
        {
            SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "first()", e);
            }
            throw e;
        }
        
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
        {
			Object [] inserts = new Object[1];
			inserts[0] = "ResultSet.first()";
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_SUPPORTED_FOR_TYPE_FO", inserts));
        }
        
        boolean value = false;
        if (totalCachedRows >= 1) //no effect if no rows
        {
            beforeFirst = false;
            afterLast = false;
            currentRowIndex = 1;
            // The first row is cachedRows element 0. With no cached rows, the cursor and flags are
            // left unchanged and false is returned.
            currentRow = cachedRows.get(currentRowIndex - 1);
            value = true;
        }
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(this.getClass().getName(), "first()", Boolean.valueOf(value));
        }
        
        return value;
    }
}
