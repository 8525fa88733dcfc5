package com.ibm.ims.jdbc;
import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DBArray;
import com.ibm.ims.dli.DBStruct;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.FieldEntry;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.types.TypeConverter;
import com.ibm.ims.dli.types.XMLClobConverter;
import com.ibm.ims.dli.types.XMLConverter;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC result set over DL/I rows. Each getter routes a column to one of four sources: the PCB key
 * feedback area, the aggregate RESULTSEGMENT row, an evaluated math expression or function, or the
 * segment field in the current path.
 */
public class ResultSetImpl implements ResultSet {
    private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

	protected StatementImpl statement;
	private int resultSetConcurrency;

    private SQLForDLIParser parser;
    private PCBImpl pcb;
    
	/**
	 * Column values can be read only when both flags are false. Otherwise every getter throws
	 * CURSOR_NOT_VALID.
	 */
	private boolean beforeFirst = true;
	private boolean afterLast = false;
	protected PathImpl currentRow;
	private DatabaseSegment aggregateDatabaseSegment;
	
	private boolean isOpen = false;
	
	/**
	 * Name lookups upper-case the requested name before using it as a key, so a name only matches
	 * if it is stored here in upper case.
	 */
	private Hashtable<String,SQLForDLIParser.ColumnWrapper> selectFieldList;
	private Vector columnList;
	private int numberOfColumns; 

	private boolean haveAggregateOrMath;
	/**
	 * This map is created on the first key feedback read. It holds one path per segment name, and
	 * later rows reuse it.
	 */
	private Hashtable<String,Path> keyFeedbackPaths;
	private Hashtable<String,String> keyFeedbackColumnNames;
	
	/**
	 * Set true by key feedback reads and false by aggregate and segment field reads. Math reads
	 * leave it unchanged.
	 */
	private boolean kfbRead;
	
	/**
	 * Only aggregate reads set this flag. Other reads leave the previous value in place.
	 */
	private boolean wasNullAggregateIndicator;
	

	@Override
	public int getInt(int columnIndex) throws SQLException {
		// Dump input parameter and thread
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getInt(int)", columnIndex);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		int value = 0;
		// The index is checked before the open state, so a bad index on a closed result set
		// reports INVALID_COLUMN_INDEX. JDBC indexes start at 1 and columnList at 0, so index 1
		// reads element 0.
		if((columnIndex >= 1) && (columnIndex <= numberOfColumns)) {
			if( isOpen ){
				if(afterLast || beforeFirst)
				{        
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
				}
				try {
	                SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex-1);
			        //non-aggregate or scalar function or math expression
	                if( column.isKeyFeedbackField && !haveAggregateOrMath )
	                {
				    	// Key feedback request
	                	Path keyFeedbackPath = null;
				    	// A read by index keys the cached path on the leaf segment name. A read by
				    	// name keys it on the segment mapped to the field in
				    	// keyFeedbackColumnNames.
				    	String segmentName = parser.getLeafSegment().getName(); 
				    	// The path is built once per segment name. Later reads only re-point its
				    	// IO area.
				    	if( keyFeedbackPaths != null ){
				    		keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
				    		if( keyFeedbackPath == null ){
				    			keyFeedbackPath = buildKeyFeedbackPath();
				    			keyFeedbackPaths.put(segmentName,keyFeedbackPath);
				    		}
				    	}
				    	else {
				    		keyFeedbackPath = buildKeyFeedbackPath();
				    		keyFeedbackPaths = new Hashtable<String,Path>();
				    		keyFeedbackPaths.put(segmentName,keyFeedbackPath);
				    	}
				    	// Read the key feedback area
                        ((PathImpl) keyFeedbackPath).setIOArea( currentRow.getAIB().getDBPCB().getKeyFeedback() );
						// The cached path was just re-pointed at the current key feedback area, so
						// a path kept from an earlier row reads this row's keys.
						value = ((PathImpl) keyFeedbackPath).getInt(column.fieldName, false);
						kfbRead = true;
	                }
			        else if( haveAggregateOrMath && 
					          (!column.isMathExpression || column.isAggregate) && !column.isMathFunction ){
			        	// Aggregate request
                        if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) == true) {
                        	// isFieldNull returns a Boolean that may be null. The null test before
                        	// the comparison avoids unboxing null. On a null aggregate the
                        	// returned value stays 0, and wasNull must be checked.
                        	wasNullAggregateIndicator = true;
                        }
                        else {
				    		//column names are unique in RESULTSEGMENT therefore we do not need to qualify the name with segment
							value = (currentRow).getInt("RESULTSEGMENT", column.asAlias);
							// When aggregates or math are present, plain columns come from
							// RESULTSEGMENT too, because only non-aggregate math expressions and
							// math functions are excluded from this branch.
							wasNullAggregateIndicator = false;
                        }
						kfbRead = false;
			        }
	                else if( column.isMathExpression && !column.isMathFunction )
	                {
	                	if (column.isScalarConstant) {
							// The constant's text must be an integer literal. For example "5"
							// gives 5, while "5.0" throws NumberFormatException, which is
							// unchecked and not turned into an SQLException by the catch below.
							value = Integer.parseInt(column.scalarValue.toString());
	                	}
	                	else {
	                		// The double-to-int cast truncates toward zero, so 7.9 gives 7 and
	                		// -7.9 gives -7. Values out of range clamp to Integer.MAX_VALUE or
	                		// MIN_VALUE, and NaN gives 0.
	                		value = (int) evaluateMathExpression(column.mathEquation, column.variables);
	                	}
			        }
			        else if( column.isMathFunction ) {
	                	value = (int) evaluateMathFunction(column); 
			        }
	                else {
				    	// Regular segment field request
						value = currentRow.getInt(column.segmentName, column.fieldName, false);
						kfbRead = false;
	                }
				}
				catch (DLIException e) {
			        if(logger.isLoggable(Level.FINER)) {
			            logger.throwing(getClass().getName(), "getInt(int)", e);
			        }
					// The DLIException is kept as the cause so callers can still reach the DL/I
					// detail.
					SQLException sqlException = new SQLException(e.toString());
	                sqlException.initCause(e);
					throw sqlException;
				}
				// Dump return value
		        if(logger.isLoggable(Level.FINER)) {
		            logger.exiting(getClass().getName(), "getInt(int)", value);
		        }
		        
				return value;
			} else {
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
		        if(logger.isLoggable(Level.FINER)) {
		            logger.throwing(getClass().getName(), "getInt(int)", e);
		        }
				throw e;
			}
		} else {
			Object[] inserts = {Integer.toString(columnIndex), Integer.toString( numberOfColumns ) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX",inserts));
		}
	}

	@Override
	public int getInt(String columnName) throws SQLException {
		// Dump input parameter and thread
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getInt(String)", columnName);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		int value = 0;
		if( isOpen ) {
			if(afterLast || beforeFirst)
			{        
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
			}
			// A null name throws NullPointerException here. Upper-casing uses the default locale.
			columnName = columnName.toUpperCase();
			try {
				SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
				// An unknown name fails inside the try block. The thrown SQLException is not a
				// DLIException, so it passes the catch unchanged.
				if( cw == null )
				{
					Object[] inserts = {columnName};
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND",inserts));
				}
                if( cw.isKeyFeedbackField && !haveAggregateOrMath )
                {
			    	// Key feedback request
                	Path keyFeedbackPath = null;
			    	// Key feedback fields map to their own segment, so each segment gets its own
			    	// cached path.
			    	String segmentName = keyFeedbackColumnNames.get( cw.fieldName );
			    	if( keyFeedbackPaths != null ){
			    		keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
			    		if( keyFeedbackPath == null ){
			    			keyFeedbackPath = buildKeyFeedbackPath();
			    			keyFeedbackPaths.put(segmentName,keyFeedbackPath);
			    		}
			    	}
			    	else {
			    		keyFeedbackPath = buildKeyFeedbackPath();
			    		keyFeedbackPaths = new Hashtable<String,Path>();
			    		keyFeedbackPaths.put(segmentName,keyFeedbackPath);
			    	}
			    	// Read the key feedback area
                    ((PathImpl) keyFeedbackPath).setIOArea( currentRow.getAIB().getDBPCB().getKeyFeedback() );
					value = ((PathImpl) keyFeedbackPath).getInt(cw.fieldName, false);
					kfbRead = true;
                }
                else if( haveAggregateOrMath && 
                          (!cw.isMathExpression || cw.isAggregate) && !cw.isMathFunction ){
                	// Aggregate request
                	if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) == true) {
                		wasNullAggregateIndicator = true;
                	}
                	else {
						// This passes false as a third argument, while the by-index variant calls
						// the two-argument getInt.
						value = (currentRow).getInt("RESULTSEGMENT", cw.asAlias, false);
						wasNullAggregateIndicator = false;
                	}
					kfbRead = false;
                }
                else if( cw.isMathExpression && !cw.isMathFunction )
                {
			    	// Math expr request
                	if( cw.isScalarConstant )
                		value = Integer.parseInt( cw.scalarValue.toString() );
                	else
                		value = (int) evaluateMathExpression(cw.mathEquation, cw.variables);
                }
                else if( cw.isMathFunction ) {
                	value = (int) evaluateMathFunction(cw); 
                }
                else {
			    	// Regular segment field request
					value = currentRow.getInt(cw.segmentName, cw.fieldName, false);
					kfbRead = false;
                }
			} catch (DLIException e) {
                if(logger.isLoggable(Level.FINER)) {
                    logger.throwing(getClass().getName(), "getInt(String)", e);
                }
				SQLException sqlException = new SQLException(e.toString());
                sqlException.initCause(e);
				throw sqlException;
			}
			// Dump return value
            if(logger.isLoggable(Level.FINER)) {
                logger.exiting(getClass().getName(), "getInt(String)", value);
            }
			return value;
		} else {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if(logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getInt(String)", e);
            }
			throw e;
		}
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		// Dump input parameter and thread
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getLong(int)", columnIndex);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		long value = 0;
		if((columnIndex >= 1) && (columnIndex <= numberOfColumns)) {
			if( isOpen ){
				if(afterLast || beforeFirst)
				{        
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
				}
				try {
	                SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex-1);
	                // non-aggregate or scalar function or math expression
	                if( column.isKeyFeedbackField && !haveAggregateOrMath )
	                {
				    	// Key feedback request
	                	Path keyFeedbackPath = null;
				    	String segmentName = parser.getLeafSegment().getName(); 
				    	if( keyFeedbackPaths != null ){
				    		keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
				    		if( keyFeedbackPath == null ){
				    			keyFeedbackPath = buildKeyFeedbackPath();
				    			keyFeedbackPaths.put(segmentName,keyFeedbackPath);
				    		}
				    	}
				    	else {
				    		keyFeedbackPath = buildKeyFeedbackPath();
				    		keyFeedbackPaths = new Hashtable<String,Path>();
				    		keyFeedbackPaths.put(segmentName,keyFeedbackPath);
				    	}
				    	// Read the key feedback area
                        ((PathImpl) keyFeedbackPath).setIOArea( currentRow.getAIB().getDBPCB().getKeyFeedback() );
						value = ((PathImpl) keyFeedbackPath).getLong(column.fieldName, false);
						kfbRead = true;
	                }
	                else if( haveAggregateOrMath && 
					          (!column.isMathExpression || column.isAggregate) && !column.isMathFunction ){
				    	// Aggregate request
                        if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) == true) {
                        	wasNullAggregateIndicator = true;
                        }
                        else {
				    		//column names are unique in RESULTSEGMENT therefore we do not need to qualify the name with segment
							value = (currentRow).getLong("RESULTSEGMENT", column.asAlias);
							wasNullAggregateIndicator = false;
                        }
						kfbRead = false;
			        }
		         	else if( column.isMathExpression && !column.isMathFunction )
		             {
					    // Math expr request
		              	if( column.isScalarConstant ) {
				    		// Same rule as for int: the constant's text must parse as a long, and
				    		// "2.5" throws NumberFormatException.
				    		value = Long.parseLong(column.scalarValue.toString());
		              	}
			    		else {
			         		// The cast truncates toward zero and clamps to Long.MAX_VALUE or
			         		// MIN_VALUE. NaN gives 0.
			         		value = (long) evaluateMathExpression(column.mathEquation, column.variables);
			    		}
		             }
		             else if( column.isMathFunction ) {
		              	value = (long) evaluateMathFunction(column); 
		             }
		             else {
				    	// Regular segment field request
						value = currentRow.getLong(column.segmentName, column.fieldName, false);
						kfbRead = false;
		             }
				} catch (DLIException e) {
			        if(logger.isLoggable(Level.FINER)) {
			            logger.throwing(getClass().getName(), "getLong(int)", e);
			        }
					SQLException sqlException = new SQLException(e.toString());
	                sqlException.initCause(e);
					throw sqlException;
				}
				// Dump return value
		        if(logger.isLoggable(Level.FINER)) {
		            logger.exiting(getClass().getName(), "getLong(int)", value);
		        }
		        
				return value;
			} else {
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
		        if(logger.isLoggable(Level.FINER)) {
		            logger.throwing(getClass().getName(), "getLong(int)", e);
		        }
				throw e;
			}
		} else {
			Object[] inserts = {Integer.toString(columnIndex), Integer.toString( numberOfColumns ) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX",inserts));
		}
	}

	@Override
	public long getLong(String columnName) throws SQLException {
		// Dump input parameter and thread
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getLong(String)", columnName);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		long value = 0;
		if( isOpen ) {
			if(afterLast || beforeFirst)
			{        
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
			}
			columnName = columnName.toUpperCase();
			try {
				SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
				if( cw == null )
				{
					Object[] inserts = {columnName};
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND",inserts));
				}
                if( cw.isKeyFeedbackField && !haveAggregateOrMath )
				{
			    	//Key feedback request
                	Path keyFeedbackPath = null;
			    	String segmentName = keyFeedbackColumnNames.get( cw.fieldName );
			    	if( keyFeedbackPaths != null ){
			    		keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
			    		if( keyFeedbackPath == null ){
			    			keyFeedbackPath = buildKeyFeedbackPath();
			    			keyFeedbackPaths.put(segmentName,keyFeedbackPath);
			    		}
			    	}
			    	else {
			    		keyFeedbackPath = buildKeyFeedbackPath();
			    		keyFeedbackPaths = new Hashtable<String,Path>();
			    		keyFeedbackPaths.put(segmentName,keyFeedbackPath);
			    	}
			    	// Read the key feedback area
                    ((PathImpl) keyFeedbackPath).setIOArea( currentRow.getAIB().getDBPCB().getKeyFeedback() );
					value = ((PathImpl) keyFeedbackPath).getLong(cw.fieldName, false);
					kfbRead = true;
				}
                else if( haveAggregateOrMath && 
                          (!cw.isMathExpression || cw.isAggregate) && !cw.isMathFunction ){
			    	// Aggregate request
                	if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) == true) {
                		wasNullAggregateIndicator =true;
                	}
                	else {
						// Plain columns are also read from RESULTSEGMENT here, by alias, whenever
						// the query has aggregates or math.
						value = (currentRow).getLong("RESULTSEGMENT", cw.asAlias, false);
						wasNullAggregateIndicator =false;
                	}
					kfbRead = false;
		         }
		         else if( cw.isMathExpression && !cw.isMathFunction )
		         {
			    		// Math expr request
			         if( cw.isScalarConstant )
				    		value = Long.parseLong(cw.scalarValue.toString());
			    		else
				    	   value = (long) evaluateMathExpression(cw.mathEquation, cw.variables);
		         }
		         else if( cw.isMathFunction ) {
		           value = (long) evaluateMathFunction(cw); 
		         }
		         else {
				    	// Regular segment field request
					value = currentRow.getLong(cw.segmentName, cw.fieldName, false);
					kfbRead = false;
		         }
			} catch (DLIException e) {
				if(logger.isLoggable(Level.FINER)) {
					logger.throwing(getClass().getName(), "getLong(String)", e);
				}
				SQLException sqlException = new SQLException(e.toString());
				sqlException.initCause(e);
				throw sqlException;
			}
			// Dump return value
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(getClass().getName(), "getLong(String)", value);
			}
			return value;
		} else {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			if(logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getLong(String)", e);
			}
			throw e;
		}
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Dump entry, thread and exit
		if(logger.isLoggable(Level.FINER)){
			logger.entering(getClass().getName(),"getMetaData()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
			logger.exiting(getClass().getName(),"getMetaData()");
		}
		
		// A new metadata object is built on every call from the current column list. The
		// connection must be a ConnectionImpl for the cast to succeed.
		return new ResultSetMetaDataImpl(((ConnectionImpl) statement.getConnection()).getPSB(), pcb.getName(), columnList, aggregateDatabaseSegment, resultSetConcurrency);
	}
	
	/**
	 * @see java.sql.ResultSet#getObject(int)
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// Dump input parameter and thread
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(getClass().getName(), "getObject(int)", columnIndex);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		
		Object value = null;
		if((columnIndex >= 1) && (columnIndex <= numberOfColumns)) {
			if( isOpen ){
				if(afterLast || beforeFirst)
				{        
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
				}
				try {
					SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex-1);
			        //non-aggregate or scalar function or math expression
					if( column.isKeyFeedbackField && !haveAggregateOrMath )
					{
				    	// Key feedback request
						Path keyFeedbackPath = null;
				    	String segmentName = parser.getLeafSegment().getName(); 
				    	if( keyFeedbackPaths != null ){
				    		keyFeedbackPath = (Path)keyFeedbackPaths.get(segmentName);
				    		if( keyFeedbackPath == null ){
				    			keyFeedbackPath = buildKeyFeedbackPath();
				    			keyFeedbackPaths.put(segmentName,keyFeedbackPath);
				    		}
				    	}
				    	else {
				    		keyFeedbackPath = buildKeyFeedbackPath();
				    		keyFeedbackPaths = new Hashtable<String,Path>();
				    		keyFeedbackPaths.put(segmentName,keyFeedbackPath);
				    	}
				    	// Read the key feedback area
                        ((PathImpl) keyFeedbackPath).setIOArea( currentRow.getAIB().getDBPCB().getKeyFeedback() );
						value = ((PathImpl) keyFeedbackPath).getObject(column.fieldName, false);
						kfbRead = true;
	                }
			        else if( haveAggregateOrMath && 
					          (!column.isMathExpression || column.isAggregate) && !column.isMathFunction ){
				    	// Aggregate request
                        if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) == true) {
                        	wasNullAggregateIndicator = true;
                        }
                        else {
				    		//column names are unique in RESULTSEGMENT therefore we do not need to qualify the name with segment
                        	value = (currentRow).getObject("RESULTSEGMENT", column.asAlias);
                        	wasNullAggregateIndicator = false;
                        }
						kfbRead = false;
			        }
		         	else if( column.isMathExpression && !column.isMathFunction )
		             {
					    // Math expr request
		              	if( column.isScalarConstant ) {
		              		// A scalar constant is returned as the stored object, not converted to
		              		// Double.
		              		value = column.scalarValue;
		              	}
			    		else {
			         		// Evaluated expressions and functions always come back as Double from
			         		// getObject, whatever their value.
			         		value = new Double(evaluateMathExpression(column.mathEquation, column.variables));
			    		}
		             }
		             else if( column.isMathFunction ) {
		              	value = new Double(evaluateMathFunction(column)); 
		             }
		             else {
						// Regular segment field request
						TypeConverter typeConverter = getTypeConverter(column);
						// XML Field
						if ((typeConverter instanceof XMLConverter) ||
							(typeConverter instanceof XMLClobConverter))
							{
							if (column.xqueryExpression == null) {
								// Build KFBA byte array from Key Feedback area
								byte[] XMLkfba = null;
								// Only the first kfbaLength bytes of the key feedback area are
								// copied, into a new array. The copy is taken when getObject runs.
								// System.arraycopy throws if the feedback area is shorter than
								// this length.
								int kfbaLength = getSegmentConcatenatedKeyLength( column.segmentName );
								XMLkfba = new byte[kfbaLength];
								System.arraycopy( currentRow.getAIB().getDBPCB().getKeyFeedback(), 0, XMLkfba, 0, kfbaLength );
	
								String schemaFile;
								Clob clobValue;
								if (typeConverter instanceof XMLConverter)
								{
									// The schema comes from the base field's converter, which is
									// looked up by the qualified name "segment.field" in the
									// current path.
									schemaFile = ((XMLConverter)((FieldEntry) currentRow.getFieldsInPath().get(column.segmentName + '.' + column.fieldName)).getBaseField().getTypeConverter()).getXMLSchema();
								}
								else
								{
									schemaFile = ((XMLClobConverter)((FieldEntry) currentRow.getFieldsInPath().get(column.segmentName + '.' + column.fieldName)).getBaseField().getTypeConverter()).getXMLSchema();
								}
								
								// The Clob receives the key copy, the segment name, the PCB, the
								// validation flag and this result set, rather than the field
								// bytes.
								clobValue = new ClobImpl(schemaFile, XMLkfba, column.segmentName, pcb, column.xmlValidate, this);
								value = clobValue;
							}
						}
						// Not an XML field
						else {
	                   		value = currentRow.getObject(column.segmentName, column.fieldName, false);
							// DL/I struct and array values are wrapped in the JDBC Struct and
							// Array implementations. Other values are returned as the path
							// produced them.
							if( value instanceof DBStruct) 
								value = new StructImpl((DBStruct) value);
							else if( value instanceof DBArray)
								value = new ArrayImpl((DBArray)  value);
							kfbRead = false;
						}					
		            }
				} catch (DLIException e) {
			        if(logger.isLoggable(Level.FINER)) {
			            logger.throwing(getClass().getName(), "getObject(int)", e);
			        }
					SQLException sqlException = new SQLException(e.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
				// Dump return value
		        if(logger.isLoggable(Level.FINER)) {
		            logger.exiting(getClass().getName(), "getObject(int)", value);
		        }
		        
				return value;
			} else {
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
		        if(logger.isLoggable(Level.FINER)) {
		            logger.throwing(getClass().getName(), "getObject(int)", e);
		        }
				throw e;
			}
		} else {
			Object[] inserts = {Integer.toString(columnIndex), Integer.toString( numberOfColumns ) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX",inserts));
		}
	}
}
