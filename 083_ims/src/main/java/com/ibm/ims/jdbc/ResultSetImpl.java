package com.ibm.ims.jdbc;
import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.FieldEntry;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.PathSet;
import com.ibm.ims.dli.SSAListImpl;
import com.ibm.ims.dli.util.TranState;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.script.ScriptEngine;
import com.ibm.ims.dli.types.DoubleConverter;
import com.ibm.ims.dli.types.LongConverter;
import com.ibm.ims.dli.types.PackedDecimalConverter;
import com.ibm.ims.dli.types.StringConverter;
import com.ibm.ims.dli.types.TypeConverter;
import com.ibm.ims.dli.types.ZonedDecimalConverter;
import com.ibm.ims.jdbc.SQLForDLIParser.ColumnWrapper;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import com.ibm.ims.dli.AIBImpl;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import com.ibm.ims.dli.DBMapImpl;
import com.ibm.ims.dli.QualificationStatement;
import com.ibm.ims.dli.SSAImpl;
import com.ibm.ims.dli.types.XMLClobConverter;
import com.ibm.ims.dli.types.XMLConverter;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.io.InputStream;
import java.sql.Array;
import java.sql.Blob;
import java.io.Reader;
import java.sql.Clob;
import java.util.Calendar;
import java.util.TimeZone;
import com.ibm.ims.dli.DBArray;
import com.ibm.ims.dli.DBStruct;
import java.sql.ResultSetMetaData;
import java.sql.Ref;
import java.sql.Statement;
import java.util.Map;
import com.ibm.ims.dli.DLIWarning;
import java.net.URL;
import java.sql.SQLWarning;
import com.ibm.ims.dli.PathSetImpl;
import com.ibm.ims.dli.SSANotFoundInListException;
import com.ibm.ims.dli.t2.T2PCBImpl;
import java.sql.NClob;
import java.io.CharArrayReader;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.RowId;
import java.sql.SQLXML;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ResultSetImpl implements ResultSet {

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
	
	private static final String RESULT_SEGMENT_NAME = "RESULTSEGMENT";
	private static final String KEY_FEEDBACK_SEGMENT_NAME = "KFBSEGMENT";
	
	private static final String AGGREGATE_AVG_COUNT = "_COUNT";
	private static final String AGGREGATE_AVG_TOTAL = "_TOTAL";
	private static final String AGGREGATE_COUNT_ALL_COLUMN_NAME = "ALL";
	
	public static final String DFSIOSEGMENT_FIELD = "DFSIOSEG_";
	
	private ScriptEngine mathEngine;
	
	protected StatementImpl statement;
	private int resultSetType;
	private int resultSetConcurrency;
	private int fetchDirection = FETCH_FORWARD;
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
	protected boolean isVariableLength = false;
	protected String llField = null;
	private PathImpl updatedRow;
	private DatabaseSegment aggregateDatabaseSegment;
	private Path rowWithAggregates;
	private boolean isOpen = false;
	
	private Hashtable<String,SQLForDLIParser.ColumnWrapper> selectFieldList;
	private Vector columnList;
	private int numberOfColumns;
	
	private boolean distinctResults;
	
	private ArrayList<PathImpl> cachedRows = null;
	
	// byte array wrapper usable as a hash key, compared by content
	protected class HashableByteArray {
		protected final byte[] bytes;
		
		/**
		 * The array is stored by reference. Changing it after this object is used as a hash key
		 * would change its hash and break lookups.
		 */
		protected HashableByteArray(byte[] data) {
			bytes = data;
		}
		
		@Override
		public boolean equals(Object o) {
			return Arrays.equals(bytes, ((HashableByteArray) o).bytes);
		}
		
		@Override
		public int hashCode() {
			return Arrays.hashCode(bytes);
		}
	}
	
	private ArrayList<HashableByteArray> hashedRowsKeyList = null;
	private Hashtable<HashableByteArray, PathImpl> hashedRows = null;
	private byte[] NULLBytes = {0, 120, 78, 85, 76, 76};
	private byte[] CONSTBytes = {0, 120, 67, 79, 78, 83, 84, 0};
	private int totalCachedRows = 0;
	private int currentRowIndex = 0;
	
	// aggregates
	private boolean haveCount;
	private boolean countAll;
	private boolean haveGroupBy;
	private boolean haveAggregate;
	private boolean haveMath;
	private boolean haveAggregateOrMath;
	private boolean inAggregateCalc;
	private Vector<SQLForDLIParser.ColumnWrapper> groupByList;
	private Hashtable<Integer, Long> groupCount;
	private boolean limitResults;
	
	// order by
	private Vector orderByList;
	
	protected Vector openMaterializers = null;
	protected boolean positionAlreadySaved = false;
	private boolean xmlMaterializeBegan = false;
	protected String targetLeafSegment;
	protected byte[] lastPosition;
	private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> countDistinctEntries;
	private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> avgDistinctEntries;
	private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> sumDistinctEntries;
	private Hashtable<String, Path> keyFeedbackPaths;
	private Hashtable<String, String> keyFeedbackColumnNames;
	private Vector<PathImpl> distinctFORows;
	private Vector<PathImpl> distinctKeyFeedback;
	private boolean kfbRead;
	private boolean active = false;
	private boolean wasNullAggregateIndicator;
	private Vector<SQLForDLIParser.ColumnWrapper> aggregateColumns;
	
    public ResultSetImpl(StatementImpl statement, SQLForDLIParser parser, int resultSetType, int resultSetConcurrency) throws SQLException {
    	if (logger.isLoggable(Level.FINER)) {
			Object[] parms = new Object[2];
			parms[0] = "ResultSet type = " + resultSetType;
			parms[1] = "ResultSet concurrency = " + resultSetConcurrency; 
	    	logger.entering(this.getClass().getName(), "ResultSetImpl(StatementImpl, SQLForDLIParser, int, int)",  parms);
	    	logger.finer("Thread ID: " + Thread.currentThread().getId());
    	}
    	this.statement = statement;
    	this.parser = parser;
    	this.resultSetType = resultSetType;
    	maxRows = statement.getMaxRows();
    	// A FETCH FIRST n ROWS clause replaces the statement's maxRows.
    	if (parser.getHaveFetchFirst()) {
    		maxRows = parser.getFetchFirstNRows();
    	}
    	fetchSize = statement.getFetchSize();
    	distinctResults = parser.areResultsUnique();
		this.xmlMaterializeBegan = false;
    	// updatability is disallowed for SELECT DISTINCT results
    	if (fetchSize != 1 || resultSetType != ResultSet.TYPE_FORWARD_ONLY || distinctResults) {
    		canUpdate = false;
    	}
    	pcb = parser.getPCB();
    	// The max-row limit goes to the PCB only when no aggregate, DISTINCT or ORDER BY is
    	// present. Otherwise it is set to 0 so every row is read, and the limit is applied later
    	// to the cached list.
    	if (!parser.getHaveAggregate() && !distinctResults && !parser.getHaveOrderBy()) { // datastore will handle max rows if no aggregates and result set is not distinct (we manually eliminate non-distinct rows) and no order by (we do order by next)
    		pcb.setMaxRowsOverride(maxRows);
    	} else {
    		pcb.setMaxRowsOverride(0);
    	}
    	ssaListVector = parser.getSSAListVector();
    	selectFieldList = parser.getSelectFieldList();
    	// This is a copy, so columns removed below leave the parser's own list untouched.
    	// numberOfColumns is taken from this trimmed copy.
    	columnList = (Vector)parser.getColumnList().clone();
  	  	
    	// When the connection's getLLField setting is off, a 2-byte array field at offset 0 of a
    	// variable-length segment is dropped from the column list.
    	if (!this.statement.conn.getLLField()) {
      	  PSBImpl psb = pcb.getPSB();
      	  String pcbName = pcb.getName();
      	  Iterator<SQLForDLIParser.ColumnWrapper> iter = parser.getColumnList().iterator();
      	  try {
      		  while (iter.hasNext()) {
      			  SQLForDLIParser.ColumnWrapper cw = iter.next();
      			  if (cw.columnType==Types.ARRAY&&!cw.isKeyFeedbackField) {
      				  DatabaseSegment seg = psb.getDatabaseSegment(pcb.getPSB().getIMSName(), pcbName, cw.segmentName);
      				  if (seg.isVariableLength()) {
      					  // A field named explicitly in the select list, by name or by alias, is
      					  // always kept.
      					  if (selectFieldList.containsKey(cw.fieldName) || selectFieldList.containsKey(cw.asAlias)) {
      						  continue;
      					  }
      					  FieldEntry entry = seg.getFieldEntry(cw.fieldName);
      					  if (entry.getOffset()==0&&entry.getBaseField().getLength()==2) {
    						  columnList.remove(cw);
      					  }
      				  }
      			  }
      		  }
      		 } catch (DLIException e) {
     			if (logger.isLoggable(Level.FINER)) {
    				logger.throwing(this.getClass().getName(), "ResultSetImpl(StatementImpl, SQLForDLIParser, int, int)", e);
    			}
    			SQLException sqlException = new SQLException(e.getMessage());
    			sqlException.initCause(e);
    			throw sqlException;
    		 }
    	}
    	
    	if (this.statement.conn.getRemoveInvalidCaseFields()) {
    		try {
    			removeInvalidCaseFieldsFromColumnsList();
    		} catch (DLIException e) {
    			if (logger.isLoggable(Level.FINER)) {
    				logger.throwing(this.getClass().getName(), "ResultSetImpl(StatementImpl, SQLForDLIParser, int, int)", e);
    			}
    			SQLException sqlException = new SQLException(e.getMessage());
    			sqlException.initCause(e);
    			throw sqlException;
    		}
    	}
    	
    	// When updates were already ruled out, the requested concurrency is ignored and the result
    	// set reports read-only.
    	if (!canUpdate) {
    		this.resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    	} else {
    		this.resultSetConcurrency = resultSetConcurrency;
    		if (this.resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
    			canUpdate = false;
    		}
    		// check if PSB is readonly, if so, disallow updates
    		PSBImpl psb = pcb.getPSB();
    		String procopts = psb.getProcopts(psb.getIMSName(), pcb.getName());
    		// A null or empty PROCOPT leaves the requested concurrency in force. A non-empty one
    		// that contains neither "A" nor "R" disables updates.
    		if (procopts != null && !procopts.isEmpty() && !procopts.contains("A") && !procopts.contains("R")) {
    			canUpdate = false;
    		}
    	}
    	
    	numberOfColumns = columnList.size();

    	if (parser.getHaveKeyFeedbackFields()) {
    		keyFeedbackColumnNames = parser.getForeignKeyList();
    	}
   
    	isOpen = true;   
    	targetLeafSegment = this.parser.getOptimizedLeafSegmentName();
    	
    	// scroll-insensitive result sets fetch and cache their rows, then page through the cached list on the client
    	
    	if (this.resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
    		// The fetch direction and the aggregate flags are read only for scroll-insensitive
    		// result sets. Other types keep their defaults.
    		fetchDirection = statement.getFetchDirection();
        	haveCount = parser.getHaveCount();
        	countAll = parser.getHaveCountAll();
        	haveGroupBy = parser.getHaveGroupBy();
        	if (haveGroupBy) {
        		determineGroupByColumns();
        	}
        	if (parser.getHaveAverage()) {
        		groupCount = new Hashtable<Integer, Long>();
        	}
        	haveAggregate = parser.getHaveAggregate();
        	haveMath = parser.getHaveMath();
        	haveAggregateOrMath = haveAggregate | haveMath;
        	if (haveAggregateOrMath) {
        		buildResultSetWithAggregates();
        	}
        	
        	this.statement.conn.manageStatementsForCursorPosition(pcb);
        	
        	// all rows are cached if the statement requires more than one pass
        	
        	if (haveCount || countAll || haveGroupBy || haveAggregate || parser.getHaveOrderBy()) {
        		limitResults = true;
        		cacheAllRows();
        	} else {
        		cacheRows();
        	}
        	
        	// Sorting happens before the row limit is applied, so the rows that survive are the
        	// first ones in sorted order.
        	if (parser.getHaveOrderBy()) {
           		orderByList = parser.getOrderByList();
            	ArrayList<PathImpl> orderedCachedRows = this.mergeSortFields(cachedRows);
            	cachedRows = orderedCachedRows;
        	}
        	
        	// now limit # of rows
        	
        	if (limitResults && maxRows > 0) {
        		// For example, with maxRows 10 and 25 cached rows, clearing subList(10, 25) leaves
        		// rows 0 through 9.
        		if (maxRows < cachedRows.size()) {
        			cachedRows.subList(maxRows, cachedRows.size()).clear();
	            	cachedRows.trimToSize();        				
        		}
        	}
        	totalCachedRows = cachedRows.size();
        	
        	// All rows are in the cache by this point, so an implicit local transaction under
        	// auto-commit is committed here instead of staying open while the client pages.
        	TranState tranState = statement.conn.getPSB().getTranStateManager().getTranState();
        	if (statement.conn.getAutoCommit() && tranState == TranState.TRAN_IMPLICIT_LOCAL) {
      		  statement.conn.commit();
        	}
    	}
			
		if (logger.isLoggable(Level.FINER)) {
		   	logger.exiting(this.getClass().getName(), "ConnectionImpl(IMSDataSource)");
    	}
   }
    
    
    /**
     * Adds up the lengths of every key field in each segment from the root down to segmentName.
     * For example, a 6-byte root key and a 4-byte child key give 10. A SQLException names the
     * first segment that has no key field of type 2201.
     */
    private int getSegmentConcatenatedKeyLength(String segmentName) throws SQLException {
    	int length = 0;

    	try {
    		// get the segment hierarchy down to the given segment
    		TreeMap<Integer,DatabaseSegment> hierarchy = statement.conn.getPSB().getSegmentHierarchy(pcb.getPSB().getIMSName(), pcb.getName(), segmentName);
    		Iterator<DatabaseSegment> iter = hierarchy.values().iterator();
    		DatabaseSegment segment = null;
    		while(iter.hasNext()) {
    			segment = iter.next();
    			Vector keyFields = segment.getKeyFields();
    			boolean keyFound = false;
    			if (keyFields != null) {
    				DatabaseField field =  null;
    				for (int i = 0; i < keyFields.size(); i++) {
    					field = (DatabaseField)keyFields.elementAt(i);
    					if (field.getKeyType() == 2201) {
    						keyFound = true;
    					}
    					length = length + field.getLength();
    				}
    			}
    			// This check runs per segment, so one segment without such a key fails the whole
    			// length calculation.
    			if (!keyFound) {
	        		Object[] inserts = {segment.getName()};
            		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NONUNIQUEKEYED_SEGMENT_IN_XML_RETRIEVE", inserts));
    			}
    		}
    	} catch (DLIException e) {
   			SQLException sqlException = new SQLException(e.toString());
    		sqlException.initCause(e);
    		throw sqlException;
    	}
    	return length;
    }
    
    /**
     * Builds a one-segment path whose fields are the key fields of the leaf's ancestors, each
     * named SEGMENT_FIELD. The fields are laid out back to back, so ancestor keys of 6 and 4 bytes
     * sit at offsets 0 and 6 in a segment of length 10.
     */
    private Path buildKeyFeedbackPath() throws SQLException {
    	try {
    		DatabaseSegment keyFeedbackDatabaseSegment = new DatabaseSegment(KEY_FEEDBACK_SEGMENT_NAME, KEY_FEEDBACK_SEGMENT_NAME, 0);
    		int currentOffset = 0;
   		
    		DatabaseSegment leafSegment = this.parser.getLeafSegment();
    		
    		// get the segment hierarchy down to the leaf segment
    		TreeMap<Integer,DatabaseSegment> hierarchy = statement.conn.getPSB().getSegmentHierarchy(pcb.getPSB().getIMSName(), pcb.getName(), leafSegment.getName());
    		Iterator<DatabaseSegment> iter = hierarchy.values().iterator();
    		DatabaseSegment segment = null;
    		while(iter.hasNext()) {
    			segment = iter.next();
    			// The last segment in the hierarchy is the leaf itself, and its keys are left out.
    			if (iter.hasNext()) {   			    			    			
    				Vector keyFields = segment.getKeyFields();
    				if (keyFields != null) {
    					DatabaseField field =  null;
    					for (int i = 0; i < keyFields.size(); i++) {
    						field = (DatabaseField)keyFields.elementAt(i);
    						String columnName = new StringBuffer(segment.getName()).append("_").append(field.getName()).toString();
    						int length = field.getLength();
    						DatabaseField newField = new DatabaseField(columnName, field.getType(), field.getTypeConverter(), length, field.getIMSName(), field.getKeyType(), field.getRemarks());
    						keyFeedbackDatabaseSegment.addField(newField, currentOffset);
    						currentOffset = currentOffset + length;
    					}
    				}
    			}
    		}
    		keyFeedbackDatabaseSegment.setLength(currentOffset);

    		Path keyFeedbackPath = new PathImpl();
    		((PathImpl)keyFeedbackPath).addSegment(keyFeedbackDatabaseSegment);
    		return keyFeedbackPath;
    	} catch (DLIException e) {
   			SQLException sqlException = new SQLException(e.toString());
    		sqlException.initCause(e);
    		throw sqlException;
    	}
    }
    
    /**
     * Builds the synthetic RESULTSEGMENT that holds the aggregate and math results. Its length is
     * the offset that addAggregateField returns after placing every column.
     */
    private void buildResultSetWithAggregates() throws SQLException {
    	aggregateDatabaseSegment = new DatabaseSegment(RESULT_SEGMENT_NAME, RESULT_SEGMENT_NAME, 0);
    	int currentOffset = 0;
    	// aggregateColumns is created fresh before addAggregateField runs over the column list.
    	aggregateColumns = new Vector<SQLForDLIParser.ColumnWrapper>();
    	currentOffset = addAggregateField(aggregateDatabaseSegment, columnList, currentOffset);
    	aggregateDatabaseSegment.setLength(currentOffset);
    	
    	// now put the aggregate segment into the row
    	
    	rowWithAggregates = new AggregatePathImpl();
    	((AggregatePathImpl)rowWithAggregates).addSegment(aggregateDatabaseSegment);
    }


	/**
	 * Add the fields for the aggregate and expression columns to the aggregate segment.
	 * 
	 * @return the offset following the last added field
	 */
	private int addAggregateField(DatabaseSegment aggregateDatabaseSegment, Vector<ColumnWrapper> columnList, int currentOffset) throws SQLException
	{
		ColumnWrapper cw = null;
		DatabaseSegment segment = null;
		DatabaseField field = null;
		DatabaseField newField = null;
		try
		{
			// Each field starts at currentOffset, which then advances by the field's length. The
			// order of columnList therefore fixes the segment layout.
			for (int i=0; i<columnList.size(); i++)
			{
				cw = columnList.elementAt(i);
				segment = null;
				field = null;
				if (cw.isKeyFeedbackField)
				{
					// A key feedback name splits at its first underscore: "A_B_C" gives segment
					// "A" and field "B_C". With no underscore, segment and field stay null.
					int index = cw.fieldName.indexOf('_');
					if (index != -1)
					{
						segment = statement.conn.getPSB().getDatabaseSegment( this.pcb.getPSB().getIMSName(), this.pcb.getName(), 
																			  cw.fieldName.substring(0, index));
						field = segment.getField(cw.fieldName.substring(index+1));
					}
				}
				else if (cw.isMathExpression)
				{
					// For a String scalar, the field length is the string length, so "ABC" takes 3
					// bytes.
					if (cw.scalarValue != null && cw.scalarValue instanceof String)
					{
						switch (cw.columnType)
						{
							case 2006:
							case 2007:
							case 2014:
							case 2015:
								newField = new DatabaseField(cw.asAlias, String.class, new StringConverter(), ((String)cw.scalarValue).length(), null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += ((String)cw.scalarValue).length();
								aggregateColumns.add(cw);
								break;
							case 2008:
							case 2009:
								Class<?> type = Long.class;
								TypeConverter typeConverter = new LongConverter();
								newField = new DatabaseField(cw.asAlias, type, typeConverter, 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
						}
					}
					else
					{
						if (cw.variables != null)
						{
							// Variables are laid out first, so their fields come before the
							// expression's own field. The returned offset carries on from there.
							currentOffset = addAggregateField(aggregateDatabaseSegment, cw.variables, currentOffset);
						}
						switch (cw.columnType)
						{
							case 2004:
							case 2012:
								newField = new DatabaseField(cw.asAlias, Double.class, new DoubleConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								// Types 2004 and 2012 take three 8-byte fields: the value,
								// alias_COUNT and alias_TOTAL. That is 24 bytes in all, in that
								// order.
								DatabaseField newField2 = new DatabaseField(cw.asAlias + "_COUNT", Long.class, new LongConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField2, currentOffset);
								currentOffset += 8;
								DatabaseField newField3 = new DatabaseField(cw.asAlias + "_TOTAL", Double.class, new DoubleConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField3, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
							case 2008:
							case 2009:
								Class<?> type = Long.class;
								TypeConverter typeConverter = new LongConverter();
								newField = new DatabaseField(cw.asAlias, type, typeConverter, 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
							case 2005:
							case 2006:
							case 2007:
							case 2013:
							case 2014:
							case 2015:
							case 2016:
							case 2017:
							case 2018:
							case 2019:
							case 2020:
							case 2022:
							case 2023:
							case 2024:
							case 2025:
							case 2026:
							case 2027:
							case 2033:
							case 2034:
							case 2035:
							case 2036:
							case 2037:
							case 2038:
							case 2039:
							case 2040:
							case 2041:
							case 2042:
							case 2043:
							case 2044:
								newField = new DatabaseField(cw.asAlias, Double.class, new DoubleConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
						}
					}
				}
				else if (!cw.isCountAll)
				{
					segment = statement.conn.getPSB().getDatabaseSegment( this.pcb.getPSB().getIMSName(), this.pcb.getName(), cw.segmentName);
					field = segment.getField( cw.fieldName);
				}
				// Rows with no alias, an alias already in the segment, or a math expression add
				// nothing here. A repeated alias therefore gets only one field, and math
				// expressions were placed above.
				if (cw.asAlias == null || aggregateDatabaseSegment.containsField(cw.asAlias) || cw.isMathExpression )
					continue;
				switch (cw.columnType)
				{
					case 2003:
						newField = new DatabaseField(cw.asAlias, field.getType(), field.getTypeConverter(), field.getLength(), field.getIMSName(), 
																		  field.getKeyType(), field.getRemarks());
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += field.getLength();
						break;
					case 2004:
					case 2012:
						Class<?> type = field.getType();
						ensureTypeOKForAggregation(cw, type);
						newField = new DatabaseField(cw.asAlias, Double.class, new DoubleConverter(), 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += 8;
						DatabaseField newField2 = new DatabaseField(cw.asAlias + "_COUNT", Long.class, new LongConverter(), 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField2, currentOffset);
						currentOffset += 8;
						DatabaseField newField3 = new DatabaseField(cw.asAlias + "_TOTAL", Double.class, new DoubleConverter(), 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField3, currentOffset);
						currentOffset += 8;
						aggregateColumns.add(cw);
						break;
					case 2005:
					case 2013:
						type = field.getType();
						ensureTypeOKForAggregation(cw, type);
						if (type == BigDecimal.class)
						{
							TypeConverter tc = field.getTypeConverter();
							int scale;
							if (tc instanceof PackedDecimalConverter)
								scale = ((PackedDecimalConverter)tc).getScale();
							else
								scale = ((ZonedDecimalConverter)tc).getScale();
							// The result is always 18 digits in a 10-byte packed field (18 digits
							// plus a sign nibble is 19 nibbles, rounded up to 10 bytes). For
							// example, scale 2 gives "S" followed by sixteen 9s and then "V99".
							int total9s = 18 - scale;
							StringBuffer typeQual = new StringBuffer("S");
							for (int j=0; j<total9s; j++)
								typeQual.append("9");
							if (scale != 0)
							{
								typeQual.append("V");
								for (int j=0; j<scale; j++)
									typeQual.append("9");
							}
							statement.conn.imsConnSpec.getTreatInvalidDecimalAsNull();
							newField = new DatabaseField(cw.asAlias, type, new PackedDecimalConverter(typeQual.toString()),10, null, 2200, null);
							aggregateDatabaseSegment.addField(newField, currentOffset);
						}
						else if (type == Byte.class || type == Short.class || type == Integer.class || type == Long.class)
						{
							type = Long.class;
							newField = new DatabaseField(cw.asAlias, type, new LongConverter(), 8, null, 2200, null);
							aggregateDatabaseSegment.addField(newField, currentOffset);
						}
						else
						{
							type = Double.class;
							newField = new DatabaseField(cw.asAlias, type, new DoubleConverter(), 8, null, 2200, null);
							aggregateDatabaseSegment.addField(newField, currentOffset);
						}
						currentOffset += newField.getLength();
						aggregateColumns.add(cw);
						break;
					case 2008:
					case 2009:
					case 2011:
						type = Long.class;
						TypeConverter typeConverter = new LongConverter();
						newField = new DatabaseField(cw.asAlias, type, typeConverter, 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += 8;
						aggregateColumns.add(cw);
						break;
					case 2006:
					case 2007:
					case 2014:
					case 2015:
						type = field.getType();
						ensureTypeOKForMaxOrMinAggregation(cw, type);
						int length = field.getLength();
						newField = new DatabaseField(cw.asAlias, type, field.getTypeConverter(), length, null, 2200, null);
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += length;
						aggregateColumns.add(cw);
						break;
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including lookup failures, leaves as an SQLException with the
			// original exception as its cause.
			SQLException sqlException = new SQLException(e.getMessage());
			sqlException.initCause(e);
			throw sqlException;
		}
		return currentOffset;
	}

	private void ensureTypeOKForAggregation(ColumnWrapper cw, Class type) throws SQLException
	{
		// Only numeric wrapper types and BigDecimal pass; anything else raises
		// INVALID_AGGREGATE_TYPE with the alias and type.
		if (type == Byte.class || type == Short.class || type == Integer.class ||
			type == Long.class || type == Double.class || type == Float.class ||
			type == BigDecimal.class)
		{
	    	return;
		}

    	Object insert[] = { cw.asAlias , type };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_AGGREGATE_TYPE",insert));
	}

	private void ensureTypeOKForMaxOrMinAggregation(ColumnWrapper cw, Class type) throws SQLException
	{
		// Unlike ensureTypeOKForAggregation, this check accepts String, Date, Time and Timestamp
		// but not Byte.
		if (type == Short.class || type == Integer.class ||
			type == Long.class || type == Double.class || type == Float.class ||
			type == BigDecimal.class || type == String.class || type == Date.class ||
			type == Time.class || type == Timestamp.class)
		{
	    	return;
		}

    	Object insert[] = { cw.asAlias , type };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_AGGREGATE_TYPE_MAX_MIN",insert));
	}

	private void determineGroupByColumns()
	{
		// The list is rebuilt on every call, in the order columns appear, including grouped
		// columns nested inside expressions.
		this.groupByList = new Vector<ColumnWrapper>();
		Iterator iter = this.columnList.iterator();
		ColumnWrapper cw = null;
		while (iter.hasNext())
		{
			cw = (ColumnWrapper)iter.next();
			if (cw.groupBy)
				this.groupByList.add(cw);
			if (cw.isMathExpression && cw.variables != null)
			{
				determineVariableGroupByColumns(cw);
			}
		}
	}

	/**
	 * This recurses through nested math expressions, so grouped columns at any depth are
	 * collected.
	 */
	private void determineVariableGroupByColumns(ColumnWrapper column)
	{
		Iterator iter = column.variables.iterator();
		ColumnWrapper cw = null;
		while (iter.hasNext())
		{
			cw = (ColumnWrapper)iter.next();
			if (cw.groupBy)
				this.groupByList.add(cw);
			if (cw.isMathExpression)
			{
				determineVariableGroupByColumns(cw);
			}
		}
	}

	/**
	 * Cache the rows in the result set.
	 * Note this method stops once maxRows rows are cached (0 means no limit)
	 * 
	 * @exception  SQLException  if a database-access error occurs
	 */
	private void cacheRows() throws SQLException
	{
		try
		{
			// The cache, the hashed rows and the key list all start empty on every call.
			this.cachedRows = new ArrayList<PathImpl>();
			this.hashedRows = new Hashtable<HashableByteArray, PathImpl>();
			this.hashedRowsKeyList = new ArrayList<HashableByteArray>();
			this.pcb.setFetchSize(0);
			int vectorIdx = 0;
			// With command code AG, all SSA lists are retrieved in one call. Otherwise they are
			// retrieved one at a time, and vectorIdx tracks the current one.
			if (this.parser.hasCommandCodeAG())
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector);
			else
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
			// maxRows is compared with cachedRows, so under grouping or aggregation the limit
			// counts output rows, not fetched ones. 0 means no limit.
			while (this.pathSet.hasNext() && (this.maxRows == 0 || this.cachedRows.size() < this.maxRows))
			{
				this.currentRow = (PathImpl)this.pathSet.next();
				if (this.distinctResults)
				{
					if (!distinctRow(this.currentRow))
					{
						// With several SSA lists, a row whose concatenated keys were already seen
						// is dropped. A non-distinct row still feeds the count or aggregate when
						// haveCount or countAll is set.
						if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1
								&& distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
						{
							if (this.haveCount || this.countAll)
							{
								if (this.haveGroupBy)
									this.handleGroups();
								else if (this.haveAggregateOrMath)
									this.applyAggregate();
							}
						}
						else if (this.haveCount || this.countAll)
						{
							if (this.haveGroupBy)
								this.handleGroups();
							else if (this.haveAggregateOrMath)
								this.applyAggregate();
						}
						// The next SSA list has to be fetched before continue. Otherwise the while
						// test sees an exhausted pathSet and stops, and the later lists are never
						// read.
						if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				else if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1)
				{
					// Rows from later SSA lists that repeat concatenated keys already seen are
					// skipped, but the switch to the next list still happens.
					if (!distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
					{
						if (!this.pathSet.hasNext() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				if (this.haveGroupBy)
					this.handleGroups();
				else if (this.haveAggregateOrMath)
					this.applyAggregate();
				else
				{
					this.cachedRows.add(this.currentRow);
					// This maps the newest key in hashedRowsKeyList to the row just cached. It
					// relies on the last key being the one added for the current row.
					if (this.hashedRowsKeyList != null && this.hashedRowsKeyList.size() > 0)
					{
						HashableByteArray key = this.hashedRowsKeyList.get(this.hashedRowsKeyList.size() - 1);
						this.hashedRows.put(key, this.currentRow);
					}
				}
				if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
				{
					vectorIdx++;
					this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
				}
			}
		}
		catch (DLIException e)
		{
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}
		// pathSet is cleared once retrieval ends, including when the maxRows limit stops the loop
		// early.
		this.pathSet = null;
	}

	/**
	 * Cache the rows in the result set.
	 * Note this method will cache all rows
	 * 
	 * @exception  SQLException  if a database-access error occurs
	 */
	private void cacheAllRows() throws SQLException
	{
		try
		{
			// Unlike cacheRows, no maxRows limit is applied, so every retrieved row is processed.
			this.cachedRows = new ArrayList<PathImpl>();
			this.hashedRows = new Hashtable<HashableByteArray, PathImpl>();
			this.hashedRowsKeyList = new ArrayList<HashableByteArray>();
			this.pcb.setFetchSize(0);
			int vectorIdx = 0;
			if (this.parser.hasCommandCodeAG())
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector);
			else
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
			// This check has to come before the loop, because an empty pathSet never enters the
			// loop body. With a count and no column of type 2003, one initialized aggregate row is
			// still produced.
			if (!this.pathSet.hasNext() && (this.haveCount || this.countAll))
			{
				boolean containsNormalColumns = false;
				for (int i=0; i<this.columnList.size(); i++)
				{
					ColumnWrapper cw = (ColumnWrapper)this.columnList.elementAt(i);
					if (cw.columnType == 2003)
						containsNormalColumns = true;
				}
				if (!containsNormalColumns)
					this.applyAggregate(); // no rows and only aggregate columns: add one initialized aggregate row
			}
			while (this.pathSet.hasNext())
			{
				this.currentRow = (PathImpl)this.pathSet.next();
				if (this.distinctResults)
				{
					if (!distinctRow(this.currentRow))
					{
						if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1
								&& distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
						{
							if (this.haveCount || this.countAll)
							{
								if (this.haveGroupBy)
									this.handleGroups();
								else if (this.haveAggregateOrMath)
									this.applyAggregate();
							}
						}
						else if (this.haveCount || this.countAll)
						{
							if (this.haveGroupBy)
								this.handleGroups();
							else if (this.haveAggregateOrMath)
								this.applyAggregate();
						}
						if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				else if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1)
				{
					if (!distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
					{
						if (!this.pathSet.hasNext() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				if (this.haveGroupBy)
					this.handleGroups();
				else if (this.haveAggregateOrMath)
					this.applyAggregate();
				else
				{
					this.cachedRows.add(this.currentRow);
					if (this.hashedRowsKeyList != null && this.hashedRowsKeyList.size() > 0)
					{
						HashableByteArray key = this.hashedRowsKeyList.get(this.hashedRowsKeyList.size() - 1);
						this.hashedRows.put(key, this.currentRow);
					}
				}
				if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
				{
					vectorIdx++;
					this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
				}
			}
		}
		catch (DLIException e)
		{
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}
		this.pathSet = null;
	}

	private void applyAggregate() throws SQLException
	{
		// The first call builds the single result row from a clone of the rowWithAggregates
		// template. Later calls fold into row 0 only when haveAggregate is set; otherwise each
		// call appends a new row.
		if (this.cachedRows.size() == 0)
		{
			PathImpl groupRow = (PathImpl)((AggregatePathImpl)this.rowWithAggregates).clone();
			((AggregatePathImpl)groupRow).initializeIOArea();
			this.cachedRows.add(groupRow);
			copyRowsFromCurrentAndAddAggregateColumns(this.columnList, groupRow);
		}
		else
		{
			if (this.haveAggregate)
			{
				applyAggregateToGroup(this.cachedRows.get(0), 0);
			}
			else
			{
				PathImpl groupRow = (PathImpl)((AggregatePathImpl)this.rowWithAggregates).clone();
				((AggregatePathImpl)groupRow).initializeIOArea();
				this.cachedRows.add(groupRow);
				copyRowsFromCurrentAndAddAggregateColumns(this.columnList, groupRow);
			}
		}
	}

    
	// Builds a byte key from the group-by columns of the current row and either applies
	// the row to the matching existing group or creates a new group row for it.
	private void handleGroups() throws SQLException {
		try {
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int j = 0; j < this.groupByList.size(); j++) {
				SQLForDLIParser.ColumnWrapper cw = this.groupByList.elementAt(j);
				
				if (cw.isKeyFeedbackField) {
			//value is the key feedback piece off the leaf of the current row
					Path keyFeedbackPath = null;
					String segmentName = this.parser.getLeafSegment().getName(); //only key feedback for the leaf segment is used

					// Key feedback paths are cached per leaf segment name and the cache is created
					// on first use.
					if (this.keyFeedbackPaths != null) {
						keyFeedbackPath  = this.keyFeedbackPaths.get(segmentName);

						if (keyFeedbackPath == null) {
							keyFeedbackPath  = buildKeyFeedbackPath();
							this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
						//Else we have the PathImpl
					} else {
						keyFeedbackPath  = buildKeyFeedbackPath();
						this.keyFeedbackPaths = new Hashtable<String, Path>();
						this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}
					
					((PathImpl) keyFeedbackPath).setIOArea(this.currentRow.getAIB().getDBPCB().getKeyFeedback()); //hook the cached path up to the key feedback area of the current row's PCB
					
					// Read only after setIOArea above, because the cached path is shared across
					// rows and must point at this row's key feedback.
					byte[] currentValue = ((PathImpl) keyFeedbackPath).getUnconvertedBytes(cw.fieldName, false);
					if (currentValue != null) {
						bos.write(currentValue);
					} else {
						bos.write(this.NULLBytes);
					}
				} else if (cw.aliased || this.haveAggregateOrMath) { //aliased or aggregate/math query
					if (this.haveMath && cw.isMathExpression) { //we know is a math expression
						if (cw.isScalarConstant) {
							// A scalar constant is identical on every row, so it adds a fixed
							// marker and never splits rows into separate groups.
							bos.write(this.CONSTBytes);
						} else if (cw.isMathFunction) { //have func of one or more fields
				        	double currentRowValue = evaluateMathFunction(cw);
				        	// The computed value becomes part of the key as its decimal text, for
				        	// example 2.5 gives the bytes "2.5".
				        	byte[] currentValue = (Double.toString(currentRowValue).getBytes());
							
							if (currentValue != null) {
								bos.write(currentValue);
							} else {
								bos.write(this.NULLBytes);
							}
						} else {
				        	double currentRowValue = evaluateMathFunction(cw);
				        	byte[] currentValue = (Double.toString(currentRowValue).getBytes());
							
							if (currentValue != null) {
								bos.write(currentValue);
							} else {
								bos.write(this.NULLBytes);
							}							
						}  
					} else { //aggregate field
						byte[] currentRowData = currentRow.getUnconvertedBytes(cw.segmentName, cw.fieldName, false);

						if (currentRowData != null) {
							bos.write(currentRowData);
						} else {
							bos.write(this.NULLBytes);
						}
					}
				} else { //simple un-aliased field
					byte[] currentValue = currentRow.getUnconvertedBytes(cw.segmentName, cw.fieldName, false);
					
					if (currentValue != null) {
						bos.write(currentValue);
					} else {
						bos.write(this.NULLBytes);
					}
				}
			}
			
			HashableByteArray groupColumnsAsBytes = new HashableByteArray(bos.toByteArray());

			if (this.hashedRows.containsKey(groupColumnsAsBytes)) { //we have an aggregate group, need to aggregate row
				// hashedRowsKeyList keeps the keys in the order their groups were created, and i
				// is the group's position in that order. The key is always found because both
				// collections are filled together below.
				int i=0;
				
				for (int j = 0; j < this.hashedRowsKeyList.size(); j++) {
					if (this.hashedRowsKeyList.get(j).equals(groupColumnsAsBytes)) {
						i=j;
						break;
					}
				}
					
				applyAggregateToGroup(this.hashedRows.get(groupColumnsAsBytes), i); //apply current row onto this grouped row
			} else { //else create a new group row
				// Each group gets a clone of the aggregate template with its own AIB and IO area,
				// so groups do not share state.
				PathImpl newGroupRow = (PathImpl) ((AggregatePathImpl) this.rowWithAggregates).clone();
				((AggregatePathImpl) newGroupRow).setAIB((AIBImpl) ((AIBImpl)this.currentRow.getAIB()).clone());
				((AggregatePathImpl) newGroupRow).initializeIOArea();
				this.cachedRows.add(newGroupRow);
				copyRowsFromCurrentAndAddAggregateColumns(columnList, newGroupRow);	
											
				this.hashedRowsKeyList.add(groupColumnsAsBytes);
				this.hashedRows.put(groupColumnsAsBytes, newGroupRow);
			}
		} catch (DLIException e) {
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);		
			throw sqlException;
		} catch (IOException e) {
			// write(byte[]) declares IOException through OutputStream, but ByteArrayOutputStream
			// writes only to memory.
			e.printStackTrace();
		}
	}


  // Copies the contents from the current row to the provided row including any
  // aggregate and math columns
  private void copyRowsFromCurrentAndAddAggregateColumns(Vector columnList, Path groupRow) throws SQLException {
    // Precondition: the group row must already be the last entry of cachedRows, because every
    // distinct table below is stored under cachedRows.size() - 1. With three cached rows, the
    // entries for this group row go under key 2. A null currentRow means there is no source row.
    // In that case aggregate columns are marked null and count columns are set to 0.
    DatabaseField field = null;
    Path keyFeedbackPath = null;
    Class type = null;
    try {
      // Columns are handled in list order. keyFeedbackPath keeps its value across iterations, but
      // every key feedback column sets it in its own iteration before reading it.
      for (int i = 0; i < columnList.size(); i++) {
        SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(i);
        
        if (column.isKeyFeedbackField) {
          // The key feedback path is built once per leaf segment name and then reused. Its IO area
          // is rebound on every call, so it reads this row's key feedback from the PCB. This step
          // dereferences currentRow, so a key feedback column needs a current row.
          String segmentName = parser.getLeafSegment().getName();
          if (keyFeedbackPaths != null) {
            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
            if (keyFeedbackPath == null) {
              keyFeedbackPath = buildKeyFeedbackPath();
              keyFeedbackPaths.put(segmentName, keyFeedbackPath);
            }
          }
          else {
            keyFeedbackPath = buildKeyFeedbackPath();
            keyFeedbackPaths = new Hashtable();
            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
          }
          ((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
        }
        
        // recurse to get columns used in expressions if they are set
        if (column.isMathExpression && column.variables != null && currentRow != null) {
          // The variables of an expression are copied into the same group row before the
          // expression itself. The nested call flushes the IO area and wraps failures in the same
          // way. An error from it therefore arrives here already as an SQLException and is wrapped
          // once more.
          copyRowsFromCurrentAndAddAggregateColumns(column.variables, groupRow);
        }

        if (!column.isAggregate && !column.isMathExpression) {

          byte[] currentValue = null;
          boolean valIsNull = false;
          if (column.isKeyFeedbackField) {
            currentValue = ((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false);
            valIsNull = keyFeedbackPath.wasNull();
          }
          else if (currentRow != null) {
            currentValue = currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false);
            valIsNull = currentRow.wasNull();
          }

          // This field is not part of an aggregate function so copy for a
          // straight feed
          if (!column.aliased && !haveAggregateOrMath) {
            if (!valIsNull) {
              ((PathImpl) groupRow).setUnconvertedBytes(column.fieldName, currentValue);
            } 
            else {
              ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.fieldName, true);
            }
          } 
          else {
            if (!valIsNull) {
              ((PathImpl) groupRow).setUnconvertedBytes(column.asAlias, currentValue);
            } 
            else {
              ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
            }
          }
        } //  if (!column.isAggregate && !column.isMathExpression)
        
        else if (column.isMathExpression && column.columnType != 2027 && !column.isMathFunction) { // functions/methods
          // A String scalar is never evaluated. 2006 and 2007 store it as is, 2008 counts it as 1,
          // and every other type writes nothing.
          if (column.scalarValue != null && column.scalarValue instanceof String) {
            switch (column.columnType) {
              case 2006:
              case 2007:
                groupRow.setString(column.asAlias, (String) column.scalarValue);
                break;
              case 2008:
                groupRow.setLong(column.asAlias, 1);
                break;
              default:
                break;
            }
          } 
          else {
            Object currentValueObj = null;
            Double currentValue = null;
            if (currentRow != null) {
              currentValueObj = evaluateFunctionExpression(column);
              // The evaluated result is parsed back through its string form. A result whose
              // toString() is not a number throws NumberFormatException, which the final catch
              // turns into SQLException. Without a current row nothing is evaluated and
              // currentValue stays null, so only branches that test currentRow first may use it.
              currentValue = new Double(currentValueObj.toString());
            }

            // put in for the column in overall group row for distinct values
            switch (column.columnType) {             
              case 2004:
                if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);  
                }
                else {
                  // This seeds the running pair used for averaging. A result of 4.5 makes this row
                  // contribute _COUNT 1 and _TOTAL 4.5.
                  groupRow.setLong(column.asAlias + "_COUNT", 1);
                  groupRow.setDouble(column.asAlias + "_TOTAL", currentValue);
                }
                break;
              case 2005:
              case 2006:
              case 2007:
                if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);  
                }
                else {
                  groupRow.setDouble(column.asAlias, currentValue);
                }
                break;
              case 2008:
                if (currentRow == null) {
                  // Without a source row, a 2008 or 2009 column is set to 0 and never to null,
                  // unlike the other types.
                  groupRow.setLong(column.asAlias, 0);
                }
                else {
                  groupRow.setLong(column.asAlias, 1);
                }
                break;
              case 2009:
                if (currentRow == null) {
                  groupRow.setLong(column.asAlias, 0);
                }
                else {
                  if (countDistinctEntries == null) countDistinctEntries = new Hashtable();
                  Vector<byte[]> countVector = new Vector();
                  byte[] currentCountDistinctValue = new byte[8];
                  DoubleConverter currentCountTypeConverter = new DoubleConverter();
                  // The result is stored as an 8-byte double, the same byte[] form the
                  // plain-column distinct entries use.
                  currentCountTypeConverter.writeObject(currentCountDistinctValue, 0, 8, currentValue, null);
                  countVector.addElement(currentCountDistinctValue);
                  Hashtable<String, Vector<byte[]>> countTable = new Hashtable(0);
                  countTable.put(column.asAlias, countVector);
                  // Distinct values for math expressions are keyed by the alias. Distinct values
                  // for plain columns are keyed by "segment.field". A reader of these tables must
                  // use the same key form the writer used.
                  countDistinctEntries.put(cachedRows.size()-1, countTable);
                  groupRow.setLong(column.asAlias, 1);
                }
                break;
              case 2012:
                if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);  
                }
                else {
                  if (avgDistinctEntries == null) avgDistinctEntries = new Hashtable();
                  Vector<byte[]> avgVector = new Vector();
                  byte[] currentAvgDistinctValue = new byte[8];
                  DoubleConverter currentAvgTypeConverter = new DoubleConverter();
                  currentAvgTypeConverter.writeObject(currentAvgDistinctValue, 0, 8, currentValue, null);
                  avgVector.addElement(currentAvgDistinctValue);
                  Hashtable<String, Vector<byte[]>> avgTable = new Hashtable(0);
                  avgTable.put(column.asAlias, avgVector);
                  avgDistinctEntries.put(cachedRows.size() - 1, avgTable);
                  groupRow.setLong(column.asAlias + "_COUNT", 1);
                  groupRow.setDouble(column.asAlias + "_TOTAL", currentValue);
                }
                break;
              case 2013:
                if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);  
                }
                else {
                  if (sumDistinctEntries == null) sumDistinctEntries = new Hashtable();
                  Vector<byte[]> sumVector = new Vector();
                  byte[] currentSumDistinctValue = new byte[8];
                  DoubleConverter currentSumTypeConverter = new DoubleConverter();
                  currentSumTypeConverter.writeObject(currentSumDistinctValue, 0, 8, currentValue, null);
                  sumVector.addElement(currentSumDistinctValue);
                  Hashtable<String, Vector<byte[]>> sumTable = new Hashtable(0);
                  sumTable.put(column.asAlias, sumVector);
                  sumDistinctEntries.put(cachedRows.size() - 1, sumTable);
                  groupRow.setDouble(column.asAlias, currentValue);
                }
                break;
              default:
                break;
            }

          } // scalarValue not a String
        } // isMathExpression
        else {
          // math expression column
          if (column.columnType == 2027) {
            // A constant expression is stored even when there is no current row.
            if (column.scalarValue != null) {
              Double currentValue = new Double(column.scalarValue.toString());
              groupRow.setDouble(column.asAlias, currentValue.doubleValue());
            }
            else {
              Double currentValue = new Double(evaluateMathExpression(column.mathEquation, column.variables));
              // The result is kept only when there is a current row and that row's most recent
              // read did not report null. Otherwise the column is marked null.
              if (currentRow != null && !currentRow.wasNull())
                groupRow.setDouble(column.asAlias, currentValue.doubleValue());
              else
                ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
            }

          } else if (column.isMathFunction) {
            // The result must be a Double, or the cast throws ClassCastException, which surfaces
            // as SQLException. The value is written first and then overridden by the null
            // indicator when the row's last read was null.
            Double currentValue = (Double) evaluateMathFunction(column);
            groupRow.setDouble(column.asAlias, currentValue.doubleValue());
            if (currentRow != null && currentRow.wasNull()) {
              ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
            }
          } else {
            // Both are cleared for each column. The cases that use them always look them up again
            // from the aggregate segment.
            field = null;
            type = null;

            switch (column.columnType) {
            case 2004:
              // value plus _COUNT and _TOTAL entries for averaging
              double currentAverageValue = 0;
              if (column.isKeyFeedbackField) {
                currentAverageValue = ((PathImpl) keyFeedbackPath).getDouble(
                    column.fieldName, false);
                groupRow.setDouble(column.asAlias, currentAverageValue);
                groupRow.setLong(column.asAlias + "_COUNT", 1);
                groupRow.setDouble(column.asAlias + "_TOTAL",
                    currentAverageValue);
              }
              else if (currentRow == null) {
                ((AggregatePathImpl) groupRow).setFieldNullIndicator(
                    column.asAlias, true);
              } 
              else {
                currentAverageValue = currentRow.getDouble(
                    column.segmentName, column.fieldName, false);
                groupRow.setDouble(column.asAlias, currentAverageValue);
                // A null source value still writes the double returned by the getter. However,
                // _COUNT and _TOTAL are 0, so the row adds nothing to the average. Rows holding
                // 10, null and 20 give _COUNT 2 and _TOTAL 30.
                if (!currentRow.wasNull()) {
                  groupRow.setLong(column.asAlias + "_COUNT", 1);
                  groupRow.setDouble(column.asAlias + "_TOTAL",
                      currentAverageValue);
                }
                else {
                  groupRow.setLong(column.asAlias + "_COUNT", 0);
                  groupRow.setDouble(column.asAlias + "_TOTAL", 0);
                }
              }
              break;
            case 2005:
              // The aggregate segment must define a field under the alias. That field's declared
              // type, not the source field's, picks the getter and setter.
              field = aggregateDatabaseSegment
                  .getField(column.asAlias);
              type = field.getType();

              if (type == BigDecimal.class) {
                BigDecimal bigDecimalSumValue = null;
                if (column.isKeyFeedbackField) {
                  bigDecimalSumValue = ((PathImpl) keyFeedbackPath).getBigDecimal(column.fieldName, false);
                  groupRow.setBigDecimal(column.asAlias, bigDecimalSumValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  bigDecimalSumValue = currentRow.getBigDecimal(column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setBigDecimal(column.asAlias, bigDecimalSumValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // type == BigDecimal.class
              else if (type == Byte.class || type == Short.class || type == Integer.class || type == Long.class) {
                long longSumValue = 0;
                if (column.isKeyFeedbackField) {
                  longSumValue = ((PathImpl) keyFeedbackPath).getLong(column.fieldName, false);
                  groupRow.setLong(column.asAlias, longSumValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  longSumValue = currentRow.getLong(column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setLong(column.asAlias, longSumValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // type == Byte.class || type == Short.class || type == Integer.class || type == Long.class
              else {
                // Any type other than BigDecimal and the integral types, such as Float or Double,
                // is carried as double.
                double doubleSumValue = 0;
                if (column.isKeyFeedbackField) {
                  doubleSumValue = ((PathImpl) keyFeedbackPath).getDouble(column.fieldName, false);
                  groupRow.setDouble(column.asAlias, doubleSumValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  doubleSumValue = currentRow.getDouble(column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setDouble(column.asAlias, doubleSumValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              }
              break;
            case 2006:
            case 2007:
            case 2014:
            case 2015:
              field = aggregateDatabaseSegment
                  .getField(column.asAlias);
              type = field.getType();

              // Each type keeps its own getter and setter, so the value reaches the group row in
              // its declared type without conversion.
              if (type == String.class) {
                String stringAggregateValue = null;
                if (column.isKeyFeedbackField) {
                  stringAggregateValue = ((PathImpl) keyFeedbackPath).getString(
                      column.fieldName, false);
                  groupRow.setString(column.asAlias, stringAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(
                      column.asAlias, true);
                } 
                else {
                  stringAggregateValue = currentRow.getString(
                      column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setString(column.asAlias, stringAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == String.class
              else if (type == Short.class) {
                short shortAggregateValue = 0;
                if (column.isKeyFeedbackField) {
                  shortAggregateValue = ((PathImpl) keyFeedbackPath).getShort(
                      column.fieldName, false);
                  groupRow.setShort(column.asAlias, shortAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(
                      column.asAlias, true);
                } 
                else {
                  shortAggregateValue = currentRow.getShort(column.segmentName,
                      column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setShort(column.asAlias, shortAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Short.class
              else if (type == Integer.class) {
                int intAggregateValue = 0;
                if (column.isKeyFeedbackField) {
                  intAggregateValue = ((PathImpl) keyFeedbackPath).getInt(
                      column.fieldName, false);
                  groupRow.setInt(column.asAlias, intAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(
                      column.asAlias, true);
                } 
                else {
                  intAggregateValue = currentRow.getInt(column.segmentName,
                      column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setInt(column.asAlias, intAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Integer.class
              else if (type == Long.class) {
                long longAggregateValue = 0;
                if (column.isKeyFeedbackField) {
                  longAggregateValue = ((PathImpl) keyFeedbackPath).getLong(
                      column.fieldName, false);
                  groupRow.setLong(column.asAlias, longAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  longAggregateValue = currentRow.getLong(column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setLong(column.asAlias, longAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Long.class
              else if (type == Float.class) {
                float floatAggregateValue = 0;
                if (column.isKeyFeedbackField) {
                  floatAggregateValue = ((PathImpl) keyFeedbackPath).getFloat(column.fieldName, false);
                  groupRow.setFloat(column.asAlias, floatAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  floatAggregateValue = currentRow.getFloat(
                      column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setFloat(column.asAlias, floatAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Float.class
              else if (type == Double.class) {
                double doubleAggregateValue = 0;
                if (column.isKeyFeedbackField) {
                  doubleAggregateValue = ((PathImpl)keyFeedbackPath).getDouble(column.fieldName, false);
                  groupRow.setDouble(column.asAlias, doubleAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  doubleAggregateValue = currentRow.getDouble(column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setDouble(column.asAlias, doubleAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Double.class
              else if (type == BigDecimal.class) {
                BigDecimal bigDecimalAggregateValue = null;
                if (column.isKeyFeedbackField) {
                  bigDecimalAggregateValue = ((PathImpl)keyFeedbackPath).getBigDecimal(column.fieldName, false);
                  groupRow.setBigDecimal(column.asAlias,bigDecimalAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(
                      column.asAlias, true);
                } 
                else {
                  bigDecimalAggregateValue = currentRow.getBigDecimal(
                      column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setBigDecimal(column.asAlias, bigDecimalAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == BigDecimal.class
              else if (type == Date.class) {
                Date dateAggregateValue = null;
                if (column.isKeyFeedbackField) {
                  dateAggregateValue = ((PathImpl)keyFeedbackPath).getDate(column.fieldName, false);
                  groupRow.setDate(column.asAlias, dateAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(
                      column.asAlias, true);
                } 
                else {
                  dateAggregateValue = currentRow.getDate(column.segmentName,
                      column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setDate(column.asAlias, dateAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Date.class
              else if (type == Time.class) {
                Time timeAggregateValue = null;
                if (column.isKeyFeedbackField) {
                  timeAggregateValue = ((PathImpl)keyFeedbackPath).getTime(column.fieldName, false);
                  groupRow.setTime(column.asAlias, timeAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(
                      column.asAlias, true);
                } 
                else {
                  timeAggregateValue = currentRow.getTime(column.segmentName,
                      column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setTime(column.asAlias, timeAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Time.class
              else if (type == Timestamp.class) {
                Timestamp timestampAggregateValue = null;
                if (column.isKeyFeedbackField) {
                  timestampAggregateValue = ((PathImpl)keyFeedbackPath).getTimestamp(column.fieldName, false);
                  groupRow.setTimestamp(column.asAlias, timestampAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  timestampAggregateValue = currentRow.getTimestamp(column.segmentName, column.fieldName, false);
                  if (!currentRow.wasNull()) {
                    groupRow.setTimestamp(column.asAlias, timestampAggregateValue);
                  } 
                  else {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  }
                }
              } // field == Timestamp.class
              break;
            case 2008:
              // A key feedback value is counted as 1 whenever there is a current row, without a
              // null check.
              byte[] countValue = null;
              if (column.isKeyFeedbackField) {
                if (currentRow == null) {
                  groupRow.setLong(column.asAlias, 0);
                }
                else {
                  groupRow.setLong(column.asAlias, 1);
                }
              }
              else if (currentRow == null) {
                groupRow.setLong(column.asAlias, 0);
              }
              else {
                // The bytes are read only so that wasNull() reflects this field; the value itself
                // is not stored.
                countValue = currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false);
                if (!currentRow.wasNull()) {
                  groupRow.setLong(column.asAlias, 1);
                } 
                else {
                  groupRow.setLong(column.asAlias, 0);
                }
              }
              break;
            case 2009:
              if (countDistinctEntries == null) countDistinctEntries = new Hashtable();
              // Let's ensure we have an entry for this row in the countDistinctEntries hash
              if (!countDistinctEntries.containsKey(cachedRows.size() - 1)) {
                Vector<byte[]> vector = new Vector();
                if (column.isKeyFeedbackField) {
                  // When no key feedback path has been set in this call, the count is 0 and no
                  // table is stored for the row.
                  if (keyFeedbackPath == null) {
                    groupRow.setLong(column.asAlias, 0);
                  }
                  else {
                    vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    // The key joins segment and field with a dot, so segment S1 and field F1 give
                    // "S1.F1".
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    countDistinctEntries.put(cachedRows.size()-1, table);
                    groupRow.setLong(column.asAlias, 1);
                  }
                }
                else if (currentRow == null) {
                  groupRow.setLong(column.asAlias, 0);
                }
                else {
                  vector.addElement(currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false));
                  if (!currentRow.wasNull()) {
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    countDistinctEntries.put(cachedRows.size()-1, table);
                    groupRow.setLong(column.asAlias, 1);
                  } 
                  else {
                    // A null value is still recorded in the table, but the count starts at 0 so it
                    // is not counted.
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    countDistinctEntries.put(cachedRows.size()-1, table);
                    groupRow.setLong(column.asAlias, 0);
                  }
                }                 
              }
              else {
                Hashtable<String, Vector<byte[]>> mainTable = countDistinctEntries.get(cachedRows.size()-1);
                Vector<byte[]> vector = new Vector();
                if (column.isKeyFeedbackField) {
                  vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                  mainTable.put(column.segmentName + "." + column.fieldName, vector);
                  groupRow.setLong(column.asAlias, 1);
                }
                else {
                  vector.addElement(currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false));
                  if (!currentRow.wasNull()) {
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    groupRow.setLong(column.asAlias, 1);
                  } 
                  else {
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    groupRow.setLong(column.asAlias, 0);
                  }
                }
              }
              break;
            case 2011:
              // This counts 1 for every present row without reading any field, so a null field
              // value does not lower the count.
              if (currentRow == null) {
                groupRow.setLong(column.asAlias, 0);
              }
              else {
                groupRow.setLong(column.asAlias, 1);
              }
              break;
            case 2012:
              if (avgDistinctEntries == null) avgDistinctEntries = new Hashtable();
              // As with 2009, the first 2012 column of a row creates the table and later ones add
              // to it. The average itself is carried through _COUNT and _TOTAL, as in 2004.
              if (!avgDistinctEntries.containsKey(cachedRows.size() - 1)) {
                Vector<byte[]> vector = new Vector();
                double doubleAvgAggregateValue = 0;
                if (column.isKeyFeedbackField) {
                  vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(
                      column.fieldName, false));
                  Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                  table.put(column.segmentName + "." + column.fieldName, vector);
                  avgDistinctEntries.put(cachedRows.size() - 1, table);
                  doubleAvgAggregateValue = ((PathImpl)keyFeedbackPath).getDouble(column.fieldName, false);
                  groupRow.setDouble(column.asAlias, doubleAvgAggregateValue);
                  groupRow.setLong(column.asAlias + "_COUNT", 1);
                  groupRow.setDouble(column.asAlias + "_TOTAL", doubleAvgAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  vector.addElement(currentRow.getUnconvertedBytes(
                      column.segmentName, column.fieldName, false));
                  Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                  table.put(column.segmentName + "." + column.fieldName, vector);
                  avgDistinctEntries.put(cachedRows.size() - 1, table);
                  doubleAvgAggregateValue = currentRow.getDouble(column.segmentName, column.fieldName, false);
                  groupRow.setDouble(column.asAlias, doubleAvgAggregateValue);
                  if (!currentRow.wasNull()) {
                    groupRow.setLong(column.asAlias + "_COUNT", 1);
                    groupRow.setDouble(column.asAlias + "_TOTAL",
                        doubleAvgAggregateValue);
                  } 
                  else {
                    groupRow.setLong(column.asAlias + "_COUNT", 0);
                    groupRow.setDouble(column.asAlias + "_TOTAL", 0);
                  }
                }
              }                
              else {
                Hashtable<String, Vector<byte[]>> mainTable = avgDistinctEntries.get(cachedRows.size()-1);
                Vector<byte[]> vector = new Vector();
                double doubleAvgAggregateValue = 0;
                if (column.isKeyFeedbackField) {
                  vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                  mainTable.put(column.segmentName + "." + column.fieldName, vector);
                  avgDistinctEntries.put(cachedRows.size()-1, mainTable);
                  doubleAvgAggregateValue = ((PathImpl)keyFeedbackPath).getDouble(column.fieldName, false);
                  groupRow.setDouble(column.asAlias, doubleAvgAggregateValue);
                  groupRow.setLong(column.asAlias + "_COUNT", 1);
                  groupRow.setDouble(column.asAlias + "_TOTAL", doubleAvgAggregateValue);
                }
                else if (currentRow == null) {
                  ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                } 
                else {
                  vector.addElement(currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false));
                  mainTable.put(column.segmentName + "." + column.fieldName, vector);
                  avgDistinctEntries.put(cachedRows.size()-1, mainTable);
                  doubleAvgAggregateValue = currentRow.getDouble(column.segmentName, column.fieldName, false);
                  groupRow.setDouble(column.asAlias, doubleAvgAggregateValue);
                  if (!currentRow.wasNull()) {
                    groupRow.setLong(column.asAlias + "_COUNT", 1);
                    groupRow.setDouble(column.asAlias + "_TOTAL", doubleAvgAggregateValue);
                  } 
                  else {
                    groupRow.setLong(column.asAlias + "_COUNT", 0);
                    groupRow.setDouble(column.asAlias + "_TOTAL", 0);
                  }
                }
              }
              break;
            case 2013:
              if (sumDistinctEntries == null) sumDistinctEntries = new Hashtable();
              // Let's ensure we have an entry for this row in the sumDistinctEntries hash
              if (!sumDistinctEntries.containsKey(cachedRows.size() - 1)) {
                Vector<byte[]> vector = new Vector();
                // The field type is looked up before branching. The value is then carried as
                // BigDecimal, long or double by the same rule as 2005.
                field = aggregateDatabaseSegment.getField(column.asAlias);
                type = field.getType();

                if (type == BigDecimal.class) {
                  BigDecimal bigDecimalAggregateValue = null;
                  if (column.isKeyFeedbackField) {
                    vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size() - 1, table);
                    bigDecimalAggregateValue = ((PathImpl)keyFeedbackPath).getBigDecimal(
                        column.fieldName, false);
                    groupRow.setBigDecimal(column.asAlias, bigDecimalAggregateValue);
                  }
                  else if (currentRow == null) {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  } 
                  else {
                    vector.addElement(currentRow.getUnconvertedBytes(
                        column.segmentName, column.fieldName, false));
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size() - 1, table);
                    bigDecimalAggregateValue = currentRow.getBigDecimal(column.segmentName, column.fieldName, false);
                    if (!currentRow.wasNull()) {
                      groupRow.setBigDecimal(column.asAlias, bigDecimalAggregateValue);
                    } 
                    else {
                      ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                    }
                  }
                } // type == BigDecimal.class
                else if (type == Byte.class || type == Short.class || type == Integer.class || type == Long.class) {
                  long longSumAggregateValue = 0;
                  if (column.isKeyFeedbackField) {
                    vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(
                        column.fieldName, false));
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size() - 1, table);
                    longSumAggregateValue = ((PathImpl)keyFeedbackPath).getLong(column.fieldName, false);
                    groupRow.setLong(column.asAlias, longSumAggregateValue);
                  }
                  else if (currentRow == null) {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  } 
                  else {
                    vector.addElement(currentRow.getUnconvertedBytes(
                        column.segmentName, column.fieldName, false));
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size() - 1, table);
                    longSumAggregateValue = currentRow.getLong(column.segmentName, column.fieldName, false);
                    if (!currentRow.wasNull()) {
                      groupRow.setLong(column.asAlias, longSumAggregateValue);
                    } 
                    else {
                      ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                    }
                  }
                } // type == Byte.class || type == Short.class || type == Integer.class || type == Long.class
                else {
                  double doubleSumAggregateValue = 0;
                  if (column.isKeyFeedbackField) {
                    vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size() - 1, table);
                    doubleSumAggregateValue = ((PathImpl)keyFeedbackPath).getDouble(column.fieldName, false);
                    groupRow.setDouble(column.asAlias, doubleSumAggregateValue);
                  }
                  else if (currentRow == null) {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  } 
                  else {
                    vector.addElement(currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false));
                    Hashtable<String, Vector<byte[]>> table = new Hashtable(0);
                    table.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size() - 1, table);
                    doubleSumAggregateValue = currentRow.getDouble(
                        column.segmentName, column.fieldName, false);
                    if (!currentRow.wasNull()) {
                      groupRow.setDouble(column.asAlias, doubleSumAggregateValue);
                    } 
                    else {
                      ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                    }
                  }
                }
              } // !sumDistinctEntries.containskey(cachedRows.size() - 1)
              else {
                Hashtable<String, Vector<byte[]>> mainTable = sumDistinctEntries.get(cachedRows.size()-1);
                Vector<byte[]> vector = new Vector();
                // The per-row table already exists here, so this column's entry is added next to
                // those of earlier 2013 columns.
                field = aggregateDatabaseSegment.getField(column.asAlias);
                type = field.getType();

                if (type == BigDecimal.class) {
                  BigDecimal bigDecimalAggregateValue = null;
                  if (column.isKeyFeedbackField) {
                    vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size()-1, mainTable);
                    bigDecimalAggregateValue = ((PathImpl)keyFeedbackPath).getBigDecimal(column.fieldName, false);
                    groupRow.setBigDecimal(column.asAlias, bigDecimalAggregateValue);
                  }
                  else if (currentRow == null) {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  } 
                  else {
                    vector.addElement(currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false));
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size()-1, mainTable);
                    bigDecimalAggregateValue = currentRow.getBigDecimal(column.segmentName, column.fieldName, false);
                    if (!currentRow.wasNull()) {
                      groupRow.setBigDecimal(column.asAlias, bigDecimalAggregateValue);
                    } 
                    else {
                      ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                    }
                  }
                } // type == BigDecimal.class
                else if (type == Byte.class || type == Short.class || type == Integer.class || type == Long.class) {
                  long longSumAggregateValue = 0;
                  if (column.isKeyFeedbackField) {
                    vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size()-1, mainTable);
                    longSumAggregateValue = ((PathImpl)keyFeedbackPath).getLong(column.fieldName, false);
                    groupRow.setLong(column.asAlias, longSumAggregateValue);
                  }
                  else if (currentRow == null) {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  } 
                  else {
                    vector.addElement(currentRow.getUnconvertedBytes(
                        column.segmentName, column.fieldName, false));
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size()-1, mainTable);
                    longSumAggregateValue = currentRow.getLong(column.segmentName, column.fieldName, false);
                    if (!currentRow.wasNull()) {
                      groupRow.setLong(column.asAlias, longSumAggregateValue);
                    } 
                    else {
                      ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                    }
                  }
                } // type == Byte.class || type == Short.class || type == Integer.class || type == Long.class
                else {
                  double doubleSumAggregateValue = 0;
                  if (column.isKeyFeedbackField) {
                    vector.addElement(((PathImpl)keyFeedbackPath).getUnconvertedBytes(column.fieldName, false));
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size()-1, mainTable);
                    doubleSumAggregateValue = ((PathImpl)keyFeedbackPath).getDouble(column.fieldName, false);
                    groupRow.setDouble(column.asAlias, doubleSumAggregateValue);
                  }
                  else if (currentRow == null) {
                    ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                  } 
                  else {
                    vector.addElement(currentRow.getUnconvertedBytes(column.segmentName, column.fieldName, false));
                    mainTable.put(column.segmentName + "." + column.fieldName, vector);
                    sumDistinctEntries.put(cachedRows.size()-1, mainTable);
                    doubleSumAggregateValue = currentRow.getDouble(column.segmentName, column.fieldName, false);
                    if (!currentRow.wasNull()) {
                      groupRow.setDouble(column.asAlias, doubleSumAggregateValue);
                    } 
                    else {
                      ((AggregatePathImpl) groupRow).setFieldNullIndicator(column.asAlias, true);
                    }
                  }
                }
              }
              break;
            default:
              break;
            } // case
          }
        }
      }
      // Flush the group row's IO area once all columns are copied
      ((PathImpl)groupRow).flushIOArea((PathImpl) groupRow);
    }catch(Exception ex) {
    	// Every failure, including an SQLException from a nested call, is wrapped in a new
    	// SQLException. Its message is the original's toString() and its cause is the original.
    	// The flush above is skipped on any failure, so the group row may be only partly written.
    	SQLException sqlException = new SQLException(ex.toString());
    	sqlException.initCause(ex);
    	throw sqlException;
    }
  }


    // Folds the values of the current row into the aggregate values of the given group row.
    private void applyAggregateToGroup(PathImpl groupRow, int index) throws SQLException {
        // Any exception in the loop, including a SQLException or a runtime one such as a
        // NullPointerException or ClassCastException, is caught below and rethrown as a new
        // SQLException, so callers see only SQLException.
        try {
            // Columns are processed in list order. A column whose aggregate fails stops the whole
            // row, because the exception leaves the loop.
            for (int i = 0; i < aggregateColumns.size(); i++) {

                SQLForDLIParser.ColumnWrapper cw = aggregateColumns.elementAt(i);
                // Only aggregate columns change the group row. Other columns are skipped.
                if (cw.isAggregate == false)
                    continue;

                // keyFeedbackPath stays null unless the column is a key feedback field. Every
                // branch that casts and reads it is guarded by the same isKeyFeedbackField test.
                Path keyFeedbackPath = null;

                if (cw.isKeyFeedbackField == true) {
                    // The path is looked up by the parser's leaf segment name. If no path is
                    // registered under that name, setIOArea is called on null and the failure
                    // surfaces as a SQLException.
                    keyFeedbackPath = keyFeedbackPaths.get(parser.getLeafSegment().getName());
                    // Point the path at the key feedback area of the PCB
                    ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
                }

                DatabaseField field = null;
                Class type = null;

                // Column types that match no case leave the group row unchanged for that column.
                switch (cw.columnType) {
                    // Calculate the average
                    case 2004:
                    {
                        // Get the current column data.
                        long currentCount = groupRow.getLong(cw.asAlias + "_COUNT");
                        // An average is kept as three group fields: the alias holds the current
                        // average, alias_COUNT the number of values and alias_TOTAL their sum. The
                        // average is recomputed from the last two on every row.
                        double currentTotal = (groupRow.getDouble(cw.asAlias + "_TOTAL"));
                        double newTotal = 0.0;
                        // Key feedback values are counted on every row, with no null check.
                        if (cw.isKeyFeedbackField == true) {
                            newTotal = (currentTotal
                                    + ((PathImpl) keyFeedbackPath).getDouble(cw.fieldName, false));
                            ++currentCount;
                            // The count is raised before dividing, so with a stored count of 0 or
                            // more the divisor is at least 1. For example, total 10.0 and count 2,
                            // plus a value of 5.0, give total 15.0, count 3 and average 5.0.
                            double newAvg = newTotal / currentCount;
                            groupRow.setDouble(cw.asAlias, newAvg);
                            groupRow.setLong(cw.asAlias + "_COUNT", currentCount);
                            groupRow.setDouble(cw.asAlias + "_TOTAL", newTotal);
                        } else if (cw.isMathExpression == false) {
                            // wasNull() reports only the most recent read through currentRow, so
                            // it has to be checked right after this read and before any other
                            // read. The total is computed either way but is stored only when the
                            // value was not null.
                            newTotal = (currentTotal
                                    + currentRow.getDouble(cw.segmentName, cw.fieldName, false));

                            /*
                             * Count up the value unless this is a null field value.
                             */
                            if (currentRow.wasNull() == false) {
                                ++currentCount;
                                double newAvg = newTotal / currentCount;
                                groupRow.setDouble(cw.asAlias, newAvg);
                                groupRow.setLong(cw.asAlias + "_COUNT", currentCount);
                                groupRow.setDouble(cw.asAlias + "_TOTAL", newTotal);
                            }

                        } else {
                            // The expression result goes through toString and is parsed back as a
                            // Double. A text that is not a number throws NumberFormatException,
                            // which reaches the caller as a SQLException.
                            Double currentValue = new Double(
                                    (evaluateFunctionExpression(cw)).toString());
                            // For expressions, wasNull() below refers to whatever read on
                            // currentRow happened last, which may be one made while evaluating the
                            // expression.
                            newTotal = (currentTotal + currentValue);

                            /*
                             * Count up the value unless this is a null field value.
                             */
                            if (currentRow.wasNull() == false) {
                                ++currentCount;
                                double newAvg = newTotal / currentCount;
                                groupRow.setDouble(cw.asAlias, newAvg);
                                groupRow.setLong(cw.asAlias + "_COUNT", currentCount);
                                groupRow.setDouble(cw.asAlias + "_TOTAL", newTotal);
                            }
                        }

                        break;
                    }

                    // Calculate the sum
                    case 2005:
                    {
                        // Get the column type
                        field = this.aggregateDatabaseSegment.getField(cw.asAlias);
                        // The declared type of the result column (found by alias in the aggregate
                        // segment) chooses the arithmetic, not the type of the source field.
                        type = field.getType();

                        if (type == BigDecimal.class) {

                            BigDecimal currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                // Key feedback values are added directly to the stored group
                                // value, with no check of the group's null indicator.
                                currentValue = ((PathImpl) keyFeedbackPath).getBigDecimal(cw.fieldName, false);
                                BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);
                                groupRow.setBigDecimal(cw.asAlias, groupValue.add(currentValue));

                            } else {
                                currentValue = currentRow.getBigDecimal(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    // isFieldNull returns a Boolean that may itself be null. A
                                    // null answer is treated as not null, so the value is added to
                                    // what the group row holds.
                                    BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias))) == true) {
                                        // The first non-null value replaces the group's
                                        // placeholder instead of being added to it. Clearing the
                                        // indicator makes every later row take the add branch.
                                        groupRow.setBigDecimal(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias), false);
                                    } else {
                                        groupRow.setBigDecimal(cw.asAlias, currentValue.add(groupValue));
                                    }
                                }
                            }

                        } else if (type == Byte.class || type == Short.class || type == Integer.class
                                || type == Long.class) {

                            // Byte, Short, Integer and Long columns are all accumulated as long.
                            // Java long addition wraps around silently when it goes past
                            // Long.MAX_VALUE.
                            long currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getLong(cw.fieldName, false);
                                long groupValue = groupRow.getLong((cw.asAlias), false);
                                groupRow.setLong(cw.asAlias, currentValue + groupValue);

                            } else {
                                currentValue = currentRow.getLong(cw.segmentName, cw.fieldName, false);
                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    long groupValue = groupRow.getLong((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setLong(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias), false);
                                    } else {
                                        groupRow.setLong(cw.asAlias, currentValue + groupValue);
                                    }
                                }
                            }
                        } else {
                            // Every type not handled above, including Float and Double, is summed
                            // as double.
                            double currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getDouble(cw.fieldName, false);
                                double groupValue = groupRow.getDouble((cw.asAlias), false);
                                groupRow.setDouble(cw.asAlias, currentValue + groupValue);

                            } else if (cw.isMathExpression == false) {
                                currentValue = currentRow.getDouble(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    double groupValue = groupRow.getDouble((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setDouble(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias), false);
                                    } else {
                                        groupRow.setDouble(cw.asAlias, currentValue + groupValue);
                                    }
                                }
                            } else {
                                // An expression result is added directly to the stored double,
                                // with no null check and no check of the group's null indicator.
                                currentValue = (new Double(
                                        (evaluateFunctionExpression(cw)).toString())).doubleValue();
                                double groupValue = groupRow.getDouble((cw.asAlias), false);
                                groupRow.setDouble(cw.asAlias, currentValue + groupValue);
                            }

                        }

                        break;
                    }

                    // Calculate the minimum
                    case 2006:
                    case 2014:
                    {
                        // Get the column type
                        field = this.aggregateDatabaseSegment.getField(cw.asAlias);
                        // Only the types tested below are handled. For any other type, no branch
                        // matches and the group value stays as it was.
                        type = field.getType();

                        // Strings are ordered by String.compareTo, which compares UTF-16 code
                        // units, so upper case sorts before lower case and no locale rules apply.
                        if (type == String.class) {

                            String currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getString(cw.fieldName, false);
                                String groupValue = groupRow.getString((cw.asAlias), false);
                                // The comparison is strict, so an equal value leaves the stored
                                // one in place.
                                if (currentValue.compareTo(groupValue) < 0) {
                                    groupRow.setString(cw.asAlias, currentValue);
                                }

                            } else if (cw.isMathExpression == false) {
                                currentValue = currentRow.getString(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    String groupValue = groupRow.getString((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setString(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) < 0) {
                                            groupRow.setString(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            } else {
                                // For expressions, the value is taken from cw.scalarValue and must
                                // be a String, or the cast throws ClassCastException. The
                                // wasNull() check that follows refers to the last read on
                                // currentRow, not to this value.
                                currentValue = (String) cw.scalarValue;
                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    String groupValue = groupRow.getString((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setString(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) < 0) {
                                            groupRow.setString(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Short.class) {
                            short currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getShort(cw.fieldName, false);
                                short groupValue = groupRow.getShort((cw.asAlias), false);
                                // Key feedback values are compared with the stored value directly,
                                // without consulting the group's null indicator.
                                if (currentValue < groupValue) {
                                    groupRow.setShort(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getShort(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    short groupValue = groupRow.getShort((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setShort(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue < groupValue) {
                                            groupRow.setShort(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Integer.class) {
                            int currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getInt(cw.fieldName, false);
                                int groupValue = groupRow.getInt((cw.asAlias), false);
                                if (currentValue < groupValue) {
                                    groupRow.setInt(cw.asAlias, currentValue);
                                }
                            } else {
                                currentValue = currentRow.getInt(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    int groupValue = groupRow.getInt((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setInt(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue < groupValue) {
                                            groupRow.setInt(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Long.class) {
                            long currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getLong(cw.fieldName, false);
                                long groupValue = groupRow.getLong((cw.asAlias), false);
                                if (currentValue < groupValue) {
                                    groupRow.setLong(cw.asAlias, currentValue);
                                }
                            } else {
                                currentValue = currentRow.getLong(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    long groupValue = groupRow.getLong((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setLong(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue < groupValue) {
                                            groupRow.setLong(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Float.class) {
                            // Float comparisons with a NaN are always false, so a NaN value never
                            // replaces the stored minimum, and a stored NaN is never replaced.
                            float currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getFloat(cw.fieldName, false);
                                float groupValue = groupRow.getFloat((cw.asAlias), false);
                                if (currentValue < groupValue) {
                                    groupRow.setFloat(cw.asAlias, currentValue);
                                }
                            } else {
                                currentValue = currentRow.getFloat(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    float groupValue = groupRow.getFloat((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setFloat(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue < groupValue) {
                                            groupRow.setFloat(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Double.class) {
                            double currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getDouble(cw.fieldName, false);
                                double groupValue = groupRow.getDouble((cw.asAlias), false);
                                if (currentValue < groupValue) {
                                    groupRow.setDouble(cw.asAlias, currentValue);
                                }
                            } else if (cw.isMathExpression == false) {
                                currentValue = currentRow.getDouble(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    double groupValue = groupRow.getDouble((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setDouble(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue < groupValue) {
                                            groupRow.setDouble(cw.asAlias, currentValue);
                                        }
                                    }
                                }

                            } else {
                                // The expression result is compared without a null check and
                                // without consulting the group's null indicator.
                                currentValue = new Double(
                                        (evaluateFunctionExpression(cw)).toString());
                                double groupValue = groupRow.getDouble((cw.asAlias), false);
                                if (currentValue < groupValue) {
                                    groupRow.setDouble(cw.asAlias, currentValue);
                                }
                            }

                        } else if (type == BigDecimal.class) {
                            BigDecimal currentValue = null;
                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getBigDecimal(cw.fieldName, false);
                                BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);
                                // BigDecimal.compareTo returns exactly -1, 0 or 1 and ignores
                                // scale. For example, 2.0 and 2.00 compare equal, and the stored
                                // one is kept.
                                if (currentValue.compareTo(groupValue) == -1) {
                                    groupRow.setBigDecimal(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getBigDecimal(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setBigDecimal(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) == -1) {
                                            groupRow.setBigDecimal(cw.asAlias, currentValue);
                                        }
                                    }
                                }

                            }
                        } else if (type == Date.class) {
                            Date currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getDate(cw.fieldName, false);
                                Date groupValue = groupRow.getDate((cw.asAlias), false);
                                // java.sql.Date, Time and Timestamp are compared by Date/Timestamp
                                // compareTo, that is, by point in time.
                                if (currentValue.compareTo(groupValue) < 0) {
                                    groupRow.setDate(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getDate(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    Date groupValue = groupRow.getDate((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setDate(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) < 0) {
                                            groupRow.setDate(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == java.sql.Time.class) {
                            java.sql.Time currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getTime(cw.fieldName, false);
                                java.sql.Time groupValue = groupRow.getTime((cw.asAlias), false);
                                if (currentValue.compareTo(groupValue) < 0) {
                                    groupRow.setTime(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getTime(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    java.sql.Time groupValue = groupRow.getTime((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setTime(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) < 0) {
                                            groupRow.setTime(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == java.sql.Timestamp.class) {
                            Timestamp currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getTimestamp(cw.fieldName, false);
                                Timestamp groupValue = groupRow.getTimestamp((cw.asAlias), false);
                                if (currentValue.compareTo(groupValue) < 0) {
                                    groupRow.setTimestamp(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getTimestamp(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    Timestamp groupValue = groupRow.getTimestamp((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setTimestamp(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) < 0) {
                                            groupRow.setTimestamp(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    }

                    // Calculate the maximum
                    case 2007:
                    case 2015:
                    {
                        // Get the column type
                        field = this.aggregateDatabaseSegment.getField(cw.asAlias);
                        // Only the types tested below are handled. Any other type leaves the group
                        // value unchanged.
                        type = field.getType();

                        if (type == String.class) {

                            String currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getString(cw.fieldName, false);
                                String groupValue = groupRow.getString((cw.asAlias), false);
                                // The comparison is strict, so an equal value keeps the earlier
                                // one.
                                if (currentValue.compareTo(groupValue) > 0) {
                                    groupRow.setString(cw.asAlias, currentValue);
                                }
                            } else if (cw.isMathExpression == false) {
                                currentValue = currentRow.getString(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    String groupValue = groupRow.getString((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setString(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) > 0) {
                                            groupRow.setString(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            } else {
                                // For expressions, the value is taken from cw.scalarValue and must
                                // be a String. The wasNull() check below refers to the last read
                                // on currentRow.
                                currentValue = (String) cw.scalarValue;

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    String groupValue = groupRow.getString((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setString(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) > 0) {
                                            groupRow.setString(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Short.class) {
                            short currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getShort(cw.fieldName, false);
                                short groupValue = groupRow.getShort((cw.asAlias), false);
                                if (currentValue > groupValue) {
                                    groupRow.setShort(cw.asAlias, currentValue);
                                }
                            } else {
                                currentValue = currentRow.getShort(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    short groupValue = groupRow.getShort((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setShort(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue > groupValue) {
                                            groupRow.setShort(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Integer.class) {
                            int currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getInt(cw.fieldName, false);
                                int groupValue = groupRow.getInt((cw.asAlias), false);
                                if (currentValue > groupValue) {
                                    groupRow.setInt(cw.asAlias, currentValue);
                                }
                            } else {
                                currentValue = currentRow.getInt(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    int groupValue = groupRow.getInt((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setInt(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue > groupValue) {
                                            groupRow.setInt(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Long.class) {
                            long currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getLong(cw.fieldName, false);
                                long groupValue = groupRow.getLong((cw.asAlias), false);
                                if (currentValue > groupValue) {
                                    groupRow.setLong(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getLong(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    long groupValue = groupRow.getLong((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setLong(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue > groupValue) {
                                            groupRow.setLong(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Float.class) {
                            // Float comparisons with a NaN are always false, so a NaN neither
                            // becomes nor displaces the stored maximum.
                            float currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getFloat(cw.fieldName, false);
                                float groupValue = groupRow.getFloat((cw.asAlias), false);
                                if (currentValue > groupValue) {
                                    groupRow.setFloat(cw.asAlias, currentValue);
                                }
                            } else {
                                currentValue = currentRow.getFloat(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    float groupValue = groupRow.getFloat((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setFloat(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue > groupValue) {
                                            groupRow.setFloat(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == Double.class) {
                            double currentValue = 0;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getDouble(cw.fieldName, false);
                                double groupValue = groupRow.getDouble((cw.asAlias), false);
                                if (currentValue > groupValue) {
                                    groupRow.setDouble(cw.asAlias, currentValue);
                                }
                            } else if (cw.isMathExpression == false) {
                                currentValue = currentRow.getDouble(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    double groupValue = groupRow.getDouble((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setDouble(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue > groupValue) {
                                            groupRow.setDouble(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            } else {
                                // The expression result is compared without a null check and
                                // without consulting the group's null indicator.
                                currentValue = (new Double(
                                        (evaluateFunctionExpression(cw)).toString())).doubleValue();
                                double groupValue = groupRow.getDouble((cw.asAlias), false);
                                if (currentValue > groupValue) {
                                    groupRow.setDouble(cw.asAlias, currentValue);
                                }
                            }

                        } else if (type == BigDecimal.class) {
                            BigDecimal currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getBigDecimal(cw.fieldName, false);
                                BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);
                                // compareTo returns exactly 1 when the new value is larger. Equal
                                // values, regardless of scale, leave the stored maximum unchanged.
                                if (currentValue.compareTo(groupValue) == 1) {
                                    groupRow.setBigDecimal(cw.asAlias, currentValue);
                                }
                            } else {
                                currentValue = currentRow.getBigDecimal(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setBigDecimal(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) == 1) {
                                            groupRow.setBigDecimal(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }

                        } else if (type == Date.class) {
                            Date currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getDate(cw.fieldName, false);
                                Date groupValue = groupRow.getDate((cw.asAlias), false);
                                if (currentValue.compareTo(groupValue) > 0) {
                                    groupRow.setDate(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getDate(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    Date groupValue = groupRow.getDate((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setDate(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) > 0) {
                                            groupRow.setDate(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == java.sql.Time.class) {
                            java.sql.Time currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getTime(cw.fieldName, false);
                                java.sql.Time groupValue = groupRow.getTime((cw.asAlias), false);
                                if (currentValue.compareTo(groupValue) > 0) {
                                    groupRow.setTime(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getTime(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    java.sql.Time groupValue = groupRow.getTime((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setTime(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) > 0) {
                                            groupRow.setTime(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        } else if (type == java.sql.Timestamp.class) {
                            Timestamp currentValue = null;

                            if (cw.isKeyFeedbackField == true) {
                                currentValue = ((PathImpl) keyFeedbackPath).getTimestamp(cw.fieldName, false);
                                Timestamp groupValue = groupRow.getTimestamp((cw.asAlias), false);
                                if (currentValue.compareTo(groupValue) > 0) {
                                    groupRow.setTimestamp(cw.asAlias, currentValue);
                                }

                            } else {
                                currentValue = currentRow.getTimestamp(cw.segmentName, cw.fieldName, false);

                                /*
                                 * Add the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    Timestamp groupValue = groupRow.getTimestamp((cw.asAlias), false);

                                    // Handle nulls
                                    if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                            && (((AggregatePathImpl) groupRow)
                                                    .isFieldNull((cw.asAlias))) == true) {
                                        groupRow.setTimestamp(cw.asAlias, currentValue);
                                        ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                false);
                                    } else {
                                        if (currentValue.compareTo(groupValue) > 0) {
                                            groupRow.setTimestamp(cw.asAlias, currentValue);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }

                    // Calculate the count
                    case 2008:
                    {
                        // Get the current column data.
                        long groupValue = groupRow.getLong((cw.asAlias), false);
                        // Key feedback fields are counted on every row, with no null check.
                        if (cw.isKeyFeedbackField == true) {
                            groupRow.setLong(cw.asAlias, groupValue + 1);
                        } else if (cw.isMathExpression == false) {
                            // The bytes are read only to update wasNull(). The returned value is
                            // not used.
                            currentRow.getUnconvertedBytes(cw.segmentName, cw.fieldName, false);

                            /*
                             * Add the value unless this is a null field value.
                             */
                            if (currentRow.wasNull() == false) {
                                groupRow.setLong(cw.asAlias, groupValue + 1);
                            }
                        } else {
                            // The evaluation result is discarded. Whether the row counts depends
                            // only on currentRow.wasNull() afterwards.
                            evaluateFunctionExpression(cw).toString();

                            /*
                             * Add the value unless this is a null field value.
                             */
                            if (currentRow.wasNull() == false) {
                                groupRow.setLong(cw.asAlias, groupValue + 1);
                            }

                        }
                        break;
                    }

                    // Calculate the count of distinct values
                    case 2009:
                    {
                        // Get the current column data.
                        // See if the value has been counted already
                        Hashtable<String, Vector<byte[]>> countTable = countDistinctEntries.get(index);
                        // The index argument selects this group's table of seen values. A table
                        // must already exist for the index, or get() returns null and the lookups
                        // below throw, which the catch turns into a SQLException.
                        byte[] currentCountDistinctValue = null;
                        Vector<byte[]> countVector;

                        if (cw.isKeyFeedbackField == true) {
                            currentCountDistinctValue = ((PathImpl) keyFeedbackPath).getUnconvertedBytes(cw.fieldName,
                                    false);
                            // Key feedback and plain field values are tracked under
                            // "segment.field", and expression values under the column alias. The
                            // same field used by two columns therefore shares one list.
                            countVector = countTable.get(cw.segmentName + "." + cw.fieldName);
                        } else if (cw.isMathExpression == false) {
                            currentCountDistinctValue = currentRow.getUnconvertedBytes(cw.segmentName,
                                    cw.fieldName, false);

                            /*
                             * Add the value unless this is a null field value.
                             */
                            if (currentRow.wasNull() == true) {
                                // This break leaves the switch, not the for loop. A null field
                                // skips only this column, and processing goes on with the next
                                // aggregate column.
                                break;
                            }

                            countVector = countTable.get(cw.segmentName + "." + cw.fieldName);
                        } else {
                            // Expression results are encoded as 8 bytes through DoubleConverter,
                            // so their distinctness is compared on that fixed-width encoding.
                            currentCountDistinctValue = new byte[8];
                            Double currentCountEval = new Double(
                                    (evaluateFunctionExpression(cw)).toString());
                            DoubleConverter currentCountTypeConverter = new DoubleConverter();
                            currentCountTypeConverter.writeObject(currentCountDistinctValue, 0, 8, currentCountEval,
                                    null);
                            countVector = countTable.get(cw.asAlias);
                        }

                        // A missing list is replaced with an empty one, so the first value seen
                        // under this key always counts as distinct.
                        if (countVector == null) {
                            countVector = new Vector<byte[]>();
                        }

                        boolean countDistinct = true;
                        // The scan stops at the first match. The cost grows with the number of
                        // distinct values already kept, so a group with n distinct values does
                        // about n*n/2 comparisons over its rows.
                        for (int j = 0; j < countVector.size() && countDistinct; j++) {
                            byte[] distinctCountValue = countVector.elementAt(j);
                            // Values count as the same only when rowsEqual finds their raw bytes
                            // equal. Distinctness is decided on stored or encoded bytes, not on
                            // converted values.
                            countDistinct = !rowsEqual(currentCountDistinctValue, distinctCountValue);
                        }

                        // Only a value not seen before in this group is remembered and counted.
                        if (countDistinct == true) {
                            // This is a distinct count value
                            countVector.addElement(currentCountDistinctValue);
                            long value = groupRow.getLong((cw.asAlias), false);
                            groupRow.setLong(cw.asAlias, value + 1);
                        }

                        break;
                    }

                    // Count every row of the group
                    case 2011:
                    {
                        // Get the current column data.
                        long groupValue = groupRow.getLong((cw.asAlias), false);
                        // Every row adds one, whatever its field values or null state.
                        groupRow.setLong(cw.asAlias, groupValue + 1);

                        break;
                    }

                    // Calculate the average of distinct values
                    case 2012:
                    {
                        // Get the current column data.
                        // See if the value has been counted already
                        Hashtable<String, Vector<byte[]>> avgTable = avgDistinctEntries.get(index);
                        // Distinctness is decided before the average is touched, so a repeated
                        // value changes neither alias_TOTAL nor alias_COUNT.
                        Vector<byte[]> avgVector = null;
                        byte[] currentAvgDistinctValue = null;
                        if (cw.isKeyFeedbackField == true) {
                            currentAvgDistinctValue = ((PathImpl) keyFeedbackPath).getUnconvertedBytes(cw.fieldName,
                                    false);
                            avgVector = avgTable.get(cw.segmentName + "." + cw.fieldName);
                        } else if (cw.isMathExpression == false) {
                            currentAvgDistinctValue = currentRow.getUnconvertedBytes(cw.segmentName,
                                    cw.fieldName, false);

                            /*
                             * Add the value unless this is a null field value.
                             */
                            if (currentRow.wasNull() == true) {
                                // This break exits the switch only. A null value is neither
                                // recorded as seen nor added to the average, and the loop moves to
                                // the next column.
                                break;
                            }

                            avgVector = avgTable.get(cw.segmentName + "." + cw.fieldName);
                        } else {
                            currentAvgDistinctValue = new byte[8];
                            // The expression is evaluated here to build the distinct key, and
                            // again below to get the value that is averaged.
                            Double currentAvgEval = new Double(
                                    (evaluateFunctionExpression(cw)).toString());
                            DoubleConverter currentAvgTypeConverter = new DoubleConverter();
                            currentAvgTypeConverter.writeObject(currentAvgDistinctValue, 0, 8, currentAvgEval, null);
                            avgVector = avgTable.get(cw.asAlias);
                        }

                        if (avgVector == null) {
                            avgVector = new Vector<byte[]>();
                        }

                        boolean avgDistinct = true;
                        for (int j = 0; j < avgVector.size() && avgDistinct; j++) {
                            byte[] distinctAvgValue = avgVector.elementAt(j);
                            avgDistinct = !rowsEqual(currentAvgDistinctValue, distinctAvgValue);
                        }

                        if (avgDistinct == true) {
                            // This is a distinct value
                            avgVector.addElement(currentAvgDistinctValue);

                            // Get the current column data.
                            long currentAvgCount = groupRow.getLong(cw.asAlias + "_COUNT");
                            double currentAvgTotal = (groupRow.getDouble(cw.asAlias + "_TOTAL"));
                            double newAvgTotal = 0.0;
                            // Key feedback values are counted without a null check.
                            if (cw.isKeyFeedbackField == true) {
                                newAvgTotal = (currentAvgTotal
                                        + ((PathImpl) keyFeedbackPath).getDouble(cw.fieldName, false));
                                ++currentAvgCount;
                                double newAvg = newAvgTotal / currentAvgCount;
                                groupRow.setDouble(cw.asAlias, newAvg);
                                groupRow.setLong(cw.asAlias + "_COUNT", currentAvgCount);
                                groupRow.setDouble(cw.asAlias + "_TOTAL", newAvgTotal);
                            } else if (cw.isMathExpression == false) {
                                newAvgTotal = (currentAvgTotal
                                        + currentRow.getDouble(cw.segmentName, cw.fieldName, false));

                                // No null check is needed here, because a null value has already
                                // left the switch before reaching this point.
                                ++currentAvgCount;
                                double newAvg = newAvgTotal / currentAvgCount;
                                groupRow.setDouble(cw.asAlias, newAvg);
                                groupRow.setLong(cw.asAlias + "_COUNT", currentAvgCount);
                                groupRow.setDouble(cw.asAlias + "_TOTAL", newAvgTotal);
                            } else {
                                Double currentValue = new Double(
                                        (evaluateFunctionExpression(cw)).toString());
                                // For expressions, wasNull() reflects the last read on currentRow,
                                // and a null result leaves the average fields unchanged even
                                // though the value was already recorded as seen.
                                newAvgTotal = (currentAvgTotal + currentValue);

                                /*
                                 * Count up the value unless this is a null field value.
                                 */
                                if (currentRow.wasNull() == false) {
                                    ++currentAvgCount;
                                    double newAvg = newAvgTotal / currentAvgCount;
                                    groupRow.setDouble(cw.asAlias, newAvg);
                                    groupRow.setLong(cw.asAlias + "_COUNT",
                                            currentAvgCount);
                                    groupRow.setDouble(cw.asAlias + "_TOTAL", newAvgTotal);
                                }
                            }
                        }

                        break;
                    }

                    // Calculate the sum of distinct values
                    case 2013:
                    {
                        // Get the current column data.
                        // See if the value has been counted already
                        Hashtable<String, Vector<byte[]>> sumTable = sumDistinctEntries.get(index);
                        Vector<byte[]> sumVector = null;
                        byte[] currentSumDistinctValue = null;

                        if (cw.isKeyFeedbackField == true) {
                            currentSumDistinctValue = ((PathImpl) keyFeedbackPath).getUnconvertedBytes(cw.fieldName,
                                    false);
                            sumVector = sumTable.get(cw.segmentName + "." + cw.fieldName);
                        } else if (cw.isMathExpression == false) {
                            currentSumDistinctValue = currentRow.getUnconvertedBytes(cw.segmentName,
                                    cw.fieldName, false);

                            /*
                             * Add the value unless this is a null field value.
                             */
                            if (currentRow.wasNull() == true) {
                                // This break exits the switch only. A null value is neither
                                // recorded as seen nor added to the sum.
                                break;
                            }

                            sumVector = sumTable.get(cw.segmentName + "." + cw.fieldName);
                        } else {
                            // The expression is evaluated here for the distinct key and again in
                            // the sum below.
                            currentSumDistinctValue = new byte[8];
                            Double currentSumEval = new Double(
                                    (evaluateFunctionExpression(cw)).toString());
                            DoubleConverter currentSumTypeConverter = new DoubleConverter();
                            currentSumTypeConverter.writeObject(currentSumDistinctValue, 0, 8, currentSumEval, null);
                            sumVector = sumTable.get(cw.asAlias);
                        }

                        if (sumVector == null) {
                            sumVector = new Vector<byte[]>();
                        }

                        boolean sumDistinct = true;
                        for (int j = 0; j < sumVector.size() && sumDistinct; j++) {
                            byte[] distinctSumValue = sumVector.elementAt(j);
                            sumDistinct = !rowsEqual(currentSumDistinctValue, distinctSumValue);
                        }

                        if (sumDistinct == true) {
                            // This is a distinct value
                            sumVector.addElement(currentSumDistinctValue);

                            // Get the column type
                            field = this.aggregateDatabaseSegment.getField(cw.asAlias);
                            // The declared type of the result column (by alias) chooses the
                            // arithmetic, as for a plain sum.
                            type = field.getType();

                            if (type == BigDecimal.class) {
                                BigDecimal currentValue = null;
                                if (cw.isKeyFeedbackField == true) {
                                    currentValue = ((PathImpl) keyFeedbackPath).getBigDecimal(cw.fieldName, false);
                                    BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);
                                    groupRow.setBigDecimal(cw.asAlias, groupValue.add(currentValue));
                                } else {
                                    currentValue = currentRow.getBigDecimal(cw.segmentName, cw.fieldName, false);

                                    /*
                                     * Add the value unless this is a null field value.
                                     */
                                    if (currentRow.wasNull() == false) {
                                        BigDecimal groupValue = groupRow.getBigDecimal((cw.asAlias), false);

                                        // Handle nulls
                                        if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                                && (((AggregatePathImpl) groupRow)
                                                        .isFieldNull((cw.asAlias))) == true) {
                                            groupRow.setBigDecimal(cw.asAlias, currentValue);
                                            ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                    false);
                                        } else {
                                            groupRow.setBigDecimal(cw.asAlias, currentValue.add(groupValue));
                                        }
                                    }
                                }

                            } else if (type == Byte.class || type == Short.class || type == Integer.class
                                    || type == Long.class) {
                                // Integral types are summed as long, which wraps silently on
                                // overflow.
                                long currentValue = 0;
                                if (cw.isKeyFeedbackField == true) {
                                    currentValue = ((PathImpl) keyFeedbackPath).getLong(cw.fieldName, false);
                                    long groupValue = groupRow.getLong((cw.asAlias), false);
                                    groupRow.setLong(cw.asAlias, currentValue + groupValue);
                                } else {
                                    currentValue = currentRow.getLong(cw.segmentName, cw.fieldName, false);
                                    /*
                                     * Add the value unless this is a null field value.
                                     */
                                    if (currentRow.wasNull() == false) {
                                        long groupValue = groupRow.getLong((cw.asAlias), false);

                                        // Handle nulls
                                        if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                                && (((AggregatePathImpl) groupRow)
                                                        .isFieldNull((cw.asAlias))) == true) {
                                            groupRow.setLong(cw.asAlias, currentValue);
                                            ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                    false);
                                        } else {
                                            groupRow.setLong(cw.asAlias, currentValue + groupValue);
                                        }
                                    }
                                }
                            } else {

                                // All remaining types are summed as double.
                                double currentValue = 0;
                                if (cw.isKeyFeedbackField == true) {
                                    currentValue = ((PathImpl) keyFeedbackPath).getDouble(cw.fieldName, false);
                                    double groupValue = groupRow.getDouble((cw.asAlias), false);
                                    groupRow.setDouble(cw.asAlias, currentValue + groupValue);
                                } else if (cw.isMathExpression == false) {
                                    currentValue = currentRow.getDouble(cw.segmentName, cw.fieldName, false);

                                    /*
                                     * Add the value unless this is a null field value.
                                     */
                                    if (currentRow.wasNull() == false) {
                                        double groupValue = groupRow.getDouble((cw.asAlias), false);

                                        // Handle nulls
                                        if (((AggregatePathImpl) groupRow).isFieldNull((cw.asAlias)) != null
                                                && (((AggregatePathImpl) groupRow)
                                                        .isFieldNull((cw.asAlias))) == true) {
                                            groupRow.setDouble(cw.asAlias, currentValue);
                                            ((AggregatePathImpl) groupRow).setFieldNullIndicator((cw.asAlias),
                                                    false);
                                        } else {
                                            groupRow.setDouble(cw.asAlias, currentValue + groupValue);
                                        }
                                    }
                                } else {
                                    // The expression result is added without a null check.
                                    currentValue = (new Double(
                                            (evaluateFunctionExpression(cw)).toString())).doubleValue();
                                    double groupValue = groupRow.getDouble((cw.asAlias), false);
                                    groupRow.setDouble(cw.asAlias, currentValue + groupValue);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Catching Exception also catches SQLExceptions thrown inside, so those get wrapped a
            // second time. The message is e.toString(), and initCause keeps the original stack
            // trace reachable.
            SQLException sqlException = new SQLException(e.toString());
            // initCause is legal here because the SQLException was built from a message only and
            // has no cause yet.
            sqlException.initCause(e);
            throw sqlException;
        }
    }


	/**
	 * Returns a new sorted list and leaves cachedRows2 unchanged.
	 */
	private ArrayList<PathImpl> mergeSortFields(ArrayList<PathImpl> cachedRows2)
			throws SQLException {

		int size = 0;
		PathImpl[] origArray = cachedRows2
				.toArray(new PathImpl[cachedRows2.size()]);

		size = origArray.length;

		if (size <= 1) {
			// Are we at a base case.
			if (size == 0) {
				return new ArrayList<PathImpl>();
			} else {
				ArrayList<PathImpl> baseList = new ArrayList<PathImpl>(1);
				baseList.add(origArray[0]);

				return baseList;
			}
		} else {
			// Split the List
			int middle = size / 2;
			// With size 5, middle is 2, so the left half gets rows 0-1 and the right half rows
			// 2-4.
			ArrayList<PathImpl> leftList = new ArrayList<PathImpl>(middle);
			ArrayList<PathImpl> rightList = new ArrayList<PathImpl>(size
					- middle);

			for (int i = 0; i < middle; i++) {
				leftList.add(origArray[i]);
			}

			for (int i = middle; i < size; i++) {
				rightList.add(origArray[i]);
			}

			leftList = mergeSortFields(leftList);
			rightList = mergeSortFields(rightList);

			try {
				leftList = merge(leftList, rightList);
				return leftList;
			} catch (DLIException e) {
				SQLException ex = new SQLException(e.toString());
				ex.initCause(e);
				throw ex;
			}

		}
	}

	/**
	 * Consumes both input lists: each row is removed from the head of its list as it is copied
	 * into the result.
	 */
	private ArrayList<PathImpl> merge(ArrayList<PathImpl> leftList,
			ArrayList<PathImpl> rightList) throws SQLException, DLIException {
		// Merge the two lists together in increasing order.
		ArrayList<PathImpl> arr = new ArrayList<PathImpl>();
		int leftSize;
		int rightSize;

		while (leftList.size() > 0 && rightList.size() > 0) {
			PathImpl left = leftList.get(0);
			PathImpl right = rightList.get(0);

			// Taking the left row on ties (<= 0) keeps rows that compare equal in their original
			// order, so the sort is stable.
			if (compareRow(left, right) <= 0) {
				arr.add(left);
				leftList.remove(0);
			} else {
				arr.add(right);
				rightList.remove(0);
			}
		}

		// Once either list is empty, the other's remaining rows are already in order and are
		// appended unchanged.
		leftSize = leftList.size();
		rightSize = rightList.size();

		if (leftSize > 0) {
			for (int i = 0; i < leftSize; i++) {
				arr.add(leftList.get(i));
			}
		}

		if (rightSize > 0) {
			for (int i = 0; i < rightSize; i++) {
				arr.add(rightList.get(i));
			}
		}

		return arr;
	}

	/**
	 * Sorts cachedRows in place and does nothing when there are fewer than two rows.
	 */
	private void orderResults() throws SQLException {
		// Insertion sort of the cached rows, ordered by compareRow.
		try {

			int size = cachedRows.size();
			int holePosition;
			PathImpl key = null;

			for (int i = 1; i < size; i++) {
				holePosition = i;
				key = cachedRows.get(i);

				// A row shifts right only when its left neighbour compares strictly greater, so
				// equal rows keep their order.
				while (holePosition > 0) {
					// If key is smaller than the element to its left, move
					// element right to make room for the key. Otherwise,
					// put the key to the right of the element to its left.
					if (compareRow(cachedRows.get(holePosition - 1), key) >= 1) {
						cachedRows.set(holePosition, cachedRows
								.get(holePosition - 1));
						holePosition--;
					} else {
						break;
					}
				}
				cachedRows.set(holePosition, key);
			}
		} catch (DLIException e) {
			SQLException ex = new SQLException(e.toString());
			ex.initCause(e);
			throw ex;
		}
	}


    /**
     * Compares two rows column by column according to the ORDER BY list. Returns a negative
     * value if row1 sorts before row2 and a positive value if it sorts after; rows that are
     * equal in every ORDER BY column give -1. Null values sort last in ascending order and
     * first in descending order.
     */
    private int compareRow(Path row1, Path row2) throws DLIException, SQLException {
        
        // Columns are compared in ORDER BY list order. The first column that differs decides the
        // result, and later columns are not read.
        Enumeration enumer = orderByList.elements();
        com.ibm.ims.jdbc.SQLForDLIParser.OrderByWrapper orderByWrapper = null;
        com.ibm.ims.jdbc.SQLForDLIParser.ColumnWrapper orderByColumn = null;

        while (enumer.hasMoreElements()) {
            // Every element of orderByList must be an OrderByWrapper, or this cast throws.
            orderByWrapper = (com.ibm.ims.jdbc.SQLForDLIParser.OrderByWrapper) enumer.nextElement();
            orderByColumn = orderByWrapper.column;
            
            DatabaseField field = null;
            // Aggregate and arithmetic columns are resolved by their AS alias in
            // aggregateDatabaseSegment. The rows are read by that alias too, not by segment and
            // field name.
            if (haveAggregateOrMath) {
                field = aggregateDatabaseSegment.getField(orderByColumn.asAlias);
            }
            else {
                
                if (orderByColumn.isKeyFeedbackField) {
                    // key feedback field names have the form SEGMENT_FIELD
                    int index = orderByColumn.fieldName.indexOf('_');
                    
                    if (index != -1) {
                        // Key feedback metadata is resolved through the connection's PSB by PSB
                        // IMS name, PCB name and the segment part of the name.
                        field = statement.conn.getPSB().getDatabaseSegment(
                                pcb.getPSB().getIMSName(), pcb.getName(),
                                orderByColumn.fieldName.substring(0, index)).getField(
                                        orderByColumn.fieldName.substring(index + 1));
                    }
                }
                
                else {
                    // Ordinary columns are resolved by their own segment and field name on this
                    // result set's PCB.
                    field = statement.conn.getPSB().getDatabaseSegment(
                            pcb.getPSB().getIMSName(), pcb.getName(),
                            orderByColumn.segmentName).getField(orderByColumn.fieldName);
                }
            }
            // The field's declared type picks the comparison branch. Both rows are read with the
            // same getter, so the two values always have the same type.
            Class type = field.getType();
            if (type == String.class) {
                String val1, val2;

                if (haveAggregateOrMath) {
                    val1 = row1.getString(orderByColumn.asAlias);
                    val2 = row2.getString(orderByColumn.asAlias); 
                }
                else {
                    if (orderByColumn.isKeyFeedbackField) {
                        com.ibm.ims.dli.Path keyFeedbackPath = null;
                        // The cache is keyed by the parser's leaf segment, not by the column's own
                        // segment. Every key feedback column in one comparison therefore shares a
                        // single path per leaf segment.
                        String segmentName = parser.getLeafSegment().getName();
                        
                        // Key feedback paths are built once per leaf segment name and reused
                        // across comparisons. The map is created only when the first key feedback
                        // column is met, so it is either null or holds at least one entry.
                        if (keyFeedbackPaths != null) {
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null) {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                        }
                        else {
                            keyFeedbackPath = buildKeyFeedbackPath();
                            keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                        }
                        
                        // Both rows' key feedback must be readable at the same time, so a second
                        // path is made from the cached one. The cached path is then bound to
                        // row1's key feedback area and the clone to row2's. The cached entry is
                        // left pointing at row1's area after this call, and every later comparison
                        // rebinds it before reading.
                        PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                        ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                        keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                        
                        // The key feedback path is read by the whole SEGMENT_FIELD name. The
                        // metadata lookup above uses the split segment and field parts instead.
                        val1 = keyFeedbackPath.getString(orderByColumn.fieldName);
                        val2 = keyFeedbackPath2.getString(orderByColumn.fieldName);
                    }
                    else {
                        val1 = row1.getString(orderByColumn.segmentName, orderByColumn.fieldName);
                        val2 = row2.getString(orderByColumn.segmentName, orderByColumn.fieldName);
                    }
                }
                
                // Two nulls tie, and the next ORDER BY column decides. A single null is placed by
                // the ascending flag before compareTo is reached, because compareTo would throw on
                // a null argument.
                if (val1 == null && val2 == null) {
                    continue;
                }
                else if (val1 == null) {
                    if (orderByWrapper.ascendingOrder) {
                        return 1;
                    }
                    else {
                        return -1;
                    }
                }
                else if (val2 == null) {
                    if (orderByWrapper.ascendingOrder) {
                        return -1;
                    }
                    else {
                        return 1;
                    }
                }
                
                // String.compareTo is lexicographic by UTF-16 char values, so it is case-sensitive
                // and follows no collation; for example, "Z" sorts before "a".
                int compareValue = val1.compareTo(val2);
                
                if (compareValue == 0) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder) {
                        return compareValue;
                    }
                    else {
                        // Negating flips the order for DESC. String.compareTo returns a char or
                        // length difference, which is never Integer.MIN_VALUE, so the negation
                        // cannot overflow.
                        return -compareValue;
                    }
                }
            }
            else if (type == Byte.class ||
                     type == byte[].class ||
                     type == Boolean.class) {

                // Byte, byte[] and Boolean columns are all compared as unconverted bytes through
                // compareField. Boolean order therefore follows its stored byte form, not
                // true/false.
                boolean val1IsNull = false;
                boolean val2IsNull = false;
                int compareValue = 0;
                
                // Aggregate rows are cast to AggregatePathImpl, so when haveAggregate is set both
                // rows must be of that class. A value counts as null if the aggregate marks it
                // null or the last read reported null.
                if (haveAggregate) {
                    byte[] val1 = ((PathImpl)row1).getUnconvertedBytes(orderByColumn.asAlias);
                    if (((AggregatePathImpl)row1).isFieldNull(orderByColumn.asAlias) || row1.wasNull()) {
                        val1IsNull = true;
                    }
                    byte[] val2 = ((PathImpl)row2).getUnconvertedBytes(orderByColumn.asAlias);
                    if (((AggregatePathImpl)row2).isFieldNull(orderByColumn.asAlias) || row2.wasNull()) {
                        val2IsNull = true;
                    }
                    // compareField is called even when one side is null; the null flags decide the
                    // result below.
                    compareValue = compareField(val1, val2);
                }
                else {
                    // Arithmetic-only rows have no aggregate null mark, so only wasNull is
                    // consulted.
                    if (haveMath) {
                        byte[] val1 = ((PathImpl)row1).getUnconvertedBytes(orderByColumn.asAlias);
                        // wasNull reflects the read made just before it, so each check must
                        // directly follow its own get and come before the other row is read.
                        if (row1.wasNull()) {
                            val1IsNull = true;
                        }
                        byte[] val2 = ((PathImpl)row2).getUnconvertedBytes(orderByColumn.asAlias);
                        if (row2.wasNull()) {
                            val2IsNull = true;
                        }
                        compareValue = compareField(val1, val2);
                    }
                    else if (orderByColumn.isKeyFeedbackField) {
                        com.ibm.ims.dli.Path keyFeedbackPath = null;
                        String segmentName = parser.getLeafSegment().getName();
                        
                        if (keyFeedbackPaths != null) {
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null) {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                        }
                        else {
                            keyFeedbackPath = buildKeyFeedbackPath();
                            keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                        }
                        
                        // Same key feedback handling as for String columns: the cached path is
                        // bound to row1 and its clone to row2.
                        PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                        ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                        keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                        
                        // The raw unconverted bytes are read by the whole SEGMENT_FIELD name.
                        byte[] val1 = ((PathImpl)keyFeedbackPath).getUnconvertedBytes(orderByColumn.fieldName);
                        if (keyFeedbackPath.wasNull()) {
                            val1IsNull = true;
                        }
                        
                        byte[] val2 = keyFeedbackPath2.getUnconvertedBytes(orderByColumn.fieldName);
                        if (keyFeedbackPath2.wasNull()) {
                            val2IsNull = true;
                        }
                        compareValue = compareField(val1, val2);
                    }
                    else {
                        byte[] val1 = ((PathImpl)row1).getUnconvertedBytes(orderByColumn.segmentName, orderByColumn.fieldName);
                        if (row1.wasNull()) {
                            val1IsNull = true;
                        }
                        byte[] val2 = ((PathImpl)row2).getUnconvertedBytes(orderByColumn.segmentName, orderByColumn.fieldName);
                        if (row2.wasNull()) {
                            val2IsNull = true;
                        }
                        compareValue = compareField(val1, val2);
                    }
                }
                
                // Rows tie on this column only when the bytes compare equal and both or neither
                // side is null. A null side is ordered before compareValue is looked at, so bytes
                // read for a null value never affect the order.
                if (compareValue == 0 &&
                    val1IsNull == val2IsNull) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder) {
                        if (val1IsNull) {
                            return 1;
                        }
                        if (val2IsNull) {
                            return -1;
                        }
                        return compareValue;
                    }
                    else {
                        if (val1IsNull) {
                            return -1;
                        }
                        if (val2IsNull) {
                            return 1;
                        }
                        return -compareValue;
                    }
                }
            }
            else if (type == Short.class) {
                short val1 = 0, val2 = 0;
                boolean val1IsNull = false;
                boolean val2IsNull = false;
                
                if (haveAggregate) {
                    val1 = row1.getShort(orderByColumn.asAlias);
                    // A null reads as 0 in a primitive, so a value counts as null only when it is
                    // 0 and a null flag is set; a nonzero value is never treated as null. For
                    // aggregate rows the flag is either the aggregate's own null mark or the
                    // result of the last read. This check runs right after row1's read and before
                    // row2's, so wasNull refers to row1.
                    if (val1 == 0 && (((AggregatePathImpl)row1).isFieldNull(orderByColumn.asAlias) || row1.wasNull())) {
                        val1IsNull = true;
                    }
                    
                    val2 = row2.getShort(orderByColumn.asAlias);
                    if (val2 == 0 && (((AggregatePathImpl)row2).isFieldNull(orderByColumn.asAlias) || row2.wasNull())) {
                        val2IsNull = true;
                    }
                }
                else {
                    if (haveMath) {
                        val1 = row1.getShort(orderByColumn.asAlias);
                        // Same zero-and-flag rule as for aggregates, but only wasNull is
                        // available.
                        if (val1 == 0 && row1.wasNull()) {
                            val1IsNull = true;
                        }
                        
                        val2 = row2.getShort(orderByColumn.asAlias);
                        if (val2 == 0 && row2.wasNull()) {
                            val2IsNull = true;
                        }
                    }
                    else {
                        if (orderByColumn.isKeyFeedbackField) {
                            com.ibm.ims.dli.Path keyFeedbackPath = null;
                            String segmentName = parser.getLeafSegment().getName();
                            
                            if (keyFeedbackPaths != null) {
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null) {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            }
                            else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                            
                            // Same key feedback handling as for String columns, with row1 on the
                            // cached path and row2 on the clone.
                            PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                            ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                            keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                            
                            val1 = keyFeedbackPath.getShort(orderByColumn.fieldName);
                            if (val1 == 0 && keyFeedbackPath.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = keyFeedbackPath2.getShort(orderByColumn.fieldName);
                            if (val2 == 0 && keyFeedbackPath2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                        else {
                            val1 = row1.getShort(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val1 == 0 && row1.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = row2.getShort(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val2 == 0 && row2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                    }
                }
                
                // A real 0 and a null both read as 0, so the null flags must also match for a tie;
                // 0 against null is not equal and is ordered by the null rule below.
                if (val1 == val2 &&
                    val1IsNull == val2IsNull) {
                    continue;
                }
                else {
                    // Only 1 or -1 is returned, never a difference, so callers can rely only on
                    // the sign. For example, ascending 3 against 7 gives -1, and descending gives
                    // 1.
                    if (orderByWrapper.ascendingOrder) {
                        if (val1IsNull) {
                            return 1;
                        }
                        else if (val2IsNull) {
                            return -1;
                        }
                        else if (val1 > val2) {
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
                    else {
                        if (val1IsNull) {
                            return -1;
                        }
                        else if (val2IsNull) {
                            return 1;
                        }
                        else if (val1 > val2) {
                            return -1;
                        }
                        else {
                            return 1;
                        }
                    }
                }

            }
            else if (type == Integer.class) {
                int val1 = 0, val2 = 0;
                boolean val1IsNull = false;
                boolean val2IsNull = false;
                
                if (haveAggregate) {
                    val1 = row1.getInt(orderByColumn.asAlias);
                    if (val1 == 0 && (((AggregatePathImpl)row1).isFieldNull(orderByColumn.asAlias) || row1.wasNull())) {
                        val1IsNull = true;
                    }
                    
                    val2 = row2.getInt(orderByColumn.asAlias);
                    if (val2 == 0 && (((AggregatePathImpl)row2).isFieldNull(orderByColumn.asAlias) || row2.wasNull())) {
                        val2IsNull = true;
                    }
                }
                else {
                    if (haveMath) {
                        val1 = row1.getInt(orderByColumn.asAlias);
                        if (val1 == 0 && row1.wasNull()) {
                            val1IsNull = true;
                        }
                        
                        val2 = row2.getInt(orderByColumn.asAlias);
                        if (val2 == 0 && row2.wasNull()) {
                            val2IsNull = true;
                        }
                    }
                    else {
                        if (orderByColumn.isKeyFeedbackField) {
                            com.ibm.ims.dli.Path keyFeedbackPath = null;
                            String segmentName = parser.getLeafSegment().getName();
                            
                            if (keyFeedbackPaths != null) {
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null) {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            }
                            else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                            
                            // Same key feedback handling as for String columns, with row1 on the
                            // cached path and row2 on the clone.
                            PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                            ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                            keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                            
                            val1 = keyFeedbackPath.getInt(orderByColumn.fieldName);
                            if (val1 == 0 && keyFeedbackPath.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = keyFeedbackPath2.getInt(orderByColumn.fieldName);
                            if (val2 == 0 && keyFeedbackPath2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                        else {
                            val1 = row1.getInt(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val1 == 0 && row1.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = row2.getInt(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val2 == 0 && row2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                    }
                }
                
                // A real 0 and a null both read as 0, so a tie also needs matching null flags.
                if (val1 == val2 &&
                    val1IsNull == val2IsNull) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder) {
                        if (val1IsNull) {
                            return 1;
                        }
                        else if (val2IsNull) {
                            return -1;
                        }
                        else if (val1 > val2) {
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
                    else {
                        if (val1IsNull) {
                            return -1;
                        }
                        else if (val2IsNull) {
                            return 1;
                        }
                        else if (val1 > val2) {
                            return -1;
                        }
                        else {
                            return 1;
                        }
                    }
                }
            }
            else if (type == Long.class) {
                long val1 = 0, val2 = 0;
                boolean val1IsNull = false;
                boolean val2IsNull = false;
                
                if (haveAggregate) {
                    val1 = row1.getLong(orderByColumn.asAlias);
                    if (val1 == 0 && (((AggregatePathImpl)row1).isFieldNull(orderByColumn.asAlias) || row1.wasNull())) {
                        val1IsNull = true;
                    }
                    
                    val2 = row2.getLong(orderByColumn.asAlias);
                    if (val2 == 0 && (((AggregatePathImpl)row2).isFieldNull(orderByColumn.asAlias) || row2.wasNull())) {
                        val2IsNull = true;
                    }
                }
                else {
                    if (haveMath) {
                        val1 = row1.getLong(orderByColumn.asAlias);
                        if (val1 == 0 && row1.wasNull()) {
                            val1IsNull = true;
                        }
                        
                        val2 = row2.getLong(orderByColumn.asAlias);
                        if (val2 == 0 && row2.wasNull()) {
                            val2IsNull = true;
                        }
                    }
                    else {
                        if (orderByColumn.isKeyFeedbackField) {
                            com.ibm.ims.dli.Path keyFeedbackPath = null;
                            String segmentName = parser.getLeafSegment().getName();
                            
                            if (keyFeedbackPaths != null) {
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null) {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            }
                            else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                            
                            // Same key feedback handling as for String columns, with row1 on the
                            // cached path and row2 on the clone.
                            PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                            ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                            keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                            
                            val1 = keyFeedbackPath.getLong(orderByColumn.fieldName);
                            if (val1 == 0 && keyFeedbackPath.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = keyFeedbackPath2.getLong(orderByColumn.fieldName);
                            if (val2 == 0 && keyFeedbackPath2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                        else {
                            val1 = row1.getLong(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val1 == 0 && row1.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = row2.getLong(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val2 == 0 && row2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                    }
                }
                
                // Comparing with == and > instead of subtracting keeps the sign right across the
                // whole long range. For example, Long.MIN_VALUE minus 1 would wrap to
                // Long.MAX_VALUE and report the wrong order.
                if (val1 == val2 &&
                    val1IsNull == val2IsNull) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder) {
                        if (val1IsNull) {
                            return 1;
                        }
                        else if (val2IsNull) {
                            return -1;
                        }
                        else if (val1 > val2) {
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
                    else {
                        if (val1IsNull) {
                            return -1;
                        }
                        else if (val2IsNull) {
                            return 1;
                        }
                        else if (val1 > val2) {
                            return -1;
                        }
                        else {
                            return 1;
                        }
                    }
                }
            }
            else if (type == Double.class) {
                double val1 = 0, val2 = 0;
                boolean val1IsNull = false;
                boolean val2IsNull = false;
                
                if (haveAggregate) {
                    val1 = row1.getDouble(orderByColumn.asAlias);
                    if (val1 == 0 && (((AggregatePathImpl)row1).isFieldNull(orderByColumn.asAlias) || row1.wasNull())) {
                        val1IsNull = true;
                    }
                    
                    val2 = row2.getDouble(orderByColumn.asAlias);
                    if (val2 == 0 && (((AggregatePathImpl)row2).isFieldNull(orderByColumn.asAlias) || row2.wasNull())) {
                        val2IsNull = true;
                    }
                }
                else {
                    if (haveMath) {
                        val1 = row1.getDouble(orderByColumn.asAlias);
                        if (val1 == 0 && row1.wasNull()) {
                            val1IsNull = true;
                        }
                        
                        val2 = row2.getDouble(orderByColumn.asAlias);
                        if (val2 == 0 && row2.wasNull()) {
                            val2IsNull = true;
                        }
                    }
                    else {
                        if (orderByColumn.isKeyFeedbackField) {
                            com.ibm.ims.dli.Path keyFeedbackPath = null;
                            String segmentName = parser.getLeafSegment().getName();
                            
                            if (keyFeedbackPaths != null) {
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null) {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            }
                            else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                            
                            // Same key feedback handling as for String columns, with row1 on the
                            // cached path and row2 on the clone.
                            PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                            ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                            keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                            
                            val1 = keyFeedbackPath.getDouble(orderByColumn.fieldName);
                            if (val1 == 0 && keyFeedbackPath.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = keyFeedbackPath2.getDouble(orderByColumn.fieldName);
                            if (val2 == 0 && keyFeedbackPath2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                        else {
                            val1 = row1.getDouble(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val1 == 0 && row1.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = row2.getDouble(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val2 == 0 && row2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                    }
                }
                
                // == and > compare doubles numerically, so 0.0 and -0.0 tie here. Either one read
                // with a null flag counts as null, since -0.0 == 0 is true.
                if (val1 == val2 &&
                    val1IsNull == val2IsNull) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder) {
                        if (val1IsNull) {
                            return 1;
                        }
                        else if (val2IsNull) {
                            return -1;
                        }
                        else if (val1 > val2) {
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
                    else {
                        if (val1IsNull) {
                            return -1;
                        }
                        else if (val2IsNull) {
                            return 1;
                        }
                        else if (val1 > val2) {
                            return -1;
                        }
                        else {
                            return 1;
                        }
                    }
                }
            }
            else if (type == Float.class) {
                float val1 = 0, val2 = 0;
                boolean val1IsNull = false;
                boolean val2IsNull = false;
                
                if (haveAggregate) {
                    val1 = row1.getFloat(orderByColumn.asAlias);
                    if (val1 == 0 && (((AggregatePathImpl)row1).isFieldNull(orderByColumn.asAlias) || row1.wasNull())) {
                        val1IsNull = true;
                    }
                    
                    val2 = row2.getFloat(orderByColumn.asAlias);
                    if (val2 == 0 && (((AggregatePathImpl)row2).isFieldNull(orderByColumn.asAlias) || row2.wasNull())) {
                        val2IsNull = true;
                    }
                }
                else {
                    if (haveMath) {
                        val1 = row1.getFloat(orderByColumn.asAlias);
                        if (val1 == 0 && row1.wasNull()) {
                            val1IsNull = true;
                        }
                        
                        val2 = row2.getFloat(orderByColumn.asAlias);
                        if (val2 == 0 && row2.wasNull()) {
                            val2IsNull = true;
                        }
                    }
                    else {
                        if (orderByColumn.isKeyFeedbackField) {
                            com.ibm.ims.dli.Path keyFeedbackPath = null;
                            String segmentName = parser.getLeafSegment().getName();
                            
                            if (keyFeedbackPaths != null) {
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null) {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            }
                            else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                            
                            // Same key feedback handling as for String columns, with row1 on the
                            // cached path and row2 on the clone.
                            PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                            ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                            keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                            
                            val1 = keyFeedbackPath.getFloat(orderByColumn.fieldName);
                            if (val1 == 0 && keyFeedbackPath.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = keyFeedbackPath2.getFloat(orderByColumn.fieldName);
                            if (val2 == 0 && keyFeedbackPath2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                        else {
                            val1 = row1.getFloat(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val1 == 0 && row1.wasNull()) {
                                val1IsNull = true;
                            }
                            
                            val2 = row2.getFloat(orderByColumn.segmentName, orderByColumn.fieldName);
                            if (val2 == 0 && row2.wasNull()) {
                                val2IsNull = true;
                            }
                        }
                    }
                }
                
                // As for doubles, 0.0f and -0.0f tie, and a null needs matching flags to tie with
                // a zero.
                if (val1 == val2 &&
                    val1IsNull == val2IsNull) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder) {
                        if (val1IsNull) {
                            return 1;
                        }
                        else if (val2IsNull) {
                            return -1;
                        }
                        else if (val1 > val2) {
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
                    else {
                        if (val1IsNull) {
                            return -1;
                        }
                        else if (val2IsNull) {
                            return 1;
                        }
                        else if (val1 > val2) {
                            return -1;
                        }
                        else {
                            return 1;
                        }
                    }
                }
            }
            else if (type == BigDecimal.class) {
                BigDecimal val1, val2;
                // BigDecimal, Date, Time and Timestamp getters report null as a null reference, so
                // no zero-and-flag check is needed for them.
                if (haveAggregateOrMath) {
                    val1 = row1.getBigDecimal(orderByColumn.asAlias);
                    val2 = row2.getBigDecimal(orderByColumn.asAlias);
                }
                else {
                    if (orderByColumn.isKeyFeedbackField) {
                        com.ibm.ims.dli.Path keyFeedbackPath = null;
                        String segmentName = parser.getLeafSegment().getName();
                        
                        if (keyFeedbackPaths != null) {
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null) {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                        }
                        else {
                            keyFeedbackPath = buildKeyFeedbackPath();
                            keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                        }
                        
                        // Same key feedback handling as for String columns, with row1 on the
                        // cached path and row2 on the clone.
                        PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                        ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                        keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                        
                        val1 = keyFeedbackPath.getBigDecimal(orderByColumn.fieldName);
                        val2 = keyFeedbackPath2.getBigDecimal(orderByColumn.fieldName);
                    }
                    else {
                        val1 = row1.getBigDecimal(orderByColumn.segmentName, orderByColumn.fieldName);
                        val2 = row2.getBigDecimal(orderByColumn.segmentName, orderByColumn.fieldName);
                    }
                }
                
                if (val1 == null && val2 == null) {
                    continue;
                }
                else if (val1 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return 1;
                    else
                        return -1;
                }
                else if (val2 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return -1;
                    else
                        return 1;
                }
                
                // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 tie and the next ORDER BY
                // column decides.
                int returnVal = val1.compareTo(val2);
                if (returnVal == 0) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder)
                        return returnVal;
                    else
                        return -returnVal;
                }
            }
            else if (type == Date.class) {
                Date val1, val2;
                if (haveAggregateOrMath) {
                    val1 = row1.getDate(orderByColumn.asAlias);
                    val2 = row2.getDate(orderByColumn.asAlias);
                }
                else {
                    if (orderByColumn.isKeyFeedbackField) {
                        com.ibm.ims.dli.Path keyFeedbackPath = null;
                        String segmentName = parser.getLeafSegment().getName();
                        
                        if (keyFeedbackPaths != null) {
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null) {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                        }
                        else {
                            keyFeedbackPath = buildKeyFeedbackPath();
                            keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                        }
                        
                        // Same key feedback handling as for String columns, with row1 on the
                        // cached path and row2 on the clone.
                        PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                        ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                        keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                        
                        val1 = keyFeedbackPath.getDate(orderByColumn.fieldName);
                        val2 = keyFeedbackPath2.getDate(orderByColumn.fieldName);
                    }
                    else {
                        val1 = row1.getDate(orderByColumn.segmentName, orderByColumn.fieldName);
                        val2 = row2.getDate(orderByColumn.segmentName, orderByColumn.fieldName);
                    }
                }
                
                if (val1 == null && val2 == null) {
                    continue;
                }
                else if (val1 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return 1;
                    else
                        return -1;
                }
                else if (val2 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return -1;
                    else
                        return 1;
                }
                
                // Date values compare by their millisecond time, so two dates on the same day with
                // different stored times do not tie.
                int returnVal = val1.compareTo(val2);
                if (returnVal == 0) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder)
                        return returnVal;
                    else
                        return -returnVal;
                }
            }
            else if (type == Time.class) {
                Time val1, val2;
                if (haveAggregateOrMath) {
                    val1 = row1.getTime(orderByColumn.asAlias);
                    val2 = row2.getTime(orderByColumn.asAlias);
                }
                else {
                    if (orderByColumn.isKeyFeedbackField) {
                        com.ibm.ims.dli.Path keyFeedbackPath = null;
                        String segmentName = parser.getLeafSegment().getName();
                        
                        if (keyFeedbackPaths != null) {
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null) {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                        }
                        else {
                            keyFeedbackPath = buildKeyFeedbackPath();
                            keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                        }
                        
                        // Same key feedback handling as for String columns, with row1 on the
                        // cached path and row2 on the clone.
                        PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                        ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                        keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                        
                        val1 = keyFeedbackPath.getTime(orderByColumn.fieldName);
                        val2 = keyFeedbackPath2.getTime(orderByColumn.fieldName);
                    }
                    else {
                        val1 = row1.getTime(orderByColumn.segmentName, orderByColumn.fieldName);
                        val2 = row2.getTime(orderByColumn.segmentName, orderByColumn.fieldName);
                    }
                }
                
                if (val1 == null && val2 == null) {
                    continue;
                }
                else if (val1 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return 1;
                    else
                        return -1;
                }
                else if (val2 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return -1;
                    else
                        return 1;
                }
                // Time values compare by their millisecond time.
                int returnVal = val1.compareTo(val2);
                if (returnVal == 0) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder)
                        return returnVal;
                    else
                        return -returnVal;
                }
            }
            else if (type == Timestamp.class) {
                Timestamp val1, val2;
                if (haveAggregateOrMath) {
                    val1 = row1.getTimestamp(orderByColumn.asAlias);
                    val2 = row2.getTimestamp(orderByColumn.asAlias);
                }
                else {
                    if (orderByColumn.isKeyFeedbackField) {
                        com.ibm.ims.dli.Path keyFeedbackPath = null;
                        String segmentName = parser.getLeafSegment().getName();
                        
                        if (keyFeedbackPaths != null) {
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null) {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                        }
                        else {
                            keyFeedbackPath = buildKeyFeedbackPath();
                            keyFeedbackPaths = new Hashtable<String, com.ibm.ims.dli.Path>();
                            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                        }
                        
                        // Same key feedback handling as for String columns, with row1 on the
                        // cached path and row2 on the clone.
                        PathImpl keyFeedbackPath2 = (PathImpl)((PathImpl)keyFeedbackPath).clone();
                        ((PathImpl)keyFeedbackPath).setIOArea(row1.getAIB().getDBPCB().getKeyFeedback());
                        keyFeedbackPath2.setIOArea(row2.getAIB().getDBPCB().getKeyFeedback());
                        
                        val1 = keyFeedbackPath.getTimestamp(orderByColumn.fieldName);
                        val2 = keyFeedbackPath2.getTimestamp(orderByColumn.fieldName);
                    }
                    else {
                        val1 = row1.getTimestamp(orderByColumn.segmentName, orderByColumn.fieldName);
                        val2 = row2.getTimestamp(orderByColumn.segmentName, orderByColumn.fieldName);
                    }
                }
                
                if (val1 == null && val2 == null) {
                    continue;
                }
                else if (val1 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return 1;
                    else
                        return -1;
                }
                else if (val2 == null) {
                    if (orderByWrapper.ascendingOrder)
                        return -1;
                    else
                        return 1;
                }
                
                // Timestamp.compareTo also compares nanoseconds, so values that differ only below
                // a millisecond still order correctly.
                int returnVal = val1.compareTo(val2);
                if (returnVal == 0) {
                    continue;
                }
                else {
                    if (orderByWrapper.ascendingOrder)
                        return returnVal;
                    else
                        return -returnVal;
                }
            }
            else {
                    
                    // Any other field type stops the comparison with an SQLException. The message
                    // inserts the column's alias and its type, and the alias is used even for
                    // non-aggregate columns.
                    Object[] inserts =
                    { orderByColumn.asAlias,
                    type };
                throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("ORDER_BY_CONTAINS_UNSUPPORTED_TYPE", inserts)); //$NON-NLS-1$
            }
        } // for all order by fields
        
        // This is reached when every ORDER BY column tied, and also when orderByList is empty.
        return -1;
    }

 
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
        PathImpl path = (PathImpl)ssaList.getPathForRetrieveReplace();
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
                    			caseName = map.getCaseIDToCaseNameReference().get(controlValueWrapper);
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
            currentRow = cachedRows.get(currentRowIndex - 1);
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
						keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
				SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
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
						String segmentName = keyFeedbackColumnNames.get(cw.fieldName);

						// If the hashtable exists, then try to find the Path.
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
						keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
				SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
				if(cw == null) {
					Object args[] = {columnName};
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", args)); //$NON-NLS-1$
				} else {
					if(cw.isKeyFeedbackField && !haveAggregateOrMath) {
						Path keyFeedbackPath = null;
						String segmentName = keyFeedbackColumnNames.get(cw.fieldName);

						// If the hashtable exists, then try to find the Path.
						if (keyFeedbackPaths != null) {
							keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
		if (value != null)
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
		if (value != null)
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
						keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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


    @Override
    public Clob getClob(int columnIndex) throws SQLException 
    {
        // The entry trace and thread id are built only when FINER is enabled, which avoids string
        // work on every call.
        if (logger.isLoggable(Level.FINER)){
            logger.entering(this.getClass().getName(),
                    "getClob(int)", columnIndex);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        /**
         * The value to return. A Clob object which lazily materializes XML data
         */
        Clob value = null;


        /* Only valid column indexes are allowed */
        if ((columnIndex >= 1) && (columnIndex <= numberOfColumns))
        {
            /* Result set must be open */
            if (isOpen)
            {
                /* A valid cursor position must exist on the result set */
                if ( !afterLast && !beforeFirst)
                {

                    try 
                    {
                        // `columnIndex` is 1-based and `columnList` is 0-based. The range check
                        // above keeps `elementAt` within bounds.
                        SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper)(columnList.elementAt(columnIndex-1));

                        /* Only XML fields can be returned as Clob objects */

                        TypeConverter typeConverter = getTypeConverter(cw);
                        // The type is checked before any key feedback is copied. A non-XML column
                        // therefore fails without touching the PCB or adding a materializer.
                        if (!(typeConverter instanceof XMLConverter) 
                             && !(typeConverter instanceof XMLClobConverter) )
                        {
                            Object [] inserts = new Object[1];
                            inserts[0] = Integer.toString(columnIndex);

                            throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("GETCLOB_NOT_SUPPORTED_FOR_NONXML", inserts));  
                        }

                        // When an XQuery expression is present, no Clob is built here and `value`
                        // stays null.
                        if(cw.xqueryExpression == null){
                            byte [] XMLkfba = null;
                            // Only the concatenated key length for this column's segment is
                            // copied. Bytes of any lower-level keys that follow it in the feedback
                            // area are left out.
                            int kfbaLength = getSegmentConcatenatedKeyLength(cw.segmentName);
                            XMLkfba = new byte[kfbaLength];
                            // The copy gives the Clob its own key bytes, independent of the PCB
                            // array. Later reads into that array do not change the key the Clob
                            // holds.
                            System.arraycopy(currentRow.getAIB().getDBPCB().getKeyFeedback(), 0, XMLkfba, 0, kfbaLength);


                            String schemaFile = null;
                            
                            // Both XML converter kinds expose `getXMLSchema()`, but through
                            // different types. The schema is taken from the base field of the
                            // `segment.field` entry in the current path.
                            if(typeConverter instanceof XMLConverter) {
                                schemaFile = ((XMLConverter)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName).
                                        getBaseField().getTypeConverter()).getXMLSchema();
                            }else {
                                schemaFile = ((XMLClobConverter)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName).
                                        getBaseField().getTypeConverter()).getXMLSchema();
                            }

                            // The Clob is handed the key, segment, PCB and validation flag rather
                            // than the XML text. The data is materialized later from these.
                            value = new ClobImpl(schemaFile, XMLkfba, cw.segmentName, pcb, cw.xmlValidate,this);
                        }


                        /* Keep track of the openMaterializer so that it can be closed later */
                        if (openMaterializers == null)
                        {
                            openMaterializers = new Vector();
                        }

                        // Every Clob returned is recorded here so the result set can close its
                        // materializers later. This happens on each call, so repeated calls add
                        // repeated entries.
                        if (value != null)
                        {
                            openMaterializers.add(value);
                        }


                    }
                    catch (DLIException e)
                    {
                        if (logger.isLoggable(Level.FINER)){
                            logger.throwing(this.getClass().getName(),
                                    "getClob(int)", e);
                        }

                        // The DLIException is wrapped and kept as the cause. Callers see only
                        // SQLException, with the DL/I detail still reachable.
                        SQLException sqlException = new SQLException(e.toString());
                        sqlException.initCause(e);
                        throw sqlException;
                    }
                }
                else
                {
                    throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
                }
            }
            else
            {
                throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            }

        }
        else
        {
            // Both the bad index and the column count go into the message. The index check runs
            // before the open check, so a bad index on a closed set reports INVALID_COLUMN_INDEX.
            Object [] inserts = new Object[2];
            inserts[0] = Integer.toString(columnIndex);
            inserts[1] = Integer.toString(numberOfColumns);
            throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
        }
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(this.getClass().getName(), "getClob(int)", value);
        }
        return value;
    }

    @Override
    public Clob getClob(String columnName) throws SQLException 
    {
        if (logger.isLoggable(Level.FINER)){
            logger.entering(this.getClass().getName(),
                    "getClob(String)", columnName);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        /**
         * The value to return. A Clob object which lazily materializes  XML data
         */
        Clob value = null;



        /* Result set must be open */
        if (isOpen)
        {
            /* A valid cursor position must exist on the result set */
            if ( !afterLast && !beforeFirst)
            {

                // The name is folded to upper case before lookup, so mixed-case input finds a key
                // stored in upper case. A null name throws NullPointerException here rather than
                // SQLException.
                columnName = columnName.toUpperCase();
                try 
                {
                    SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

                    // The name must match a selected column. Unknown names throw
                    // COLUMN_NAME_NOT_FOUND before any type check.
                    if (cw == null)
                    {
                        Object [] inserts = new Object[1];
                        inserts[0] = columnName;
                        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
                    }

                    /* Only XML fields can be returned as Clob objects */
                    if ( !isXMLColumn(cw))
                    {
                        Object [] inserts = new Object[1];
                        inserts[0] = columnName;

                        throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("GETCLOB_NOT_SUPPORTED_FOR_NONXML", inserts));  

                    }

                    // Same build as `getClob(int)`: copy the segment's concatenated key, take the
                    // schema from the field's converter, and defer materialization to the Clob.
                    if(cw.xqueryExpression == null){
                        byte [] XMLkfba = null;
                        int kfbaLength = getSegmentConcatenatedKeyLength(cw.segmentName);
                        XMLkfba = new byte[kfbaLength];
                        System.arraycopy(currentRow.getAIB().getDBPCB().getKeyFeedback(), 0, XMLkfba, 0, kfbaLength);

                        String schemaFile = null;
                        TypeConverter typeConverter = getTypeConverter(cw);
                        if(typeConverter instanceof XMLConverter) {
                            schemaFile = ((XMLConverter)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName).
                                    getBaseField().getTypeConverter()).getXMLSchema();
                        }else {
                            schemaFile = ((XMLClobConverter)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName).
                                    getBaseField().getTypeConverter()).getXMLSchema();

                        }

                        value = new ClobImpl(schemaFile, XMLkfba, cw.segmentName, pcb, cw.xmlValidate,this);
                    }

                    /* Keep track of the openMaterializer so that it can be closed later */
                    if (openMaterializers == null)
                    {
                        openMaterializers = new Vector();
                    }

                    if (value != null)
                    {
                        openMaterializers.add(value);
                    }


                }
                catch (DLIException e)
                {
                    if (logger.isLoggable(Level.FINER)){
                        logger.throwing(this.getClass().getName(),
                                "getClob(String)", e);
                    }

                    SQLException sqlException = new SQLException(e.toString());
                    sqlException.initCause(e);
                    throw sqlException;
                }
            }
            else
            {
                throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
            }
        }
        else
        {
            throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
        }
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(this.getClass().getName(), "getClob(String)", value);
        }
        return value;
    }

    @Override
    public int getConcurrency() throws SQLException 
    {
        return resultSetConcurrency;
    }

    /**
     * Positioned cursor names are not offered by this result set. This always throws.
     */
    @Override
    public String getCursorName() throws SQLException 
    {
        Object [] notSupported = new Object[1];
        notSupported[0] = "ResultSet.getCursorName()";
        throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", notSupported));

    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDate(int)
     */
    @Override
    public Date getDate(int columnIndex) throws SQLException 
    {
        // Returns the column as a `java.sql.Date`. The source depends on the column kind: key
        // feedback area, aggregate pseudosegment, math expression or function, or the row's
        // segment field.
        if (logger.isLoggable(Level.FINER)){
            logger.entering(this.getClass().getName(),
                    "getDate(int)", columnIndex);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        /**
         * The value to return. 
         */
        Date value = null;
        Path keyFeedbackPath = null;


        /* Only valid column indexes are allowed */
        if ((columnIndex >= 1) && (columnIndex <= numberOfColumns))
        {
            /* Result set must be open */
            if (isOpen)
            {
                /* A valid cursor position must exist on the result set */
                if ( !afterLast && !beforeFirst)
                {

                    try 
                    {
                        SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)(columnList.elementAt(columnIndex-1));

                        // Key feedback fields are read from the key feedback area only when there
                        // is no aggregate or math. With aggregates, even key columns come from the
                        // result pseudosegment. `kfbRead` records which source served the last
                        // read.
                        if (column.isKeyFeedbackField && !haveAggregateOrMath)
                        {
                            // find segment name to look up in KFB hashtable
                            String segmentName = parser.getLeafSegment().getName();
                            // Key feedback paths are built once per segment name and then reused.
                            // The cached path is re-pointed at the PCB's current key feedback area
                            // on every call, so it reads the bytes for the row the cursor is on
                            // now.
                            if (keyFeedbackPaths != null){
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null)
                                {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            }else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<String,Path>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);

                            }
                            ((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
                            value  = ((PathImpl)keyFeedbackPath).getDate(column.fieldName,false);
                            kfbRead = true;

                        }
                        else if (haveAggregateOrMath && ((!column.isMathExpression || column.isAggregate) && !column.isMathFunction))
                        {
                            // For aggregate functions, data comes from pseudoSegment
                            if (((AggregatePathImpl)currentRow).isFieldNull(column.asAlias) != null &&
                                    ((AggregatePathImpl)currentRow).isFieldNull(column.asAlias)){
                                // `isFieldNull` returns a Boolean. The null test before it stops
                                // auto-unboxing from throwing NullPointerException. When the
                                // indicator is set, `value` stays null and
                                // `wasNullAggregateIndicator` records it for `wasNull()`.
                                wasNullAggregateIndicator = true;
                            }else {
                                value = currentRow.getDate("RESULTSEGMENT", column.asAlias);
                                wasNullAggregateIndicator = false;                                    
                            }
                            kfbRead = false;
                        }
                        else if (column.isMathExpression && !column.isMathFunction)
                        {
                            // Math expression: either a scalar constant or an equation to evaluate
                            if(column.isScalarConstant){ 
                                // `Date.valueOf` accepts only yyyy-[m]m-[d]d text and throws
                                // IllegalArgumentException otherwise. That exception is not a
                                // DLIException, so it is not wrapped in an SQLException.
                                value = Date.valueOf(column.scalarValue.toString());
                            }else {
                                double mathExpressionResult = evaluateMathExpression(column.mathEquation, column.variables);
                                // The evaluated double is taken as milliseconds since the epoch.
                                // The cast truncates toward zero, NaN becomes 0, and values beyond
                                // the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
                                value = new Date((long)mathExpressionResult);
                            }
                        }
                        else if (column.isMathFunction){
                            double result = evaluateMathFunction(column);
                            // Same conversion as a math expression: the function result becomes an
                            // epoch millisecond count, truncated by the cast.
                            value = new Date((long)result);                                
                        }
                        else
                        {
                            // Plain field read from the current row's segment.
                            value = currentRow.getDate(column.segmentName,column.fieldName,false);
                            kfbRead = false;
                        }
                    }
                    catch (DLIException e)
                    {
                        if (logger.isLoggable(Level.FINER)){
                            logger.throwing(this.getClass().getName(),
                                    "getDate(int)", e);
                        }

                        SQLException sqlException = new SQLException(e.toString());
                        sqlException.initCause(e);
                        throw sqlException;
                    }
                }
                else
                {
                    throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
                }
            }
            else
            {
                SQLException e = new SQLException (JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
                if (logger.isLoggable(Level.FINER)) {
                    logger.throwing(this.getClass().getName(),
                            "getDate(int)", e);
                }
                throw e;
            }


        }
        else
        {
            Object [] inserts = new Object[2];
            inserts[0] = Integer.toString(columnIndex);
            inserts[1] = Integer.toString(numberOfColumns);
            throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
        }
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(this.getClass().getName(), "getDate(int)", value);
        }
        return value;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDate(String)
     */
    @Override
    public Date getDate(String columnName) throws SQLException 
    {
        if (logger.isLoggable(Level.FINER)){
            logger.entering(this.getClass().getName(),
                    "getDate(String)", columnName);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }

        /**
         * The value to return. 
         */
        Date value = null;
        Path keyFeedbackPath = null;


        /* Result set must be open */
        if (isOpen)
        {
            /* A valid cursor position must exist on the result set */
            if ( !afterLast && !beforeFirst)
            {
                columnName = columnName.toUpperCase();


                try 
                {
                    SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);


                    if (cw == null)
                    {
                        Object [] inserts = new Object[1];
                        inserts[0] = columnName;
                        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
                    }


                    if (cw.isKeyFeedbackField && !haveAggregateOrMath)
                    {

                        // find segment name to look up in KFB hashtable
                        String segmentName = keyFeedbackColumnNames.get(cw.fieldName);
                        // The segment is found through `keyFeedbackColumnNames` by field name. The
                        // path is then cached and reused exactly as in the index form.
                        if (keyFeedbackPaths != null){
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null)
                            {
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
                        value = ((PathImpl)keyFeedbackPath).getDate(cw.fieldName,false);
                        kfbRead = true;

                    }
                    else if (haveAggregateOrMath && ((!cw.isMathExpression || cw.isAggregate) && !cw.isMathFunction))
                    {
                        // For aggregate functions, data comes from pseudoSegment
                        if (((AggregatePathImpl)currentRow).isFieldNull(cw.asAlias) != null
                                && ((AggregatePathImpl)currentRow).isFieldNull(cw.asAlias)){
                            // The null indicator for the aggregate comes from the aggregate path,
                            // and `value` is left null. `wasNull()` reads this flag rather than
                            // the data.
                            wasNullAggregateIndicator = true;
                        }else {
                            // Aggregate and math results are stored in the pseudosegment under the
                            // column's alias, not under the field name.
                            value = currentRow.getDate("RESULTSEGMENT", cw.asAlias,false);
                            wasNullAggregateIndicator = false;
                        }
                        kfbRead = false;
                    }
                    else if (cw.isMathExpression && !cw.isMathFunction)
                    {
                        // Math expression: either a scalar constant or an equation to evaluate
                        if(cw.isScalarConstant){ 
                            value = Date.valueOf(cw.scalarValue.toString());
                        }else {
                            double mathExpressionResult = evaluateMathExpression(cw.mathEquation, cw.variables);
                            value = new Date((long)mathExpressionResult);
                        }
                    }
                    else if (cw.isMathFunction){
                        double result = evaluateMathFunction(cw);
                        value = new Date((long)result);                                
                    }
                    else
                    {
                        value = currentRow.getDate(cw.segmentName,cw.fieldName, false);
                        kfbRead = false;
                    }
                }
                catch (DLIException e)
                {
                    if (logger.isLoggable(Level.FINER)){
                        logger.throwing(this.getClass().getName(),
                                "getDate(String)", e);
                    }

                    SQLException sqlException = new SQLException(e.toString());
                    sqlException.initCause(e);
                    throw sqlException;
                }
            }
            else
            {
                throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
            }
        }
        else
        {
            SQLException e = new SQLException (JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(),
                        "getDate(String)", e);
            }
            throw e;
        }
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(this.getClass().getName(), "getDate(String)", value);
        }
        return value;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException 
    {
        // Same column resolution as `getDate(int)`, followed by a shift from the default time zone
        // into the time zone of `cal`.
        if (logger.isLoggable(Level.FINER)){
            logger.entering(this.getClass().getName(),
                    "getDate(int, Calendar)", columnIndex);
            logger.finer("Thread ID: " + Thread.currentThread().getId());
        }
        /**
         * The value to return. 
         */
        Date value = null;
        Path keyFeedbackPath = null;


        /* Only valid column indexes are allowed */
        if ((columnIndex >= 1) && (columnIndex <= numberOfColumns))
        {
            /* Result set must be open */
            if (isOpen)
            {
                /* A valid cursor position must exist on the result set */
                if ( !afterLast && !beforeFirst)
                {
                    
                    try 
                    {
                        SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)(columnList.elementAt(columnIndex-1));
                        if (column.isKeyFeedbackField && !haveAggregateOrMath)
                        {
                            // find segment name to look up in KFB hashtable
                            String segmentName = parser.getLeafSegment().getName();
                            if (keyFeedbackPaths != null){
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null)
                                {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            }else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<String,Path>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);

                            }
                            ((PathImpl)keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
                            value  = ((PathImpl)keyFeedbackPath).getDate(column.fieldName,false);
                            kfbRead = true;
                        }
                        else if (haveAggregateOrMath && ((!column.isMathExpression || column.isAggregate) && !column.isMathFunction))
                        {
                            // For aggregate functions, data comes from pseudoSegment
                            if (((AggregatePathImpl)currentRow).isFieldNull(column.asAlias) != null &&
                                    ((AggregatePathImpl)currentRow).isFieldNull(column.asAlias)){
                                wasNullAggregateIndicator = true;
                            }else {
                                value = currentRow.getDate("RESULTSEGMENT",column.asAlias);
                                wasNullAggregateIndicator = false;
                            }
                            kfbRead = false;
                        }
                        else if (column.isMathExpression && !column.isMathFunction)
                        {
                            // Math expression: either a scalar constant or an equation to evaluate
                            if(column.isScalarConstant){ 
                                value = Date.valueOf(column.scalarValue.toString());
                            }else {
                                double mathExpressionResult = evaluateMathExpression(column.mathEquation, column.variables);
                                value = new Date((long)mathExpressionResult);
                            }
                        }
                        else if (column.isMathFunction){
                            double result = evaluateMathFunction(column);
                            value = new Date((long)result);             
                        }
                        else
                        {
                            value = currentRow.getDate(column.segmentName,column.fieldName,false);
                           kfbRead = false;
                        }
                        // The time zone shift runs after every branch above, so it also applies to
                        // key feedback, aggregate and math results. A null `cal` throws
                        // NullPointerException here when the value is not null.
                        if (value != null) {
                          
                            
                            /* Adjust for time zone offset - the retrieved value is
                             * given in the default time zone, but the date returned
                             * to the calling program should be in the cal timezone */
                            TimeZone sysTimeZone = TimeZone.getDefault();
                            // The retrieved date is in the JVM default zone, and the caller asked
                            // for it in the `cal` zone.
                            TimeZone targetTimeZone = cal.getTimeZone();  
                          
                            // Worked example: default zone UTC-5 (offset -18000000 ms) and `cal`
                            // zone UTC+1 (offset 3600000 ms) give -18000000 - 3600000 = -21600000.
                            // The instant moves back six hours. Both offsets are taken at the
                            // value's own instant, so daylight saving in either zone is applied
                            // for that date.
                            long timeZoneOffset = sysTimeZone.getOffset(value.getTime()) - targetTimeZone.getOffset(value.getTime());
                              
                            // This changes the `Date` object in place. The branch is skipped for a
                            // null value, so an aggregate that was all nulls still returns null.
                            value.setTime(value.getTime() + timeZoneOffset);
                        }
                    }
                    catch (DLIException e)
                    {
                        if (logger.isLoggable(Level.FINER)){
                            logger.throwing(this.getClass().getName(),
                                    "getDate(int, Calendar)", e);
                        }

                        SQLException sqlException = new SQLException(e.toString());
                        sqlException.initCause(e);
                        throw sqlException;
                    }
                }
                else
                {
                    throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
                }
            }
            else
            {
                SQLException e = new SQLException (JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
                if (logger.isLoggable(Level.FINER)) {
                    logger.throwing(this.getClass().getName(),
                            "getDate(int, Calendar)", e);
                }
                throw e;
            }

        }
        else
        {
            Object [] inserts = new Object[2];
            inserts[0] = Integer.toString(columnIndex);
            inserts[1] = Integer.toString(numberOfColumns);
            throw new SQLException (JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
        }
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(this.getClass().getName(), "getDate(int, Calendar)", value);
        }
        return value;
    }


  public Date getDate(String columnName, Calendar cal) throws SQLException {
    // The logging calls are guarded so the entry and thread-id strings are only built when FINER
    // is enabled.
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(getClass().getName(), "getDate(String, Calendar)", columnName);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    Date value = null;

    if (isOpen) {
      // A value can only be read while the cursor sits on a row. Before the first next() or after
      // the end, the read fails.
      if (afterLast || beforeFirst) {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
      }

      // Column names are upper-cased before lookup, so selectFieldList is matched on the
      // upper-case form whatever case the caller uses.
      columnName = columnName.toUpperCase();
      try {
        SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
        if (cw == null) {
          Object[] inserts = { columnName };
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
        }

        // Key feedback fields are read from the PCB key feedback area instead of the segment I/O
        // area. Aggregate or math queries bypass this and read the result segment instead.
        if (cw.isKeyFeedbackField && !haveAggregateOrMath) {
          Path keyFeedbackPath = null;
          // Looks up the segment owning this key feedback field. A Path is built once per segment
          // name and cached in keyFeedbackPaths for later calls.
          String segmentName = keyFeedbackColumnNames.get(cw.fieldName);
          if (keyFeedbackPaths != null) {
            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
            if (keyFeedbackPath == null) {
              keyFeedbackPath = buildKeyFeedbackPath();
              keyFeedbackPaths.put(segmentName, keyFeedbackPath);
            }
          } else {
            keyFeedbackPath = buildKeyFeedbackPath();
            keyFeedbackPaths = new Hashtable<String, Path>();
            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
          }
          ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());

          value = ((PathImpl) keyFeedbackPath).getDate(cw.fieldName, false);
          // Records that the last value came from key feedback. Plain field and aggregate reads
          // reset this flag; the math branches leave it unchanged.
          kfbRead = true;
        } else if (haveAggregateOrMath && (!cw.isMathExpression || cw.isAggregate) && !cw.isMathFunction) {
          // isFieldNull returns a Boolean that may be null, so it is tested for null before
          // unboxing to avoid a NullPointerException. When it is null or false, the value is read
          // from the result segment.
          if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null
              && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias)) {
            // On a null aggregate the value keeps its default (null here, 0 in the numeric
            // getters). Callers tell this apart from a real zero through the indicator flag.
            wasNullAggregateIndicator = true;
          } else {
            // Aggregate and non-function math columns live in a single result segment, addressed
            // by their AS alias and not by the field name.
            value = currentRow.getDate("RESULTSEGMENT", cw.asAlias, false);
            wasNullAggregateIndicator = false;
          }
          kfbRead = false;
        } else if (cw.isMathExpression && !cw.isMathFunction) {
          if (cw.isScalarConstant) {
            // A scalar constant must be in yyyy-[m]m-[d]d form for Date.valueOf. Otherwise that
            // call throws IllegalArgumentException, which the DLIException handler below does not
            // catch.
            value = Date.valueOf(cw.scalarValue.toString());
          } else {
            // The numeric result of the expression is taken as milliseconds since the epoch and
            // truncated to a long.
            value = new Date((long) evaluateMathExpression(cw.mathEquation, cw.variables));
          }
        } else if (cw.isMathFunction) {
          value = new Date((long) evaluateMathFunction(cw));
        } else {
          value = currentRow.getDate(cw.segmentName, cw.fieldName, false);
          kfbRead = false;
        }

        // A null value from a null aggregate or a null field is returned unchanged, with no zone
        // shift.
        if (value != null) {
          TimeZone sysTimeZone = TimeZone.getDefault();
          TimeZone targetTimeZone = cal.getTimeZone();
          // Shifts the value by the gap between the JVM default zone and the zone of cal at that
          // instant, so the wall-clock date reads as if taken in cal's zone. For example, with a
          // default zone of UTC+1 (3600000 ms) and cal at UTC-5 (-18000000 ms), the offset is
          // 21600000 ms and six hours are added.
          long timeZoneOffset = sysTimeZone.getOffset(value.getTime()) - targetTimeZone.getOffset(value.getTime());
          value.setTime(value.getTime() + timeZoneOffset);
        }
      } catch (DLIException e) {
        if (logger.isLoggable(Level.FINER)) {
          logger.throwing(getClass().getName(), "getDate(String, Calendar)", e);
        }
        // Wraps the DL/I failure in the SQLException that JDBC callers expect, keeping the
        // original as the cause.
        SQLException sqlException = new SQLException(e.toString());
        sqlException.initCause(e);
        throw sqlException;
      }
      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(getClass().getName(), "getDate(String, Calendar)", value);
      }
      return value;
    } else {
      // Every getter on a closed result set fails with RESULT_SET_CLOSED, which is logged before
      // being thrown.
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER)) {
        logger.throwing(getClass().getName(), "getDate(String, Calendar)", e);
      }
      throw e;
    }
  }

  public double getDouble(int columnIndex) throws SQLException {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(getClass().getName(), "getDouble(int)", columnIndex);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    double value = 0d;

    // Column indexes are 1-based and bounded by numberOfColumns. The range is checked before
    // isOpen, so a bad index is reported even on a closed result set.
    if (columnIndex >= 1 && columnIndex <= numberOfColumns) {
      if (isOpen) {
        if (afterLast || beforeFirst) {
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
        }

        try {
          // columnList is 0-based, hence the minus one.
          SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);

          if (column.isKeyFeedbackField && !haveAggregateOrMath) {
            String segmentName = "";
            Path keyFeedbackPath = null;

            // The by-index getters key the cache on the parser's leaf segment. The by-name getters
            // use the keyFeedbackColumnNames mapping instead.
            segmentName = parser.getLeafSegment().getName();
            // check if for this segment name there was already a key feedback
            // path created
            if (keyFeedbackPaths != null) {
              // if so get the path from hashtable
              keyFeedbackPath = keyFeedbackPaths.get(segmentName);
              // if there is no path object create a new one and store it under
              // the segment name
              if (keyFeedbackPath == null) {
                keyFeedbackPath = buildKeyFeedbackPath();
                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
              }
            } else {
              // if there is no hashtable create a new one, add the new path
              // with the segment name
              keyFeedbackPath = buildKeyFeedbackPath();
              keyFeedbackPaths = new Hashtable<String, Path>();
              keyFeedbackPaths.put(segmentName, keyFeedbackPath);
            }
            ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
            value = ((PathImpl) keyFeedbackPath).getDouble(column.fieldName, false);
            kfbRead = true;
          } else if (haveAggregateOrMath && (!column.isMathExpression || column.isAggregate)
              && !column.isMathFunction) {
            if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null
                && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias)) {
              wasNullAggregateIndicator = true;
            } else {
              value = currentRow.getDouble("RESULTSEGMENT", column.asAlias);
              wasNullAggregateIndicator = false;
            }
            kfbRead = false;
          } else if (column.isMathExpression && !column.isMathFunction) {
            if (column.isScalarConstant) {
              // Scalar constants are stored as objects and parsed from their string form. A
              // non-numeric constant throws NumberFormatException, which is not converted to
              // SQLException.
              value = Double.parseDouble(column.scalarValue.toString());
            } else {
              value = evaluateMathExpression(column.mathEquation, column.variables);
            }
          } else if (column.isMathFunction) {
            value = evaluateMathFunction(column);
          } else {
            value = currentRow.getDouble(column.segmentName, column.fieldName, false);
            kfbRead = false;
          }
        } catch (DLIException e) {
          if (logger.isLoggable(Level.FINER)) {
            logger.throwing(getClass().getName(), "getDouble(int)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }
        if (logger.isLoggable(Level.FINER)) {
          logger.exiting(getClass().getName(), "getDouble(int)", value);
        }

        return value;
      } else {
        SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
        if (logger.isLoggable(Level.FINER)) {
          logger.throwing(getClass().getName(), "getDouble(int)", e);
        }
        throw e;
      }
    } else {
      // The message reports both the requested index and the valid upper bound.
      Object[] inserts = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
    }
  }

  public double getDouble(String columnName) throws SQLException {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(getClass().getName(), "getDouble(String)", columnName);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    double value = 0;

    if (isOpen) {
      if (afterLast || beforeFirst) {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
      }

      columnName = columnName.toUpperCase();
      try {
        SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
        if (cw == null) {
          Object[] inserts = { columnName };
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
        }

        if (cw.isKeyFeedbackField && !haveAggregateOrMath) {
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
            keyFeedbackPaths = new Hashtable<String, Path>();
            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
          }
          ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());

          value = ((PathImpl) keyFeedbackPath).getDouble(cw.fieldName, false);
          kfbRead = true;
        } else if (haveAggregateOrMath && (!cw.isMathExpression || cw.isAggregate) && !cw.isMathFunction) {
          if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null
              && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias)) {
            wasNullAggregateIndicator = true;
          } else {
            value = currentRow.getDouble("RESULTSEGMENT", cw.asAlias, false);
            wasNullAggregateIndicator = false;
          }
          kfbRead = false;
        } else if (cw.isMathExpression && !cw.isMathFunction) {
          if (cw.isScalarConstant) {
            value = Double.parseDouble(cw.scalarValue.toString());
          } else {
            value = evaluateMathExpression(cw.mathEquation, cw.variables);
          }
        } else if (cw.isMathFunction) {
          value = evaluateMathFunction(cw);
        } else {
          value = currentRow.getDouble(cw.segmentName, cw.fieldName, false);
          kfbRead = false;
        }
      } catch (DLIException e) {
        if (logger.isLoggable(Level.FINER)) {
          logger.throwing(getClass().getName(), "getDouble(String)", e);
        }
        SQLException sqlException = new SQLException(e.toString());
        sqlException.initCause(e);
        throw sqlException;
      }
      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(getClass().getName(), "getDouble(String)", value);
      }

      return value;
    } else {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER)) {
        logger.throwing(getClass().getName(), "getDouble(String)", e);
      }
      throw e;
    }
  }

  public int getFetchDirection() throws SQLException {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(getClass().getName(), "getFetchDirection()");
      logger.finer("Thread ID: " + Thread.currentThread().getId());
      logger.exiting(getClass().getName(), "getFetchDirection()", fetchDirection);
    }

    return fetchDirection;
  }

  public int getFetchSize() throws SQLException {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(getClass().getName(), "getFetchSize()");
      logger.finer("Thread ID: " + Thread.currentThread().getId());
      logger.exiting(getClass().getName(), "getFetchSize()", fetchSize);
    }

    return fetchSize;
  }

  public float getFloat(int columnIndex) throws SQLException {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(getClass().getName(), "getFloat(int)", columnIndex);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    float value = 0;

    if (columnIndex >= 1 && columnIndex <= numberOfColumns) {
      if (isOpen) {
        if (afterLast || beforeFirst) {
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
        }

        try {
          SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper) columnList.elementAt(columnIndex - 1);

          if (column.isKeyFeedbackField && !haveAggregateOrMath) {
            String segmentName = "";
            Path keyFeedbackPath = null;

            segmentName = parser.getLeafSegment().getName();
            // check if for this segment name there was already a key feedback
            // path created
            if (keyFeedbackPaths != null) {
              // if so get the path from hashtable
              keyFeedbackPath = keyFeedbackPaths.get(segmentName);
              // if there is no path object create a new one and store it under
              // the segment name
              if (keyFeedbackPath == null) {
                keyFeedbackPath = buildKeyFeedbackPath();
                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
              }
            } else {
              // if there is no hashtable create a new one, add the new path
              // with the segment name
              keyFeedbackPath = buildKeyFeedbackPath();
              keyFeedbackPaths = new Hashtable<String, Path>();
              keyFeedbackPaths.put(segmentName, keyFeedbackPath);
            }
            ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
            value = ((PathImpl) keyFeedbackPath).getFloat(column.fieldName, false);
            kfbRead = true;
          } else if (haveAggregateOrMath && (!column.isMathExpression || column.isAggregate)
              && !column.isMathFunction) {
            if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null
                && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias)) {
              wasNullAggregateIndicator = true;
            } else {
              value = currentRow.getFloat("RESULTSEGMENT", column.asAlias);
              wasNullAggregateIndicator = false;
            }
            kfbRead = false;
          } else if (column.isMathExpression && !column.isMathFunction) {
            if (column.isScalarConstant) {
              value = Float.parseFloat(column.scalarValue.toString());
            } else {
              // The expression is evaluated in double precision and narrowed to float, which may
              // lose precision or round to infinity.
              value = (float) evaluateMathExpression(column.mathEquation, column.variables);
            }
          } else if (column.isMathFunction) {
            value = (float) evaluateMathFunction(column);
          } else {
            value = currentRow.getFloat(column.segmentName, column.fieldName, false);
            kfbRead = false;
          }
        } catch (DLIException e) {
          if (logger.isLoggable(Level.FINER)) {
            logger.throwing(getClass().getName(), "getFloat(int)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }
        if (logger.isLoggable(Level.FINER)) {
          logger.exiting(getClass().getName(), "getFloat(int)", value);
        }

        return value;
      } else {
        SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
        if (logger.isLoggable(Level.FINER)) {
          logger.throwing(getClass().getName(), "getFloat(int)", e);
        }
        throw e;
      }
    } else {
      Object[] inserts = { Integer.toString(columnIndex), Integer.toString(numberOfColumns) };
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
    }
  }

  public float getFloat(String columnName) throws SQLException {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(getClass().getName(), "getFloat(String)", columnName);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    float value = 0;

    if (isOpen) {
      if (afterLast || beforeFirst) {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
      }

      columnName = columnName.toUpperCase();
      try {
        SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
        if (cw == null) {
          Object[] inserts = { columnName };
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
        }

        if (cw.isKeyFeedbackField && !haveAggregateOrMath) {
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
            keyFeedbackPaths = new Hashtable<String, Path>();
            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
          }
          ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());

          value = ((PathImpl) keyFeedbackPath).getFloat(cw.fieldName, false);
          kfbRead = true;
        } else if (haveAggregateOrMath && (!cw.isMathExpression || cw.isAggregate) && !cw.isMathFunction) {
          if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null
              && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias)) {
            wasNullAggregateIndicator = true;
          } else {
            value = currentRow.getFloat("RESULTSEGMENT", cw.asAlias, false);
            wasNullAggregateIndicator = false;
          }
          kfbRead = false;
        } else if (cw.isMathExpression && !cw.isMathFunction) {
          if (cw.isScalarConstant) {
            value = Float.parseFloat(cw.scalarValue.toString());
          } else {
            value = (float) evaluateMathExpression(cw.mathEquation, cw.variables);
          }
        } else if (cw.isMathFunction) {
          value = (float) evaluateMathFunction(cw);
        } else {
          value = currentRow.getFloat(cw.segmentName, cw.fieldName, false);
          kfbRead = false;
        }
      } catch (DLIException e) {
        if (logger.isLoggable(Level.FINER)) {
          logger.throwing(getClass().getName(), "getFloat(String)", e);
        }
        SQLException sqlException = new SQLException(e.toString());
        sqlException.initCause(e);
        throw sqlException;
      }
      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(getClass().getName(), "getFloat(String)", value);
      }

      return value;
    } else {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER)) {
        logger.throwing(getClass().getName(), "getFloat(String)", e);
      }
      throw e;
    }
  }

	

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
				    		keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
			    		keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
				    		keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
			    		keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
				    		keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
									schemaFile = ((XMLConverter)currentRow.getFieldsInPath().get(column.segmentName + '.' + column.fieldName).getBaseField().getTypeConverter()).getXMLSchema();
								}
								else
								{
									schemaFile = ((XMLClobConverter)currentRow.getFieldsInPath().get(column.segmentName + '.' + column.fieldName).getBaseField().getTypeConverter()).getXMLSchema();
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


/**
 * Returns the column value by name. Because the name is upper-cased, "name" and "Name" both find
 * "NAME"; a null name fails with NullPointerException. Key feedback, aggregate, math and XML
 * columns each take a separate path.
 */
public
    Object
getObject(
              String columnName)
  throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(this.getClass().getName(), "getObject(String)", columnName);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    Object value = null;

    //
    // Cannot operate on closed result set.
    //
	if (this.isOpen)
	{
	  //
	  // Cannot operate on invalid cursor.
	  //
	  if (!this.afterLast && !this.beforeFirst)
	  {
        //
        // Select fields are looked up by their upper case names.
        //
        columnName = columnName.toUpperCase();

        try {
          //
          // Find the column in the list of fields from the
          // SQLForDLIParser.
          //
          SQLForDLIParser.ColumnWrapper cw =
            this.selectFieldList.get(columnName);

          //
          // If the field name is not in the list return the error.
          //
          if (cw == null)
          {
            // This SQLException is thrown inside the try but is not a DLIException, so it reaches
            // the caller unwrapped.
            Object [] inserts = { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
          }

          //
          // If it is a key feedback field, then update the
          // keyFeedbackPaths Hashtable with any KFB fields that
          // have not yet been used. The hash key is the segment name.
          //
          if (cw.isKeyFeedbackField && !this.haveAggregateOrMath)
          {
            // Key feedback paths are cached per segment name and reused across rows. Each read
            // therefore points the cached path at the PCB's current key feedback bytes before
            // taking the field, so the value always reflects the current row.
            Path keyFeedbackPath = null;
            String segmentName = this.keyFeedbackColumnNames.get(cw.fieldName);

            if (this.keyFeedbackPaths != null)
            {
              keyFeedbackPath = this.keyFeedbackPaths.get(segmentName);

              if (keyFeedbackPath == null)
              {
                keyFeedbackPath = buildKeyFeedbackPath();
                this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
              }
            }
            else
            {
              // Create a Hashtable for the key feedback PathImpls.
              // Add the PathImpl used by the current record.
              keyFeedbackPath = buildKeyFeedbackPath();
              this.keyFeedbackPaths = new Hashtable<>();
              this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
            }

            ((PathImpl)keyFeedbackPath).setIOArea(this.currentRow.getAIB().getDBPCB().getKeyFeedback());
            value = ((PathImpl)keyFeedbackPath).getObject(cw.fieldName, false);
            this.kfbRead = true;
          } // else if it is an aggregate result
          else if (this.haveAggregateOrMath && !((cw.isMathExpression && !cw.isAggregate) || cw.isMathFunction) )
          {
            // isFieldNull returns a Boolean that may be null, so it is tested for null before
            // unboxing; a null answer counts as not null and the value is read. On a null
            // aggregate the value stays null and wasNullAggregateIndicator records it.
            if ((((AggregatePathImpl)this.currentRow).isFieldNull(cw.asAlias) !=null) && (((AggregatePathImpl)this.currentRow).isFieldNull(cw.asAlias)) ) {
              wasNullAggregateIndicator = true;
            }
            else {
              value = this.currentRow.getObject("RESULTSEGMENT", cw.asAlias, false);
              wasNullAggregateIndicator = false;
            }
            this.kfbRead = false;
          }
          else if (cw.isMathExpression && !cw.isMathFunction)
          {
            if(cw.isScalarConstant)
            {
              value = cw.scalarValue;
            }
            else
            {
              // Math expressions and functions are always returned as Double, whatever the field
              // types involved.
              value = new Double(evaluateMathExpression(cw.mathEquation,cw.variables));
            }
          }
          else if (cw.isMathFunction)
          {
            value = new Double(evaluateMathFunction(cw));
          }
          else // Not aggregate or key feedback.
          {
            TypeConverter typeConverter =
              this.getTypeConverter(cw);
            // If the field is declared as XML then return a Clob object.
            if (typeConverter instanceof XMLConverter ||
                  typeConverter instanceof XMLClobConverter)
            {
              if (cw.xqueryExpression==null)
              {
              byte [] XMLkfba = null;
              String schemaFile;
              // get the XML data, and create a CLOB object.
              int kfbaLength = getSegmentConcatenatedKeyLength(cw.segmentName);
              // The Clob gets its own copy of the first getSegmentConcatenatedKeyLength bytes of
              // key feedback, the concatenated key of the XML column's segment, so later calls
              // that change the PCB key feedback do not alter it.
              XMLkfba = new byte[kfbaLength];
              System.arraycopy(this.currentRow.getAIB().getDBPCB().getKeyFeedback(), 0, XMLkfba, 0,
                  kfbaLength);
              // The schema comes from the base field's converter, found in the path's fields under
              // the key "SEGMENT.FIELD".
              if (typeConverter instanceof XMLConverter)
                schemaFile = ((XMLConverter)this.currentRow.getFieldsInPath()
                    .get(cw.segmentName+'.'+cw.fieldName)
                    .getBaseField().getTypeConverter()).getXMLSchema();
                else
                  schemaFile = ((XMLClobConverter)this.currentRow.getFieldsInPath()
                      .get(cw.segmentName+'.'+cw.fieldName)
                      .getBaseField().getTypeConverter()).getXMLSchema();
                Clob clobValue = new ClobImpl(schemaFile, XMLkfba, cw.segmentName, this.pcb,cw.xmlValidate,this);
                value = clobValue;
              }
            }
            else // regular column
            {
              value = this.currentRow.getObject(
                  cw.segmentName, cw.fieldName, false);
              //
              // Wrap a DBStruct or DBArray value for JDBC.
              //
              if (value instanceof DBStruct)
              {
                // DL/I structures and arrays are wrapped in their JDBC Struct and Array forms;
                // other values are returned as read.
                value = new StructImpl((DBStruct)value);
              }
              else if (value instanceof DBArray)
              {
                value = new ArrayImpl((DBArray)value);
              }



              // Records that the last value came from the segment, not from key feedback.
              this.kfbRead = false;
            }
          }
        } 
        catch (DLIException e) {
          
          if (logger.isLoggable(Level.FINER)) {
            logger.throwing(this.getClass().getName(), "getObject(String)", e);
          }
          
          // DLIException is wrapped in SQLException with the original kept as the cause.
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }
      }
      else // Invalid cursor.
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID" ));
      }
    }
    else // Result Set is closed.
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED" ));
      
      if (logger.isLoggable(Level.FINER)) {
        logger.throwing(this.getClass().getName(), "getObject(String)", e);
      }
      
      throw e;
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "getObject(String)", value);
    }

    return value;
  }
/**
 * Type maps are not supported; this always throws.
 */
public
    Object
getObject(
  int colIndex,
  Map <String, Class<?>> map)
  throws SQLException
  {
    Object [] inserts= { "ResultSet.getObject(int, Map<String,Class<?>>)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }
public
    Object
getObject(
  String colName,
  Map <String, Class <?>> map)
  throws SQLException
  {
    Object [] inserts = { "ResultSet.getObject(String, Map<String,Class<?>>)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }

/**
 * Ref values are not supported; both getRef forms always throw.
 */
public
    Ref
getRef(
  int colIndex)
  throws SQLException
  {
    Object [] inserts = { "ResultSet.getRef(int)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }
public
    Ref
getRef(
  String colName)
  throws SQLException
  {
    Object [] inserts = { "ResultSet.getRef(String)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }
public
    int
getRow()
  throws SQLException
  {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(this.getClass().getName(), "getRow()");
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    int value = 0;
    //
    // Cannot operate on invalid cursor.
    //
    if (!this.beforeFirst && !this.afterLast)
    {
      // Forward-only result sets report the running row count, others the current row index.
      // Before the first row or after the last the result is 0, and isOpen is not checked here.
      if (this.resultSetType == ResultSet.TYPE_FORWARD_ONLY)
      {
        value = this.rowCount;
      }
      else
      {
        value = this.currentRowIndex;
      }
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "getRow()", value);
    }

    return value;
  }
/**
 * Returns the column at a 1-based index as short, following the same branches as
 * getObject(String).
 */
public
short
getShort(int columnIndex)
throws SQLException
{
	if (logger.isLoggable(Level.FINER)) {
		logger.entering(this.getClass().getName(), "getShort(int)", columnIndex);
		logger.finer("Thread ID: " + Thread.currentThread().getId());
	}

	short value = 0;

	// Column indexes are 1-based and checked first, so an out-of-range index is reported even when
	// the result set is closed or the cursor is invalid.
	if (columnIndex>=1 && (columnIndex<=this.numberOfColumns))
	{
		//
		// Cannot operate on closed result set.
		//
		if (this.isOpen)
		{
			//
			// Cannot operate on invalid cursor.
			//
			if (!this.afterLast && !this.beforeFirst)
			{

				try {
					SQLForDLIParser.ColumnWrapper column =
							(SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);

					//
					// If it is a key feedback field, then update the
					// keyFeedbackPaths Hashtable with any KFB fields that
					// have not yet been used. The hash key is the segment name.
					//
					if (column.isKeyFeedbackField && !this.haveAggregateOrMath)
					{
						Path keyFeedbackPath = null;
						// Here the cache key is the leaf segment of the parsed query, while the
						// name-based getters key by the segment mapped from the field name in
						// keyFeedbackColumnNames.
						String segmentName = parser.getLeafSegment().getName();

						if (this.keyFeedbackPaths != null)
						{
							keyFeedbackPath = this.keyFeedbackPaths.get(segmentName);

							if (keyFeedbackPath == null)
							{
								keyFeedbackPath = buildKeyFeedbackPath();
								this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
							}
						}
						else
						{
							// Create a Hashtable for the key feedback PathImpls.
							// Add the PathImpl used by the current record.
							keyFeedbackPath = buildKeyFeedbackPath();
							this.keyFeedbackPaths = new Hashtable<>();
							this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}

						((PathImpl)keyFeedbackPath).setIOArea(this.currentRow.getAIB().getDBPCB().getKeyFeedback());
						value = ((PathImpl)keyFeedbackPath).getShort(column.fieldName, false);
						this.kfbRead = true;
					} // else if it is an aggregate result
					else if (this.haveAggregateOrMath && !((column.isMathExpression && !column.isAggregate) || column.isMathFunction) )
					{

						// A null aggregate leaves the result at 0, so callers must check the null
						// indicator to tell it from a real zero.
						if ((((AggregatePathImpl)this.currentRow).isFieldNull(column.asAlias) !=null) && (((AggregatePathImpl)this.currentRow).isFieldNull(column.asAlias)) ) {
							wasNullAggregateIndicator = true;
						}
						else {
							value = this.currentRow.getShort("RESULTSEGMENT", column.asAlias);
							wasNullAggregateIndicator = false;
						}
						this.kfbRead = false;
					}

					else if (column.isMathExpression && !column.isMathFunction)
					{
						if(column.isScalarConstant)
						{
							// A constant such as "1.5" or "40000" makes parseShort throw
							// NumberFormatException, which is not a DLIException and so is not
							// wrapped below.
							value = Short.parseShort(column.scalarValue.toString());
						}
						else
						{
							// The double result is narrowed to short: 3.9 becomes 3, and 40000.0
							// becomes -25536, because the value passes through int before being
							// cut to 16 bits.
							value = (short)evaluateMathExpression(column.mathEquation,column.variables);
						}
					}
					else if (column.isMathFunction)
					{
						value = (short)evaluateMathFunction(column);
					}
					else
					{
						value = this.currentRow.getShort(
								column.segmentName, column.fieldName, false);
						this.kfbRead = false;
					}
				} catch (DLIException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.throwing(this.getClass().getName(), "getShort(int)", e);
					}

					SQLException sqlException = new SQLException(e.toString());
					sqlException.initCause(e);
					throw sqlException;
				}
			}
			else // Invalid cursor.
			{
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID" ));
			}
		}

		else // Result Set is closed.
		{
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED" ));

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getShort(int)", e);
			}

			throw e;
		}
	}
	else
	{
		Object [] inserts = { Integer.toString(columnIndex), Integer.toString(this.numberOfColumns) };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX" , inserts));
	}

	if (logger.isLoggable(Level.FINER)) {
		logger.exiting(this.getClass().getName(), "getShort(int)", Short.valueOf(value));
	}

	return value;
}
/**
 * Name-based form of getShort; the key feedback cache is keyed by the segment mapped from the
 * field name.
 */
public
short
getShort(String columnName)
throws SQLException
{
	if (logger.isLoggable(Level.FINER)) {
		logger.entering(this.getClass().getName(), "getShort(String)", columnName);
		logger.finer("Thread ID: " + Thread.currentThread().getId());
	}

	short value = 0;
	//
	// Cannot operate on closed result set.
	//
	if (this.isOpen)
	{
		//
		// Cannot operate on invalid cursor.
		//
		if (!this.afterLast && !this.beforeFirst)
		{
			//
			// Select fields are looked up by their upper case names.
			//
			columnName = columnName.toUpperCase();

			try {
				//
				// Find the column in the list of fields from the
				// SQLForDLIParser.
				//
				SQLForDLIParser.ColumnWrapper cw =
						this.selectFieldList.get(columnName);

				//
				// If the field name is not in the list return the error.
				//
				if (cw == null)
				{
					Object [] inserts = { columnName };
					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
				}

				//
				// If it is a key feedback field, then update the
				// keyFeedbackPaths Hashtable with any KFB fields that
				// have not yet been used. The hash key is the segment name.
				//
				if (cw.isKeyFeedbackField && !this.haveAggregateOrMath)
				{
					Path keyFeedbackPath = null;
					String segmentName = this.keyFeedbackColumnNames.get(cw.fieldName);

					if (this.keyFeedbackPaths != null)
					{
						keyFeedbackPath = this.keyFeedbackPaths.get(segmentName);

						if (keyFeedbackPath == null)
						{
							keyFeedbackPath = buildKeyFeedbackPath();
							this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
					}
					else
					{
						// Create a Hashtable for the key feedback PathImpls.
						// Add the PathImpl used by the current record.
						keyFeedbackPath = buildKeyFeedbackPath();
						this.keyFeedbackPaths = new Hashtable<>();
						this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl)keyFeedbackPath).setIOArea(this.currentRow.getAIB().getDBPCB().getKeyFeedback());
					value = ((PathImpl)keyFeedbackPath).getShort(cw.fieldName, false);
					this.kfbRead = true;
				} // else if it is an aggregate result
				else if (this.haveAggregateOrMath && !((cw.isMathExpression && !cw.isAggregate) || cw.isMathFunction) )
				{
					if ((((AggregatePathImpl)this.currentRow).isFieldNull(cw.asAlias) !=null) && (((AggregatePathImpl)this.currentRow).isFieldNull(cw.asAlias)) ) {
						wasNullAggregateIndicator = true;
					}
					else {
						value = this.currentRow.getShort("RESULTSEGMENT", cw.asAlias, false);
						wasNullAggregateIndicator = false;
					}
					this.kfbRead = false;

				}

				else if (cw.isMathExpression && !cw.isMathFunction)
				{
					if(cw.isScalarConstant)
					{
						value = Short.parseShort(cw.scalarValue.toString());
					}
					else
					{
						value = (short)evaluateMathExpression(cw.mathEquation,cw.variables);
					}
				}
				else if (cw.isMathFunction)
				{
					value = (short)evaluateMathFunction(cw);
				}
				else // Not aggregate.
				{
					value = this.currentRow.getShort(
							cw.segmentName, cw.fieldName, false);
					this.kfbRead = false;
				}
			} catch (DLIException e) {
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(this.getClass().getName(), "getShort(String)", e);
				}

				SQLException sqlException = new SQLException(e.toString());
				sqlException.initCause(e);
				throw sqlException;
			}
		}
		else // Invalid cursor.
		{
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID" ));
		}
	}
	else // Result Set is closed.
	{
		SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED" ));

		if (logger.isLoggable(Level.FINER)) {
			logger.throwing(this.getClass().getName(), "getShort(String)", e);
		}

		throw e;
	}

	if (logger.isLoggable(Level.FINER)) {
		logger.exiting(this.getClass().getName(), "getShort(String)", Short.valueOf(value));
	}

	return value;
}
	/**
	 * Throws when the result set is closed; otherwise returns the statement that created it.
	 */
	public
  Statement
getStatement()
  throws SQLException
  {
	
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(this.getClass().getName(), "getStatement()");
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    if (!this.isOpen)
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));

      if (logger.isLoggable(Level.FINER)) {
        logger.throwing(this.getClass().getName(), "getStatement()", e);
      }

      throw e;
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "getStatement()", this.statement);
    }

    return this.statement;
  }
/**
 * Returns the column at a 1-based index as text. Math results are rendered with Double.toString,
 * and XML columns return the full document text.
 */
public
  String
getString(int columnIndex)
  throws SQLException
  {
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(this.getClass().getName(), "getString(int)", columnIndex);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    String value = null;
    
    if (columnIndex>=1 && (columnIndex<=this.numberOfColumns))
    {
      //
      // Cannot operate on closed result set.
      //
      if (this.isOpen)
      {
        //
        // Cannot operate on invalid cursor.
        //
        if (!this.afterLast && !this.beforeFirst)
        {
          try {
          
          SQLForDLIParser.ColumnWrapper column =
            (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
          
          	//
          	// If it is a key feedback field, then update the
          	// keyFeedbackPaths Hashtable with any KFB fields that
          	// have not yet been used. The hash key is the segment name.
          	//
          	if (column.isKeyFeedbackField && !this.haveAggregateOrMath)
          	{
          		Path keyFeedbackPath = null;
          		// Cache key is the query's leaf segment, as in getShort(int).
          		String segmentName = this.parser.getLeafSegment().getName();

          		if (this.keyFeedbackPaths != null)
          		{
          			keyFeedbackPath = this.keyFeedbackPaths.get(segmentName);

          			if (keyFeedbackPath == null)
          			{
          				keyFeedbackPath = buildKeyFeedbackPath();
          				this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
          			}
          		}
          		else
          		{
          			// Create a Hashtable for the key feedback PathImpls.
          			// Add the PathImpl used by the current record.
          			keyFeedbackPath = buildKeyFeedbackPath();
          			this.keyFeedbackPaths = new Hashtable<>();
          			this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
          		}

          		((PathImpl)keyFeedbackPath).setIOArea(this.currentRow.getAIB().getDBPCB().getKeyFeedback());
          		value = ((PathImpl)keyFeedbackPath).getString(column.fieldName, false);
          		this.kfbRead = true;
          	} // else if it is an aggregate result
          	else if (this.haveAggregateOrMath && !((column.isMathExpression && !column.isAggregate) || column.isMathFunction) )
          	{
          	
          		if ((((AggregatePathImpl)this.currentRow).isFieldNull(column.asAlias) !=null) && (((AggregatePathImpl)this.currentRow).isFieldNull(column.asAlias)) ) {
          			wasNullAggregateIndicator = true;
          		}
          		else {
          			value = this.currentRow.getString("RESULTSEGMENT", column.asAlias);
          			wasNullAggregateIndicator = false;
          		}
          		
          		this.kfbRead = false;
          		
          	}
          	else if (column.isMathExpression && !column.isMathFunction)
          	{
          		if(column.isScalarConstant)
          		{
          			value =column.scalarValue.toString();
          		}
          		else
          		{
          			value = Double.toString(evaluateMathExpression(column.mathEquation,column.variables));
          			// When the evaluation leaves wasNull() true, the numeric text is discarded and
          			// null is returned instead of a number.
          			if(wasNull())
        		  		  value = null;
          		}
          	}
          	else if (column.isMathFunction)
          	{
          		value = Double.toString(evaluateMathFunction(column));
          		if(wasNull())
		  		  value = null;
          	}
          	else
          	{
              TypeConverter typeConverter =
                this.getTypeConverter(column);
              if (typeConverter instanceof XMLConverter ||
                  typeConverter instanceof XMLClobConverter )
              {
                if (column.xqueryExpression==null)
                {
                byte [] XMLkfba = null;
                String schemaFile;
                // get the XML data, and convert to string.
                int kfbaLength = getSegmentConcatenatedKeyLength(column.segmentName);
                XMLkfba = new byte[kfbaLength];
                System.arraycopy(this.currentRow.getAIB().getDBPCB().getKeyFeedback(), 0, XMLkfba, 0,
                    kfbaLength);
                	 if (typeConverter instanceof XMLConverter)
                     schemaFile = ((XMLConverter)this.currentRow.getFieldsInPath()
                                    .get(column.segmentName+'.'+column.fieldName)
                                    .getBaseField().getTypeConverter()).getXMLSchema();
                 else
                     schemaFile = ((XMLClobConverter)this.currentRow.getFieldsInPath()
                                    .get(column.segmentName+'.'+column.fieldName)
                                    .getBaseField().getTypeConverter()).getXMLSchema();
                ClobImpl clobValue = new ClobImpl(schemaFile, XMLkfba, column.segmentName, this.pcb,column.xmlValidate,this);
                int clobLength = (int) (clobValue.length()) ;
                // getSubString is 1-based, so (1, length) returns the whole XML document as text.
                // The long length is cast to int.
                value = clobValue.getSubString(1,clobLength);
                }
              }
              else // regular column
              {
          		value = this.currentRow.getString(
          				column.segmentName, column.fieldName, false);
          		this.kfbRead = false;
              }
          	}
          } catch (DLIException e) {
            if (logger.isLoggable(Level.FINER)) {
              logger.throwing(this.getClass().getName(), "getString(int)", e);
            }

            // Unlike the other getters, the message holds only the DLIException message, without
            // its class name.
            SQLException sqlException = new SQLException(e.getMessage());
            sqlException.initCause(e);
            throw sqlException;
          }
        }
        else // Invalid cursor.
        {
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID" ));
        }
      }
      else // Result Set is closed.
      {
        SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED" ));

        if (logger.isLoggable(Level.FINER)) {
          logger.throwing(this.getClass().getName(), "getString(int)", e);
        }

        throw e;
      }
    }
    else
    {
      Object [] inserts = { Integer.toString(columnIndex), Integer.toString(this.numberOfColumns) };
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX" , inserts));
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(this.getClass().getName(), "getString(int)", value);
    }

    return value;
  }


  /* (non-Javadoc)
   * @see java.sql.ResultSet#getString(java.lang.String)
   */
  @Override
  public String getString(String columnName) throws SQLException
  {
    if(logger.isLoggable(Level.FINER))
    {
      logger.entering(getClass().getName(), "getString(String)", columnName);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    String value = null;

    if(isOpen == true)
    {
      // Reads are allowed only while the cursor is on a row, neither before the first nor after
      // the last.
      if(afterLast == false && beforeFirst == false)
      {
        // Column keys in selectFieldList are upper case, so the lookup ignores the caller's case.
        // A null columnName throws NullPointerException here.
        columnName = columnName.toUpperCase();

        try
        {
          SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

          if(cw == null)
          {
            Object[] inserts = {columnName};
            // This SQLException is thrown inside the try but is not a DLIException, so it passes
            // the handler below unchanged.
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND",inserts));
          }

          if(cw.isKeyFeedbackField == true && haveAggregateOrMath == false)
          {
            Path keyFeedbackPath = null;

            String segmentName = keyFeedbackColumnNames.get(cw.fieldName);

            // The key feedback path is built once per segment and cached. The IO area bound to it
            // is re-pointed at the current key feedback area before every read, so a cached path
            // reads the row just retrieved.
            if(keyFeedbackPaths != null)
            {
              keyFeedbackPath = keyFeedbackPaths.get(segmentName);

              if(keyFeedbackPath == null)
              {
                keyFeedbackPath = buildKeyFeedbackPath();
                keyFeedbackPaths.put(segmentName,keyFeedbackPath);
              }
            }
            else
            {
              keyFeedbackPath = buildKeyFeedbackPath();
              // Hashtable rejects null keys, so segmentName must resolve for every key feedback
              // column before it is cached.
              keyFeedbackPaths = new Hashtable<String,Path>();
              keyFeedbackPaths.put(segmentName,keyFeedbackPath);
            }

            ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
            value = ((PathImpl) keyFeedbackPath).getString(cw.fieldName,false);
            // Records that this value came from the key feedback area rather than the segment IO
            // area; the other branches reset it to false.
            kfbRead = true;
          }
          else if(haveAggregateOrMath == true && (cw.isMathExpression == false || cw.isAggregate == true)
              && cw.isMathFunction == false)
          {
            // isFieldNull returns a Boolean that may be null, so it is compared with null before
            // it is unboxed. Otherwise unboxing a missing indicator would throw
            // NullPointerException.
            if(((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null &&
                ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias))
            {
              // A null aggregate leaves value as null and records the null state for this read.
              wasNullAggregateIndicator = true;
            }
            else
            {
              // Aggregate results are read by their AS alias from the RESULTSEGMENT segment of the
              // aggregate row, not by the source segment and field names.
              value = currentRow.getString("RESULTSEGMENT", cw.asAlias, false);
              wasNullAggregateIndicator = false;
            }
            kfbRead = false;
          }
          else if(cw.isMathExpression == true && cw.isMathFunction == false)
          {
            if(cw.isScalarConstant)
            {
              value = cw.scalarValue.toString();
            }
            else
            {
              value = Double.toString(evaluateMathExpression(cw.mathEquation, cw.variables));
              // When wasNull() reports a null after evaluation, a null String is returned instead
              // of the text of the computed double.
              if(wasNull())
              {
                value = null;
              }
            }
          }
          else if(cw.isMathFunction == true)
          {
            value = Double.toString(evaluateMathFunction(cw));
            if(wasNull())
            {
              value = null;
            }
          }
          else
          {
            /*
             * If the column is of XML type, copy the key feedback area,
             * look up the XML schema and the validation attribute, and pass them
             * to the ClobImpl class, which reads the XML from the IO Area.
             */
            TypeConverter typeConverter = getTypeConverter(cw);
            
            if((typeConverter instanceof XMLConverter) || (typeConverter instanceof XMLClobConverter))
            {
              String schemaFile = null;
              if(cw.xqueryExpression == null)
              {
                byte[] XMLkfba = null;
                // Only the concatenated key length of the XML column's segment is copied. This
                // gives ClobImpl a snapshot of those keys at the current position.
                // System.arraycopy throws if the key feedback area is shorter than that length.
                int kfbaLength = getSegmentConcatenatedKeyLength(cw.segmentName);
  
                XMLkfba = new byte[kfbaLength];
                System.arraycopy(currentRow.getAIB().getDBPCB().getKeyFeedback(), 0, XMLkfba, 0, kfbaLength);
    
                if(typeConverter instanceof XMLConverter)
                {
                  // The schema comes from the converter of the base field behind
                  // segmentName.fieldName in the path's field map.
                  schemaFile = ((XMLConverter)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName).getBaseField().getTypeConverter()).getXMLSchema();
                }
                  
                else
                {
                  schemaFile = ((XMLClobConverter)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName).getBaseField().getTypeConverter()).getXMLSchema();
                }
          
                ClobImpl clobValue = new ClobImpl(schemaFile, XMLkfba, cw.segmentName, pcb, cw.xmlValidate, this);
                // The CLOB length is cast to int and the whole document is taken: positions are
                // 1-based, so getSubString(1, length) spans every character.
                int clobLength = (int) clobValue.length();
                  
                value = clobValue.getSubString(1,clobLength);
              }
            }
            else
            {
              value =  currentRow.getString(cw.segmentName, cw.fieldName, false);
              kfbRead = false;
            }
          }
        }
        catch(DLIException e)
        {
          if(logger.isLoggable(Level.FINER))
          {
            logger.throwing(getClass().getName(), "getString(String)", e);
          }

          // DL/I failures surface as SQLException with the original exception kept as the cause.
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if(logger.isLoggable(Level.FINER))
        {
          logger.exiting(getClass().getName(), "getString(String)", value);
        }
        return value;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));

      if(logger.isLoggable(Level.FINER))
      {
        logger.throwing(getClass().getName(), "getString(String)", e);
      }
      throw e;
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(int)
   */
  @Override
  public Time getTime(int columnIndex) throws SQLException
  {
    if(logger.isLoggable(Level.FINER))
    {
      logger.entering(getClass().getName(), "getTime(int)", Integer.valueOf(columnIndex));
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    Time value = null;

    // The index is checked before the open state and cursor position, so an out-of-range index on
    // a closed result set reports INVALID_COLUMN_INDEX.
    if(columnIndex >= 1 && columnIndex <= numberOfColumns)
    {
      if(isOpen == true)
      {
        if(afterLast == false && beforeFirst == false)
        {
          try
          {
            // JDBC column indexes start at 1 and the Vector at 0, so index 1 reads element 0.
            SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex - 1);

            if(column.isKeyFeedbackField == true && haveAggregateOrMath == false)
            {
              Path keyFeedbackPath = null;

              // Index-based lookups key the cache by the query's leaf segment. Name-based lookups
              // key it by the segment mapped to the field, and both share keyFeedbackPaths.
              String segmentName = parser.getLeafSegment().getName();

              if(keyFeedbackPaths != null)
              {
                keyFeedbackPath = keyFeedbackPaths.get(segmentName);

                if(keyFeedbackPath == null)
                {
                  keyFeedbackPath = buildKeyFeedbackPath();
                  keyFeedbackPaths.put(segmentName,keyFeedbackPath);
                }
              }
              else
              {
                keyFeedbackPath = buildKeyFeedbackPath();
                keyFeedbackPaths = new Hashtable<String,Path>();
                keyFeedbackPaths.put(segmentName,keyFeedbackPath);
              }

              ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
              value = ((PathImpl) keyFeedbackPath).getTime(column.fieldName,false);
              kfbRead = true;
            }
            else if(haveAggregateOrMath == true && (column.isMathExpression == false || column.isAggregate == true)
                && column.isMathFunction == false)
            {
              if(((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null
                  &&  ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias))
              {
                wasNullAggregateIndicator = true;
              }
              else
              {
                value = currentRow.getTime("RESULTSEGMENT", column.asAlias);
                wasNullAggregateIndicator = false;
              }
              kfbRead = false;
            }
            else if(column.isMathExpression == true && column.isMathFunction == false)
            {
              if(column.isScalarConstant)
              {
                // Time.valueOf needs the constant in hh:mm:ss form. Any other text throws
                // IllegalArgumentException, which the DLIException handler below does not catch.
                value = Time.valueOf(column.scalarValue.toString());
              }
              else
              {
                // The double result is taken as milliseconds since the epoch and cast to long, so
                // fractions are truncated toward zero. For example, 1500.9 becomes 1500 ms.
                value = new Time((long) evaluateMathExpression(column.mathEquation, column.variables));
              }
            }
            else if(column.isMathFunction == true)
            {
              value = new Time((long) evaluateMathFunction(column));
            }
            else
            {
              value = currentRow.getTime(column.segmentName, column.fieldName, false);
              kfbRead = false;
            }
          }
          catch(DLIException e)
          {
            if(logger.isLoggable(Level.FINER))
            {
              logger.throwing(getClass().getName(), "getTime(int)", e);
            }

            SQLException sqlException = new SQLException(e.toString());
            sqlException.initCause(e);
            throw sqlException;
          }
        }
        else
        {
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
        }

        if(logger.isLoggable(Level.FINER))
        {
          logger.exiting(getClass().getName(), "getTime(int)", value);
        }

        return value;
      }
      else
      {
        SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));

        if(logger.isLoggable(Level.FINER))
        {
          logger.throwing(getClass().getName(), "getTime(int)", e);
        }
        throw e;
      }
    }
    else
    {
      Object[] inserts = {Integer.toString(columnIndex), Integer.toString(numberOfColumns)};
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX",inserts));
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(java.lang.String)
   */
  @Override
  public Time getTime(String columnName) throws SQLException
  {
    if(logger.isLoggable(Level.FINER))
    {
      logger.entering(getClass().getName(), "getTime(String)", columnName);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    Time value = null;

    if(isOpen == true)
    {
      if(afterLast == false && beforeFirst == false)
      {
        columnName = columnName.toUpperCase();

        try
        {
          SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

          if(cw == null)
          {
            Object[] inserts = {columnName};
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND",inserts));
          }

          if(cw.isKeyFeedbackField == true && haveAggregateOrMath == false)
          {
            Path keyFeedbackPath = null;

            String segmentName = keyFeedbackColumnNames.get(cw.fieldName);

            if(keyFeedbackPaths != null)
            {
              keyFeedbackPath = keyFeedbackPaths.get(segmentName);

              if(keyFeedbackPath == null)
              {
                keyFeedbackPath = buildKeyFeedbackPath();
                keyFeedbackPaths.put(segmentName,keyFeedbackPath);
              }
            }
            else
            {
              keyFeedbackPath = buildKeyFeedbackPath();
              keyFeedbackPaths = new Hashtable<String,Path>();
              keyFeedbackPaths.put(segmentName,keyFeedbackPath);
            }

            ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
            value = ((PathImpl) keyFeedbackPath).getTime(cw.fieldName,false);
            kfbRead = true;
          }
          else if(haveAggregateOrMath == true && (cw.isMathExpression == false || cw.isAggregate == true)
              && cw.isMathFunction == false)
          {
            if(((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null
                &&  ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias))
            {
              wasNullAggregateIndicator = true;
            }
            else
            {
              value = currentRow.getTime("RESULTSEGMENT", cw.asAlias, false);
              wasNullAggregateIndicator = false;
            }
            kfbRead = false;
          }
          else if(cw.isMathExpression == true && cw.isMathFunction == false)
          {
            if(cw.isScalarConstant)
            {
              value = Time.valueOf(cw.scalarValue.toString());
            }
            else
            {
              value = new Time((long) evaluateMathExpression(cw.mathEquation, cw.variables));
            }
          }
          else if(cw.isMathFunction == true)
          {
            value = new Time((long) evaluateMathFunction(cw));
          }
          else
          {
            value =  currentRow.getTime(cw.segmentName, cw.fieldName, false);
            kfbRead = false;
          }
        }
        catch(DLIException e)
        {
          if(logger.isLoggable(Level.FINER))
          {
            logger.throwing(getClass().getName(), "getTime(String)", e);
          }

          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if(logger.isLoggable(Level.FINER))
        {
          logger.exiting(getClass().getName(), "getTime(String)", value);
        }

        return value;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));

      if(logger.isLoggable(Level.FINER))
      {
        logger.throwing(getClass().getName(), "getTime(String)", e);
      }
      throw e;
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
   */
  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    if(logger.isLoggable(Level.FINER))
    {
      logger.entering(getClass().getName(), "getTime(int, Calendar)", Integer.valueOf(columnIndex));
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    Time value = null;

    if(columnIndex >= 1 && columnIndex <= numberOfColumns)
    {
      if(isOpen == true)
      {
        if(afterLast == false && beforeFirst == false)
        {
          try
          {
            SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)columnList.elementAt(columnIndex - 1);

            if(column.isKeyFeedbackField == true && haveAggregateOrMath == false)
            {
              Path keyFeedbackPath = null;

              String segmentName = parser.getLeafSegment().getName();

              if(keyFeedbackPaths != null)
              {
                keyFeedbackPath = keyFeedbackPaths.get(segmentName);

                if(keyFeedbackPath == null)
                {
                  keyFeedbackPath = buildKeyFeedbackPath();
                  keyFeedbackPaths.put(segmentName,keyFeedbackPath);
                }
              }
              else
              {
                keyFeedbackPath = buildKeyFeedbackPath();
                keyFeedbackPaths = new Hashtable<String,Path>();
                keyFeedbackPaths.put(segmentName,keyFeedbackPath);
              }

              ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
              value = ((PathImpl) keyFeedbackPath).getTime(column.fieldName,false);
              kfbRead = true;
            }
            else if(haveAggregateOrMath == true && (column.isMathExpression == false || column.isAggregate == true)
                && column.isMathFunction == false)
            {
              if(((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null
                  &&  ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias))
              {
                wasNullAggregateIndicator = true;
              }
              else
              {
                value = currentRow.getTime("RESULTSEGMENT", column.asAlias);
                wasNullAggregateIndicator = false;
              }
              kfbRead = false;
            }
            else if(column.isMathExpression == true && column.isMathFunction == false)
            {
              if(column.isScalarConstant)
              {
                value = Time.valueOf(column.scalarValue.toString());
              }
              else
              {
                value = new Time((long) evaluateMathExpression(column.mathEquation, column.variables));
              }
            }
            else if(column.isMathFunction == true)
            {
              value = new Time((long) evaluateMathFunction(column));
            }
            else
            {
              value = currentRow.getTime(column.segmentName, column.fieldName, false);
              kfbRead = false;
            }

            /*
             * Adjust time stamp to be in the specified calendar object's time zone.
             * First, get the system's local time zone.
             */
            if(value != null)
            {
              // The adjustment runs only when a value was obtained, so a null value is returned
              // unchanged and cal is not read.
              TimeZone sysTimeZone = TimeZone.getDefault();
              TimeZone targetTimeZone = cal.getTimeZone();

              /*
               * Must use the getOffset(long) method as it takes daylight savings into account, 
               * whereas the getRawOffset() method does not.
               */
              long timeZoneOffset = sysTimeZone.getOffset(value.getTime()) - targetTimeZone.getOffset(value.getTime());

              // Shift the instant by the difference between the JVM default zone and the
              // calendar's zone, both measured at the original instant. For example, with a
              // default zone of UTC+1 (3,600,000 ms) and a target of UTC-5 (-18,000,000 ms), the
              // offset is 21,600,000 ms, so six hours are added. The Time object is changed in
              // place.
              value.setTime(value.getTime() + timeZoneOffset);
            }
          }
          catch(DLIException e)
          {
            if(logger.isLoggable(Level.FINER))
            {
              logger.throwing(getClass().getName(), "getTime(int, Calendar)", e);
            }

            SQLException sqlException = new SQLException(e.toString());
            sqlException.initCause(e);
            throw sqlException;
          }
        }
        else
        {
          throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
        }

        if(logger.isLoggable(Level.FINER))
        {
          logger.exiting(getClass().getName(), "getTime(int, Calendar)", value);
        }

        return value;
      }
      else
      {
        SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));

        if(logger.isLoggable(Level.FINER))
        {
          logger.throwing(getClass().getName(), "getTime(int, Calendar)", e);
        }
        throw e;
      }
    }
    else
    {
      Object[] inserts = {Integer.toString(columnIndex), Integer.toString(numberOfColumns)};
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX",inserts));
    }
  }

  /* (non-Javadoc)
   * @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar)
   */
  @Override
  public Time getTime(String columnName, Calendar cal) throws SQLException
  {
    if(logger.isLoggable(Level.FINER))
    {
      logger.entering(getClass().getName(), "getTime(String, Calendar)", columnName);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    Time value = null;

    if(isOpen == true)
    {
      if(afterLast == false && beforeFirst == false)
      {
        columnName = columnName.toUpperCase();

        try
        {
          SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

          if(cw == null)
          {
            Object[] inserts = {columnName};
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND",inserts));
          }

          if(cw.isKeyFeedbackField == true && haveAggregateOrMath == false)
          {
            Path keyFeedbackPath = null;

            String segmentName = keyFeedbackColumnNames.get(cw.fieldName);

            if(keyFeedbackPaths != null)
            {
              keyFeedbackPath = keyFeedbackPaths.get(segmentName);

              if(keyFeedbackPath == null)
              {
                keyFeedbackPath = buildKeyFeedbackPath();
                keyFeedbackPaths.put(segmentName,keyFeedbackPath);
              }
            }
            else
            {
              keyFeedbackPath = buildKeyFeedbackPath();
              keyFeedbackPaths = new Hashtable<String,Path>();
              keyFeedbackPaths.put(segmentName,keyFeedbackPath);
            }

            ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
            value = ((PathImpl) keyFeedbackPath).getTime(cw.fieldName,false);
            kfbRead = true;
          }
          else if(haveAggregateOrMath == true && (cw.isMathExpression == false || cw.isAggregate == true)
              && cw.isMathFunction == false)
          {
            if(((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null
                &&  ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias))
            {
              wasNullAggregateIndicator = true;
            }
            else
            {
              value = currentRow.getTime("RESULTSEGMENT", cw.asAlias, false);
              wasNullAggregateIndicator = false;
            }
            kfbRead = false;
          }
          else if(cw.isMathExpression == true && cw.isMathFunction == false)
          {
            if(cw.isScalarConstant)
            {
              value = Time.valueOf(cw.scalarValue.toString());
            }
            else
            {
              value = new Time((long) evaluateMathExpression(cw.mathEquation, cw.variables));
            }
          }
          else if(cw.isMathFunction == true)
          {
            value = new Time((long) evaluateMathFunction(cw));
          }
          else
          {
            value =  currentRow.getTime(cw.segmentName, cw.fieldName, false);
            kfbRead = false;
          }

          /*
           * Adjust time stamp to be in the specified calendar object's time zone.
           * First, get the system's local time zone.
           */
          if(value != null)
          {
            TimeZone sysTimeZone = TimeZone.getDefault();
            TimeZone targetTimeZone = cal.getTimeZone();

            /*
             * Must use the getOffset(long) method as it takes daylight savings into account, 
             * whereas the getRawOffset() method does not.
             */
            long timeZoneOffset = sysTimeZone.getOffset(value.getTime()) - targetTimeZone.getOffset(value.getTime());

            // Same zone shift as the index-based variant: the default-zone offset minus the
            // calendar-zone offset, both at the original instant. For example, UTC+1 against UTC-5
            // adds 21,600,000 ms.
            value.setTime(value.getTime() + timeZoneOffset);
          }
        }
        catch(DLIException e)
        {
          if(logger.isLoggable(Level.FINER))
          {
            logger.throwing(getClass().getName(), "getTime(String, Calendar)", e);
          }

          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if(logger.isLoggable(Level.FINER))
        {
          logger.exiting(getClass().getName(), "getTime(String, Calendar)", value);
        }

        return value;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CURSOR_NOT_VALID"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));

      if(logger.isLoggable(Level.FINER))
      {
        logger.throwing(getClass().getName(), "getTime(String, Calendar)", e);
      }
      throw e;
    }
  }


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
					keyFeedbackPath = keyFeedbackPaths.get(segmentName);
					if (keyFeedbackPath == null) {
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}
				} else {
					keyFeedbackPath = buildKeyFeedbackPath();
					keyFeedbackPaths = new Hashtable<String, Path>();
					keyFeedbackPaths.put(segmentName, keyFeedbackPath);
				}

				((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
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
					value = currentRow.getTimestamp("RESULTSEGMENT", column.asAlias);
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
					value = currentRow.getTimestamp(column.segmentName, column.fieldName, false);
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

			SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

			if (cw != null) {
				if (cw.isKeyFeedbackField && !haveAggregateOrMath) {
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
						keyFeedbackPaths = new Hashtable<String, Path>();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
					value = ((PathImpl) keyFeedbackPath).getTimestamp(cw.fieldName, false);
					kfbRead = true;
				} else if (haveAggregateOrMath
						&& (cw.isMathExpression == false || cw.isAggregate == true)
						&& cw.isMathFunction == false) {

					if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias).booleanValue() == true) {
						this.wasNullAggregateIndicator = true;
					} else {
						value = currentRow.getTimestamp("RESULTSEGMENT", cw.asAlias, false);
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
						value = currentRow.getTimestamp(cw.segmentName, cw.fieldName, false);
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
					keyFeedbackPath = keyFeedbackPaths.get(segmentName);
					if (keyFeedbackPath == null) {
						keyFeedbackPath = buildKeyFeedbackPath();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}
				} else {
					keyFeedbackPath = buildKeyFeedbackPath();
					keyFeedbackPaths = new Hashtable<String, Path>();
					keyFeedbackPaths.put(segmentName, keyFeedbackPath);
				}

				((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
				value = ((PathImpl) keyFeedbackPath).getTimestamp(column.fieldName, false);
				kfbRead = true;
			} else if (haveAggregateOrMath
					&& (column.isMathExpression == false || column.isAggregate == true)
					&& column.isMathFunction == false) {

				if (((AggregatePathImpl) currentRow).isFieldNull(column.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(column.asAlias).booleanValue() == true) {
					this.wasNullAggregateIndicator = true;
				} else {
					value = currentRow.getTimestamp("RESULTSEGMENT", column.asAlias);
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
					value = currentRow.getTimestamp(column.segmentName, column.fieldName, false);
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

			SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

			if (cw != null) {
				if (cw.isKeyFeedbackField && !haveAggregateOrMath) {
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
						keyFeedbackPaths = new Hashtable<String, Path>();
						keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}

					((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
					value = ((PathImpl) keyFeedbackPath).getTimestamp(cw.fieldName, false);
					kfbRead = true;
				} else if (haveAggregateOrMath
						&& (cw.isMathExpression == false || cw.isAggregate == true)
						&& cw.isMathFunction == false) {

					if (((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias) != null && ((AggregatePathImpl) currentRow).isFieldNull(cw.asAlias).booleanValue() == true) {
						this.wasNullAggregateIndicator = true;
					} else {
						value = currentRow.getTimestamp("RESULTSEGMENT", cw.asAlias, false);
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
						value = currentRow.getTimestamp(cw.segmentName, cw.fieldName, false);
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
		if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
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
							keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
							keyFeedbackPath = keyFeedbackPaths.get(segmentName);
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
	
	
	
	/**
	 * Sets a byte field in the pending row by 1-based column index. Checks run in this order:
	 * index range, open, updatable, key feedback field. A bad index on a closed result set
	 * therefore reports INVALID_COLUMN_INDEX, not RESULT_SET_CLOSED.
	 */
	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			// The parameter array is built only when FINER is on, so the string concatenation
			// costs nothing otherwise.
			Object parms[] = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateByte(int, byte)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		// Valid range is 1 to numberOfColumns. For 3 columns, 0 and 4 are rejected, and 3 maps to
		// columnList element 2.
		if ((columnIndex < 1) || (columnIndex > numberOfColumns))
		{
			Object[] inserts = {Integer.toString(columnIndex), Integer.toString(numberOfColumns)};
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts)); 

		}
		else 
		{
		    if(this.isOpen) {
	
		    	if(canUpdate) {
		    		try 
		    		{
		                SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
		                // Key feedback fields are rejected before the row is copied. A failed call
		                // here leaves updatedRow as it was.
		                if (column.isKeyFeedbackField) {
		                	Object[] inserts = {columnIndex};
		                	// This SQLException is not a DLIException, so it bypasses the catch
		                	// below and is not logged with throwing().
		                	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));
		                }
		                // Only the first update copies currentRow. Later updates write into the
		                // same copy, so changes to several columns add up.
		                if(updatedRow == null) {
		                	updatedRow = (PathImpl)currentRow.clone();
		                }
		    			updatedRow.setByte(column.segmentName, column.fieldName, x);
		    		} 
		    		catch (DLIException e)
		    		{
		      			if (logger.isLoggable(Level.FINER))
		       			{
		       				logger.throwing(this.getClass().getName(), "updateByte(int, byte)", e);
		       			}
		       			// DLI failures are rethrown as SQLException, with the message text from
		       			// toString() and the original kept as the cause.
		       			SQLException sqlException = new SQLException(e.toString()); 
		       			sqlException.initCause(e); 
		       			throw sqlException; 
		    		}
		    		// Logging
		            if (logger.isLoggable(Level.FINER))
		            {
		                logger.exiting(this.getClass().getName(), "updateByte(int, byte)");
		            }
				}
		    	else {
		    		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		    	}
			}
			else
			{
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
				// Logging
	            if (logger.isLoggable(Level.FINER))
	            {
	                logger.throwing(this.getClass().getName(), "updateByte(int)", e);
	            }
				throw e;
			}
		}
	}
	
	/**
	 * Sets a byte field in the pending row by column name. Unlike the index form, the open check
	 * comes first and there is no range check. A name not in selectFieldList gives
	 * COLUMN_NAME_NOT_FOUND.
	 */
	@Override
	public void updateByte(String columnName, byte x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			Object parms[] = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateByte(String, byte)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if(this.isOpen) {
			if(canUpdate) {
    			// Here the copy is made before the name is looked up. A name that is not found, or
    			// a key feedback field, still leaves updatedRow set to a copy of currentRow.
    			if(updatedRow == null) {
    				// Copy the current row on the first pending update
    				updatedRow = (PathImpl)currentRow.clone();
    			}
    			try
    			{
    				// Names match without regard to case, so "abc" and "ABC" reach the same entry.
    				// A null name throws NullPointerException here, which the DLIException catch
    				// does not handle.
    				columnName = columnName.toUpperCase();
    				SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
    				if (cw == null) {
    					Object[] inserts = {columnName};
    					throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
    				}
                    if (cw.isKeyFeedbackField) {
                    	Object[] inserts = {columnName};
                    	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
                    }
    				updatedRow.setByte(cw.segmentName, cw.fieldName, x);
    			}  	    			
    			catch (DLIException e)
    			{
    				// Logging
    				if (logger.isLoggable(Level.FINER))
    				{
    					logger.throwing(this.getClass().getName(), "updateByte(String, byte)", e);
    				}
    				SQLException sqlException = new SQLException(e.toString());
    				sqlException.initCause(e);
    				throw sqlException;
    			}
    			// Logging
    			if (logger.isLoggable(Level.FINER))
    			{
    				logger.exiting(this.getClass().getName(), "updateByte(String, byte)");
    			}
    		} else {
    			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
    		}
		} else {
			SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
			// Logging
            if (logger.isLoggable(Level.FINER))
            {
                logger.throwing(this.getClass().getName(), "updateByte(String)", e);
            }
			throw e;
		}
	}
	
	/**
	 * Index-based byte array update. It has the same check order and copy rule as updateByte(int,
	 * byte), and the value goes through setBytes.
	 */
	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			Object parms[] = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			// Concatenating a byte[] logs its type and identity hash, not its contents.
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateBytes(int, byte[])", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if ((columnIndex < 1) || (columnIndex > numberOfColumns))
		{
			Object[] inserts = {Integer.toString(columnIndex), Integer.toString(numberOfColumns)};
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts)); 

		}
		else 
		{
			if(this.isOpen) {
				if(canUpdate) {
		    		try 
		    		{
		                SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
		                if (column.isKeyFeedbackField) {
		                	Object[] inserts = {columnIndex};
		                	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));
		                }
		                if(updatedRow == null) {
		                	updatedRow = (PathImpl)currentRow.clone();
		                }
		    			updatedRow.setBytes(column.segmentName, column.fieldName, x);
		    		} 
		    		catch (DLIException e)
		    		{
		      			if (logger.isLoggable(Level.FINER))
		       			{
		       				logger.throwing(this.getClass().getName(), "updateBytes(int, byte[])", e);
		       			}
		       			SQLException sqlException = new SQLException(e.toString()); 
		       			sqlException.initCause(e); 
		       			throw sqlException; 
		    		}
		    		// Logging
		            if (logger.isLoggable(Level.FINER))
		            {
		                logger.exiting(this.getClass().getName(), "updateBytes(int, byte[])");
		            }
		        } else {
		        	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		        }
			}
			else
			{
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
				// Logging
	            if (logger.isLoggable(Level.FINER))
	            {
	                logger.throwing(this.getClass().getName(), "updateBytes(int)", e);
	            }
				throw e;
			}
		}	
	}
	
	/**
	 * Name-based byte array update. It copies the row before the lookup, like updateByte(String,
	 * byte).
	 */
	@Override
	public void updateBytes(String columnName, byte[] x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			Object parms[] = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateBytes(String, byte[])", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if(this.isOpen) {
        	if (canUpdate) {
	    		if(updatedRow == null) {
	    			// Copy the current row on the first pending update
	    			updatedRow = (PathImpl)currentRow.clone();
	    		}
		    	try
		    	{
		    		columnName = columnName.toUpperCase();
		    		SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
		    		if (cw == null) {
		    			Object[] inserts = {columnName};
		    			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
		    		}
		    		if (cw.isKeyFeedbackField) {
		    			Object[] inserts = {columnName};
		            	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
					}
	    			updatedRow.setBytes(cw.segmentName, cw.fieldName, x);
		    	} 	    			
		    	catch (DLIException e)
		    	{
		    		// Logging
		    		if (logger.isLoggable(Level.FINER))
		    		{
		    			logger.throwing(this.getClass().getName(), "updateBytes(String, byte[])", e);
		    		}
	   				SQLException sqlException = new SQLException(e.toString());
	   				sqlException.initCause(e);
	   				throw sqlException;
		    	}
	    		// Logging
	    		if (logger.isLoggable(Level.FINER))
	    		{
	    			logger.exiting(this.getClass().getName(), "updateBytes(String, byte[])");
	    		}
		    	
			} else {
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
			}
	    } else {
	    	SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
	    	// Logging
	    	if (logger.isLoggable(Level.FINER))
	    	{
	    		logger.throwing(this.getClass().getName(), "updateBytes(String)", e);
	    	}
	    	throw e;
	    }
	}
	
	/**
	 * Stream, Clob and similar updates are not supported. These methods always throw
	 * FUNCTION_NOT_SUPPORTED, with no open or updatable check and no logging.
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
	{
		Object[] inserts = {"ResultSet.updateCharacterStream(int, Reader, int)"};
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));	
	}
	
	@Override
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException
	{
		Object[] inserts = {"ResultSet.updateCharacterStream(String, Reader, int)"};
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));	
	}
	
	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException
	{
		Object[] inserts = {"ResultSet.updateClob(int, Clob)"};
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));	
	}
	
	@Override
	public void updateClob(String columnName, Clob x) throws SQLException
	{
		Object[] inserts = {"ResultSet.updateClob(String, Clob)"};
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}
	
	/**
	 * Index-based date update. It has the same check order as updateByte(int, byte), and the value
	 * goes through setDate.
	 */
	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			Object parms[] = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateDate(int, java.sql.Date)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if ((columnIndex < 1) || (columnIndex > numberOfColumns))
		{
			Object[] inserts = {Integer.toString(columnIndex), Integer.toString(numberOfColumns)};
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts)); 
		}
		else 
		{
			if(this.isOpen) {
				if(canUpdate) {
		    		try 
		    		{
		                SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
		                if (column.isKeyFeedbackField) {
		                	Object[] inserts = {columnIndex};
		                	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));
		                }
		                if(updatedRow == null) {
		                	// Copy the current row on the first pending update
		                	updatedRow = (PathImpl)currentRow.clone();
		                }
		    			updatedRow.setDate(column.segmentName, column.fieldName, x);
		    		} 
		    		catch (DLIException e)
		    		{
		      			if (logger.isLoggable(Level.FINER))
		       			{
		       				logger.throwing(this.getClass().getName(), "updateDate(int, java.sql.Date)", e);
		       			}
		       			SQLException sqlException = new SQLException(e.toString()); 
		       			sqlException.initCause(e); 
		       			throw sqlException; 
		    		}
		    		// Logging
		            if (logger.isLoggable(Level.FINER))
		            {
		                logger.exiting(this.getClass().getName(), "updateDate(int, java.sql.Date)");
		            }
		        } else {
		        	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		        }
			}
			else
			{
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
				// Logging
	            if (logger.isLoggable(Level.FINER))
	            {
	                logger.throwing(this.getClass().getName(), "updateDate(int)", e);
	            }
				throw e;
			}
		}
	}
	
	/**
	 * Name-based date update. It copies the row before the lookup and upper-cases the name, like
	 * the other name-based methods.
	 */
	@Override
	public void updateDate(String columnName, Date x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			Object parms[] = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateDate(String, java.sql.Date)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if(this.isOpen) {
        	if (canUpdate) {
	        	if(updatedRow == null) {
	    			// Copy the current row on the first pending update
	    			updatedRow = (PathImpl)currentRow.clone();
	    		}
		    	try
		    	{
		    		columnName = columnName.toUpperCase();
		    		SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
		    		if (cw == null) {
		    			Object[] inserts = {columnName};
		    			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
		    		}
		    		if (cw.isKeyFeedbackField) {
		    			Object[] inserts = {columnName};
		            	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
		    		}
		    		updatedRow.setDate(cw.segmentName, cw.fieldName, x);	    		
		    	}		    	
		    	catch (DLIException e)
		    	{
		    		// Logging
		    		if (logger.isLoggable(Level.FINER))
		    		{
		    			logger.throwing(this.getClass().getName(), "updateDate(String, java.sql.Date)", e);
		    		}
		   			SQLException sqlException = new SQLException(e.toString());
		   			sqlException.initCause(e);
		   			throw sqlException;
		    	}
		    	// Logging
		    	if (logger.isLoggable(Level.FINER))
		    	{
		    		logger.exiting(this.getClass().getName(), "updateDate(String, java.sql.Date)");
		        }
	    	} else {
	    		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
	    	}
	    }
	    else
	    {
	    	SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
	    	// Logging
	        if (logger.isLoggable(Level.FINER))
	        {
	        	logger.throwing(this.getClass().getName(), "updateDate(String)", e);
	        }
	        throw e;
	    }
	}
	
	/**
	 * Index-based double update. It has the same check order as updateByte(int, byte), and the
	 * value goes through setDouble.
	 */
	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			Object parms[] = new Object[2];
			parms[0] = "Column index = " + columnIndex;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateDouble(int, double)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if ((columnIndex < 1) || (columnIndex > numberOfColumns))
		{
			Object[] inserts = {Integer.toString(columnIndex), Integer.toString(numberOfColumns)};
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts)); 

		}
		else 
		{
			if(this.isOpen) {
				if(canUpdate) {
		    		try 
		    		{
		                SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
		                if (column.isKeyFeedbackField) {
		                	Object[] inserts = {columnIndex};
		                	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED", inserts));
		                }
		                if(updatedRow == null) {
		                	updatedRow = (PathImpl)currentRow.clone();
		                }
		    			updatedRow.setDouble(column.segmentName, column.fieldName, x);
		    		} 
		    		catch (DLIException e)
		    		{
		      			if (logger.isLoggable(Level.FINER))
		       			{
		       				logger.throwing(this.getClass().getName(), "updateDouble(int, double)", e);
		       			}
		       			SQLException sqlException = new SQLException(e.toString()); 
		       			sqlException.initCause(e); 
		       			throw sqlException; 
		    		}
		    		// Logging
		            if (logger.isLoggable(Level.FINER))
		            {
		                logger.exiting(this.getClass().getName(), "updateDouble(int, double)");
		            }
		        } else {
		        	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
		        }
			}
			else
			{
				SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
				// Logging
	            if (logger.isLoggable(Level.FINER))
	            {
	                logger.throwing(this.getClass().getName(), "updateDouble(int)", e);
	            }
				throw e;
			}
		}
	}
	
	/**
	 * Name-based double update. It copies the row before the lookup and upper-cases the name, like
	 * the other name-based methods.
	 */
	@Override
	public void updateDouble(String columnName, double x) throws SQLException
	{
		// Logging
		if (logger.isLoggable(Level.FINER))
		{
			Object parms[] = new Object[2];
			parms[0] = "Column name = " + columnName;
			parms[1] = "Value = " + x;
			logger.entering(this.getClass().getName(), "updateDouble(String, double)", parms);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		if(this.isOpen) {
	    	if (canUpdate) {
	    		if(updatedRow == null) {
	    			// Copy the current row on the first pending update
	    			updatedRow = (PathImpl)currentRow.clone();
	    		}
		    	try
		    	{
		    		columnName = columnName.toUpperCase();
		    		SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);
		    		if (cw == null) {
		    			Object[] inserts = {columnName};
		    			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
		    		}
		    		if (cw.isKeyFeedbackField) {
		    			Object[] inserts = {columnName};
		            	throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
		    		}
		    		updatedRow.setDouble(cw.segmentName, cw.fieldName, x);
		    	} 		    	
		    	catch (DLIException e)
		    	{
		    		// Logging
		    		if (logger.isLoggable(Level.FINER))
		    		{
		    			logger.throwing(this.getClass().getName(), "updateDouble(String, double)", e);
		    		}
		   			SQLException sqlException = new SQLException(e.toString());
		   			sqlException.initCause(e);
		   			throw sqlException;
		    	}
		    	// Logging
		    	if (logger.isLoggable(Level.FINER))
		    	{
		    		logger.exiting(this.getClass().getName(), "updateDouble(String, double)");
		    	}
	    	} else {
	    		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
	    	}
	    }
	    else
	    {
	    	SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
	    	// Logging
	        if (logger.isLoggable(Level.FINER))
	        {
	        	logger.throwing(this.getClass().getName(), "updateDouble(String)", e);
	        }
	        throw e;
	    }
	}
 // number of columns in the result set

  /*
   * @see java.sql.ResultSet#updateFloat(int, float)
   */
  @Override
  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    // The guard avoids building the parameter array and thread text when FINER logging is off.
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column index = " + columnIndex;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateFloat(int, float)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    // The range check runs before the open check, so on a closed result set a bad index reports
    // INVALID_COLUMN_INDEX, not RESULT_SET_CLOSED. With five columns, indexes 1 to 5 pass and 0 or
    // 6 fail.
    if ((columnIndex < 1) || (columnIndex > this.numberOfColumns))
    {
      Object[] inserts = { Integer.toString(columnIndex), Integer.toString(this.numberOfColumns) };
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
    }

    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        try
        {
          // JDBC indexes start at 1 and the vector starts at 0. Column 1 is element 0, and column
          // 5 of five is element 4.
          SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
          //let's check if this is a key feedback field
          if (column.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnIndex };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED",
                inserts));
          }

          // if this is the first update, create a clone of the current row
          if (this.updatedRow == null)
          {
            // Changes collect in a copy, so currentRow keeps the values read from the database
            // until updateRow succeeds. Later updates on the same row reuse this copy.
            this.updatedRow = (PathImpl)this.currentRow.clone();
          }

          // update the row
          this.updatedRow.setFloat(column.segmentName, column.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateFloat(int, float)", e);
          }
          // initCause keeps the DLIException reachable from the SQLException; the message alone
          // carries only its toString text.
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateFloat(int, float)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateFloat(int)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
   */
  @Override
  public void updateFloat(String columnName, float x) throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column name = " + columnName;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateFloat(String, float)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    SQLForDLIParser.ColumnWrapper cw;
    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        // if this is the first update, create a clone of the current row
        if (this.updatedRow == null)
        {
          // The copy is made before the column lookup, so an unknown name or a key feedback field
          // still leaves a pending copy of the current row. A later updateRow writes that copy
          // back even if nothing in it changed.
          this.updatedRow = (PathImpl)this.currentRow.clone();
        }

        try
        {
          // Names are matched upper-cased, so "custName" and "CUSTNAME" find the same entry, and
          // selectFieldList must be keyed by upper-case names. A null name throws
          // NullPointerException here, not an SQLException.
          columnName = columnName.toUpperCase();
          cw = this.selectFieldList.get(columnName);
          // This SQLException is raised inside the try but is not a DLIException, so it passes
          // through the handler below unchanged.
          if (cw == null)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
          }
          //let's check if this is a key feedback field
          if (cw.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
          }

          this.updatedRow.setFloat(cw.segmentName, cw.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateFloat(String, float)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateFloat(String, float)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateFloat(String)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateInt(int, int)
   */
  @Override
  public void updateInt(int columnIndex, int x) throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column index = " + columnIndex;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateInt(int, int)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    // Same order as updateFloat(int, float): the index is checked before the open state.
    if ((columnIndex < 1) || (columnIndex > this.numberOfColumns))
    {
      Object[] inserts = { Integer.toString(columnIndex), Integer.toString(this.numberOfColumns) };
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
    }

    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        try
        {
          SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
          //let's check if this is a key feedback field
          if (column.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnIndex };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED",
                inserts));
          }

          // if this is the first update, create a clone of the current row
          if (this.updatedRow == null)
          {
            this.updatedRow = (PathImpl)this.currentRow.clone();
          }

          // update the row
          this.updatedRow.setInt(column.segmentName, column.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateInt(int, int)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateInt(int, int)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateInt(int)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateInt(java.lang.String, int)
   */
  @Override
  public void updateInt(String columnName, int x) throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column name = " + columnName;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateInt(String, int)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    SQLForDLIParser.ColumnWrapper cw;
    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        // if this is the first update, create a clone of the current row
        if (this.updatedRow == null)
        {
          // Same clone-before-lookup order as updateFloat(String, float), so a failed lookup still
          // leaves a pending copy.
          this.updatedRow = (PathImpl)this.currentRow.clone();
        }

        try
        {
          columnName = columnName.toUpperCase();
          cw = this.selectFieldList.get(columnName);
          if (cw == null)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
          }
          //let's check if this is a key feedback field
          if (cw.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
          }

          this.updatedRow.setInt(cw.segmentName, cw.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateInt(String, int)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateInt(String, int)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateInt(String)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateLong(int, long)
   */
  @Override
  public void updateLong(int columnIndex, long x) throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column index = " + columnIndex;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateLong(int, long)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    // Same order as updateFloat(int, float): the index is checked before the open state.
    if ((columnIndex < 1) || (columnIndex > this.numberOfColumns))
    {
      Object[] inserts = { Integer.toString(columnIndex), Integer.toString(this.numberOfColumns) };
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
    }

    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        try
        {
          SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
          //let's check if this is a key feedback field
          if (column.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnIndex };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED",
                inserts));
          }

          // if this is the first update, create a clone of the current row
          if (this.updatedRow == null)
          {
            this.updatedRow = (PathImpl)this.currentRow.clone();
          }

          // update the row
          this.updatedRow.setLong(column.segmentName, column.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateLong(int, long)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateLong(int, long)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateLong(int)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateLong(java.lang.String, long)
   */
  @Override
  public void updateLong(String columnName, long x) throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column name = " + columnName;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateLong(String, long)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    SQLForDLIParser.ColumnWrapper cw;
    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        // if this is the first update, create a clone of the current row
        if (this.updatedRow == null)
        {
          // Same clone-before-lookup order as updateFloat(String, float), so a failed lookup still
          // leaves a pending copy.
          this.updatedRow = (PathImpl)this.currentRow.clone();
        }

        try
        {
          columnName = columnName.toUpperCase();
          cw = this.selectFieldList.get(columnName);
          if (cw == null)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
          }
          //let's check if this is a key feedback field
          if (cw.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
          }

          this.updatedRow.setLong(cw.segmentName, cw.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateLong(String, long)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateLong(String, long)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateLong(String)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateNull(int)
   */
  @Override
  public void updateNull(int columnIndex) throws SQLException
  {
    Object[] inserts = { "ResultSet.updateNull(int)" };
    // This always throws, whatever the index. Setting a column to null is not supported through
    // this result set.
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }

  /*
   * @see java.sql.ResultSet#updateNull(java.lang.String)
   */
  @Override
  public void updateNull(String columnName) throws SQLException
  {
    Object[] inserts = { "ResultSet.updateNull()" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }

  /*
   * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
   */
  @Override
  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column index = " + columnIndex;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateObject(int, Object)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    // Same order as updateFloat(int, float): the index is checked before the open state.
    if ((columnIndex < 1) || (columnIndex > this.numberOfColumns))
    {
      Object[] inserts = { Integer.toString(columnIndex), Integer.toString(this.numberOfColumns) };
      throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
    }

    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        try
        {
          SQLForDLIParser.ColumnWrapper column = (SQLForDLIParser.ColumnWrapper)this.columnList.elementAt(columnIndex - 1);
          //let's check if this is a key feedback field
          if (column.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnIndex };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD_INDEX_BASED",
                inserts));
          }

          // if this is the first update, create a clone of the current row
          if (this.updatedRow == null)
          {
            this.updatedRow = (PathImpl)this.currentRow.clone();
          }

          // unwrap JDBC struct and array wrappers before updating the row
          if (x instanceof StructImpl)
          {
            x = ((StructImpl)x).getDBStruct();
          }
          else if (x instanceof ArrayImpl)
          {
            x = ((ArrayImpl)x).getDBArray();
          }

          this.updatedRow.setObject(column.segmentName, column.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateObject(int, Object)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateObject(int, Object)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateObject(int)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
   */
  @Override
  public void updateObject(String columnName, Object x) throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      Object[] parms = new Object[2];
      parms[0] = "Column name = " + columnName;
      parms[1] = "Value = " + x;
      logger.entering(this.getClass().getName(), "updateObject(String, Object)", parms);
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    SQLForDLIParser.ColumnWrapper cw;
    if (this.isOpen)
    {
      if (this.canUpdate)
      {
        // if this is the first update, create a clone of the current row
        if (this.updatedRow == null)
        {
          // Same clone-before-lookup order as updateFloat(String, float), so a failed lookup still
          // leaves a pending copy.
          this.updatedRow = (PathImpl)this.currentRow.clone();
        }

        try
        {
          columnName = columnName.toUpperCase();
          cw = this.selectFieldList.get(columnName);
          if (cw == null)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NAME_NOT_FOUND", inserts));
          }
          //let's check if this is a key feedback field
          if (cw.isKeyFeedbackField)
          {
            Object[] inserts =
            { columnName };
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CANNOT_UPDATE_KEY_FEEDBACK_FIELD", inserts));
          }

          // unwrap JDBC struct and array wrappers before updating the row
          if (x instanceof StructImpl)
          {
            x = ((StructImpl)x).getDBStruct();
          }
          else if (x instanceof ArrayImpl)
          {
            x = ((ArrayImpl)x).getDBArray();
          }

          this.updatedRow.setObject(cw.segmentName, cw.fieldName, x);
        }
        catch (DLIException e)
        {
          if (logger.isLoggable(Level.FINER))
          {
            logger.throwing(this.getClass().getName(), "updateObject(String, Object)", e);
          }
          SQLException sqlException = new SQLException(e.toString());
          sqlException.initCause(e);
          throw sqlException;
        }

        if (logger.isLoggable(Level.FINER))
        {
          logger.exiting(this.getClass().getName(), "updateObject(String, Object)");
        }
        return;
      }
      else
      {
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_NOT_UPDATEABLE"));
      }
    }
    else
    {
      SQLException e = new SQLException(JDBCErrorMessages.getIMSBundle().getString("RESULT_SET_CLOSED"));
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateObject(String)", e);
      }
      throw e;
    }
  }

  /*
   * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
   */
  @Override
  public void updateObject(int columnIndex, Object x, int scale) throws SQLException
  {
    // The scale variants always throw. Values must go through updateObject without a scale.
    Object[] inserts = { "ResultSet.updateObject(int, Object, int)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }

  /*
   * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
   */
  @Override
  public void updateObject(String columnName, Object x, int scale) throws SQLException
  {
    Object[] inserts = { "ResultSet.updateObject(String, Object, int)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }

  /*
   * @see java.sql.ResultSet#updateRef(int, java.sql.Ref)
   */
  @Override
  public void updateRef(int columnIndex, Ref x) throws SQLException
  {
    // Ref columns are not supported; both overloads always throw.
    Object[] inserts = { "ResultSet.updateRef(int, Ref)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }

  /*
   * @see java.sql.ResultSet#updateRef(java.lang.String, java.sql.Ref)
   */
  @Override
  public void updateRef(String columnName, Ref x) throws SQLException
  {
    Object[] inserts = { "ResultSet.updateRef(String, Ref)" };
    throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
  }

  /*
   * @see java.sql.ResultSet#updateRow()
   */
  @Override
  public void updateRow() throws SQLException
  {
    if (logger.isLoggable(Level.FINER))
    {
      logger.entering(this.getClass().getName(), "updateRow()");
      logger.finer("Thread ID: " + Thread.currentThread().getId());
    }

    try
    {
      // With no pending copy the method returns without calling the database. The open and
      // updatable checks live in the update methods, which are the only shown code that sets
      // updatedRow.
      if (this.updatedRow != null)
      {
        this.pcb.replace(this.updatedRow);

        // Expansion runs only when the replaced row reports variable length, and only for the
        // T2PCBImpl type. Other PCB types keep the row as written.
        if (this.updatedRow.isVariableLength())
        {
          if(this.pcb instanceof T2PCBImpl)
          {
            ((T2PCBImpl)this.pcb).expandResultsForVariableLength(this.updatedRow);            
          }
        }

        // The swap happens only after both the replace and the expansion succeed. On a
        // DLIException the pending copy stays, so updateRow can be called again.
        this.currentRow = this.updatedRow;
        this.updatedRow = null;
      }
    }
    catch (DLIException e)
    {
      if (logger.isLoggable(Level.FINER))
      {
        logger.throwing(this.getClass().getName(), "updateRow()", e);
      }
      // The disconnect is recognised by the class name in the exception text, not by type, so any
      // exception whose text contains that name matches. Clearing the statement's list does not
      // set isOpen to false here.
      if(e.toString().contains("com.ibm.ims.drda.base.DisconnectException")){
        // the connection was lost; drop the statement's list of open result sets
        this.statement.resultSets.clear(); 
      }
      SQLException sqlException = new SQLException(e.toString());
      sqlException.initCause(e);
      throw sqlException;
    }

    if (logger.isLoggable(Level.FINER))
    {
      logger.exiting(this.getClass().getName(), "updateRow()");
    }
  }

	
	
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
			SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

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
			SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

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
			SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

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
			SQLForDLIParser.ColumnWrapper cw = selectFieldList.get(columnName);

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


    /**
     * Each unsupported method passes its own signature as the message insert, so the error names
     * the exact overload called. Keep the string in step if a signature changes.
     */
    public NClob getNClob(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getNClob(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public String getNString(int columnIndex) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getNString(int columnIndex)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public String getNString(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getNString(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getRowId(int columnIndex)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getRowId(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getSQLXML(int columnIndex)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getSQLXML(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public boolean isClosed() throws SQLException
    {
        return !isOpen;
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(int columnIndex, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(String columnLabel, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(int columnIndex, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(String columnLabel, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(int columnIndex, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(String columnLabel, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(int columnIndex, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(String columnLabel, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(int columnIndex, InputStream inputStream)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(String columnLabel, InputStream inputStream)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(int columnIndex, InputStream inputStream, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(String columnLabel, InputStream inputStream, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(int columnIndex, Reader x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(int columnIndex, Reader x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(int columnIndex, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(int columnIndex, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(int columnIndex, Reader x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(int columnIndex, Reader x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNClob(int columnIndex, NClob clob) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(int columnIndex, NClob clob)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateNClob(String columnLabel, NClob clob) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(String columnLabel, NClob clob)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(int columnIndex, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(int columnIndex, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(int columnIndex, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNString(int columnIndex, String string) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNString(int columnIndex, String string)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateNString(String columnLabel, String string) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNString(String columnLabel, String string)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateRowId(int columnIndex, RowId x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateRowId(String columnLabel, RowId x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateSQLXML(int columnIndex, SQLXML xmlObject)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateSQLXML(String columnLabel, SQLXML xmlObject)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.isWrapperFor(Class<?> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.unwrap(Class<T> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * A read-only Clob over a char array held in memory. Every mutating operation, free() and the
     * ranged getCharacterStream throw.
     */
    @SuppressWarnings("deprecation")
    private class CachedClob implements Clob
    {
        private char[] c;

        CachedClob(char[] c)
        {
            // Stores the caller's array reference as is, so later changes to that array show
            // through length, getSubString and both streams.
            this.c = c;
        }

        public long length() throws SQLException
        {
            return c.length;
        }

        /**
         * pos is cast to int and used directly as the start offset into c. The String constructor
         * throws IndexOutOfBoundsException when pos is negative or pos + length exceeds c.length.
         */
        public String getSubString(long pos, int length) throws SQLException
        {
            return new String(c, (int) pos, length);
        }

        @Override
        public Reader getCharacterStream() throws SQLException
        {
            return new CharArrayReader(c);
        }

        @Override
        public InputStream getAsciiStream() throws SQLException
        {
            // Each call returns a fresh stream starting at the first char, so readers do not share
            // a position.
            return new AsciiStream(c);
        }

        @Override
        public long position(String searchstr, long start) throws SQLException
        {
            // Returns -1 when searchstr does not occur at or after start, as String.indexOf does.
            return new String(c).indexOf(searchstr, (int) start);
        }

        @Override
        public long position(Clob searchstr, long start) throws SQLException
        {
            return position(searchstr.toString(), start);
        }

        @Override
        public int setString(long pos, String str, int offset, int len) throws SQLException
        {
            // Unlike the outer class's unsupported methods, these pass no insert, so the message
            // does not name the method.
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public int setString(long pos, String str) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public Writer setCharacterStream(long pos) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public OutputStream setAsciiStream(long pos) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public void truncate(long len) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public void free() throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));

        }

        @Override
        public Reader getCharacterStream(long pos, long length) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }
    }

    private class AsciiStream extends InputStream
    {
        protected char[] chars = null;
        protected int pos = 0;

        public AsciiStream(char[] c)
        {
            chars = c;
            pos = 0;
        }

        @Override
        public int read() throws IOException
        {
            // Once pos reaches the end, every further call returns -1 without advancing.
            if (pos >= chars.length)
                return -1;
            else
                // keep the low byte in the 0..255 range so it is never taken for end of stream
                return ((byte) chars[pos++]) & 0xFF;
        }
    }
    
    // Applies the column's math function to its evaluated argument(s); a null argument yields 0
    private double evaluateMathFunction(SQLForDLIParser.ColumnWrapper column) throws SQLException
    {
        // Stays 0 for a columnType that matches no case, so an unhandled type yields 0 rather than
        // an error.
        double result = 0;
        
        // The first argument is always evaluated before the type is examined, even for
        // two-argument functions.
        double arg = evaluateMathExpression(column.mathEquation, column.variables);
        // This check must follow the evaluation, because evaluating the argument is what sets the
        // null state. A null argument returns 0 without applying the function.
        if(wasNullAggregateIndicator || wasNull())
            return 0;

        switch (column.columnType)
        {
        case 2016:
            result = Math.sin(arg);
            break;
        case 2017:
            result = Math.sinh(arg);
            break;
        case 2018:
            result = Math.asin(arg);
            break;
        case 2019:
            result = Math.cos(arg);
            break;
        case 2020:
            result = Math.cosh(arg);
            break;
        case 2021:
            result = Math.acos(arg);
            break;
        case 2022:
            result = Math.tan(arg);
            break;
        case 2023:
            result = Math.tanh(arg);
            break;
        case 2024:
            result = Math.atan(arg);
            break;
        case 2025:
            // arg2 is declared in this case but is in scope for the whole switch, so the later
            // two-argument cases reuse it. Moving or removing this declaration breaks those cases.
            // Each case assigns it before use.
            double arg2 = evaluateMathExpression(column.mathEquation2, column.variables);
            // The second argument gets its own null check, because it can be null when the first
            // is not.
            if(wasNullAggregateIndicator || wasNull())
                return 0;
            
            result = Math.atan2(arg, arg2);
            break;
        case 2026:
            result = Math.ceil(arg);
            break;
        case 2033:
            result = Math.abs(arg);
            break;
        case 2034:
            result = Math.floor(arg);
            break;
        case 2035:
            // A zero or negative argument to this function throws with the value inserted, instead
            // of falling through to the NaN-to-null handling below.
            if(arg <= 0)
            {
                Object[] inserts = new Object[]{arg};
                throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("LOG_INVALID_ARG", inserts));
            }
            result = Math.log(arg);
            break;
        case 2036:
            result = Math.log10(arg);
            break;
        case 2037:
            result = Math.sqrt(arg);
            break;
        case 2038:
            arg2 = evaluateMathExpression(column.mathEquation2, column.variables);
            if(wasNullAggregateIndicator || wasNull())
                return 0;
            // Required here: BigDecimal.remainder throws ArithmeticException on a zero divisor.
            // This check reports the SQL-level error with both operands instead.
            if (arg2 == 0)
            {
                Object[] inserts = new Object[]{arg, arg2};
                throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("MOD_DIVIDE_BY_ZERO", inserts));
            }
            
            // new BigDecimal(double) takes the exact binary value of the double, so the remainder
            // is computed without further rounding before doubleValue().
            BigDecimal m = new BigDecimal(arg);
            BigDecimal n = new BigDecimal(arg2);
            // The remainder takes the sign of the dividend. For example, 7.5 and 2 give 1.5, and
            // -7 and 3 give -1.
            BigDecimal remainder = m.remainder(n);
            result = remainder.doubleValue();
            break;
        case 2039:
            arg2 = evaluateMathExpression(column.mathEquation2, column.variables);
            if(wasNullAggregateIndicator || wasNull())
                return 0;
            
            result = Math.pow(arg, arg2);
            break;
        case 2040:
            // Yields exactly 1, -1 or 0. A NaN argument fails both comparisons and so yields 0.
            if (arg > 0)
                result = 1;
            else if (arg < 0)
                result = -1;
            else
                result = 0;
            break;
        case 2041:
            // Computed as the reciprocal of tan. For an argument of 0, tan is 0 and the result is
            // Infinity, not NaN, so it is not marked null below.
            result = 1.0 / Math.tan(arg);
            break;
        case 2042:
            result = Math.exp(arg);
            break;
        case 2043:
            // Radians to degrees: Math.PI gives 180, and Math.PI / 2 gives 90.
            result = (arg / Math.PI) * 180;
            break;
        case 2044:
            // Degrees to radians: 180 gives Math.PI, and 90 gives Math.PI / 2.
            result = (arg * Math.PI) / 180.0;
            break;
        }
        
        // Out-of-domain inputs produce NaN, for example sqrt(-4), asin(2), acos(2) or log10(-1).
        // They are reported as a null column holding 0 rather than as an error. The null flag is
        // set on currentRow so that a following wasNull() check sees it.
        if (Double.isNaN(result))
        {
            result = 0;
            currentRow.setLastColumnNull(true);
        }
        
        return result;
    }


    /**
     * Calculates the value of a math expression and returns the result as a double.
     * The math expression will be in a javascript math syntax and is evaluated in a
     * scripting engine.
     * 
     * This function will retrieve the values for each variable in the math expression and convert those 
     * to script variables (var1, var2, ...) before submitting the expression to the scripting engine.
     * 
     * @param mathExpression
     * @param mathVariables
     * @return a double representing the result of the expression
     * @throws SQLException
     */
    private double evaluateMathExpression(String mathExpression, Vector<SQLForDLIParser.ColumnWrapper> mathVariables)
            throws SQLException {
        double result = 0;
        StringBuffer mathScript = new StringBuffer();

        if (mathVariables != null) {
            Iterator<SQLForDLIParser.ColumnWrapper> varIter = mathVariables.iterator();
            String varPrefix = "var";
            int varIdx = 1;

            while (varIter.hasNext()) {
                String varValue = null;
                SQLForDLIParser.ColumnWrapper varCW = varIter.next();

                try {

                    // get key feedback values if this is asking for a key feedback field AND no aggregate functions or
                    // math expressions have been specified
                    if (varCW.isKeyFeedbackField && haveAggregateOrMath == false) {
                        Path keyFeedbackPath = null;

                        // determine if a column was already cached for this segment
                        String segmentName = parser.getLeafSegment().getName();
                        // One key feedback path is built per leaf segment name and reused. The map
                        // is created on first use.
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
                        // reset the iofield to reflect the most current key feedback data
                        ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
                        varValue = keyFeedbackPath.getString(varCW.fieldName);
                        // kfbRead records which source supplied the last value, key feedback or
                        // the row, so later value reads consult the same source.
                        kfbRead = true;
                    }

                    // use the currentRow DLI path to obtain database values
                    else if (haveAggregateOrMath && (varCW.isMathExpression == false || varCW.isAggregate == true)
                            && varCW.isMathFunction == false && inAggregateCalc == false
                            && currentRow instanceof AggregatePathImpl) {
                        // if we are trying to access a column in a row that is currently NULL for an aggregate enabled
                        // query
                        // due to a GROUP BY on a column with potential NULLs, return 0 value per SQL rules for
                        // aggregate functions
                        if (((AggregatePathImpl) currentRow).isFieldNull(varCW.asAlias) != null
                                && ((AggregatePathImpl) currentRow).isFieldNull(varCW.asAlias) == true) {
                            wasNullAggregateIndicator = true;
                        } else {
                            // Aggregate and grouped values live in the synthetic RESULTSEGMENT
                            // under their AS alias, not under their segment and field names.
                            varValue = currentRow.getString("RESULTSEGMENT", varCW.asAlias);
                            wasNullAggregateIndicator = false;
                        }
                        kfbRead = false;
                    } else if (varCW.isMathExpression == true && varCW.isMathFunction == false) {
                        // descend into a recursive call of evaluateMathExpression if this is a nested math expression
                        if (varCW.isScalarConstant == false && varCW.scalarValue == null)
                            varValue = Double.toString(evaluateMathExpression(varCW.mathEquation, varCW.variables));
                        else
                            varValue = varCW.scalarValue.toString();
                    } else if (varCW.isMathFunction == true) {
                        varValue = Double.toString(evaluateMathFunction(varCW));
                    } else {
                        varValue = currentRow.getString(varCW.segmentName, varCW.fieldName);
                        kfbRead = false;
                    }
                    // A single NULL variable ends evaluation: the whole expression yields 0 rather
                    // than a partial result.
                    if (this.wasNull() || wasNullAggregateIndicator)
                        return 0;
                } catch (DLIException e) {
                    if (logger.isLoggable(Level.FINER))
                        logger.throwing(this.getClass().getName(), "getString(int)", e);
                    // DLI failures are rethrown as SQLException with the original exception kept
                    // as the cause.
                    SQLException sqlException = new SQLException(e.getMessage());
                    sqlException.initCause(e);
                    throw sqlException;
                }

                // Variables are bound by position as var1, var2, ... in the order of
                // mathVariables, and the expression text refers to them by those names. For values
                // 3.5 and 2 this emits "var var1=3.5\nvar var2=2\n" followed by the expression.
                mathScript.append(varPrefix).append(" ").append(varPrefix + varIdx).append("=")
                        .append(toScriptLiteral(varValue)).append("\n");
                varIdx++;

            }
        }

        mathScript.append(mathExpression);
        // instantiate an instance of JavaScript
        if (mathEngine == null) {
            ScriptEngineManager mgr = new ScriptEngineManager();
            mathEngine = mgr.getEngineByName("JavaScript");
        }
        // evaluate the math expression and return the result
        try {
            // The engine returns the value of the last statement, which is the appended
            // expression. It is parsed back through its string form, so a result of 7 becomes 7.0.
            Double doubleResult = new Double(mathEngine.eval(mathScript.toString()).toString());
            result = doubleResult;
        } catch (ScriptException e) {
            if (logger.isLoggable(Level.FINER))
                logger.throwing(this.getClass().getName(), "getString(int)", e);
            SQLException sqlException = new SQLException(e.getMessage());
            sqlException.initCause(e);
            throw sqlException;

        }

        return result;
    }

    /**
     * 
     * Calculates the value of a function expression and returns the result as an Object
     * The function expression will be in a javascript syntax and is evaluated in a scripting engine.
     * 
     * 
     * @param column
     * @return an Object representing the result of the expression
     * @throws SQLException
     */
    private Object evaluateFunctionExpression(SQLForDLIParser.ColumnWrapper column) throws SQLException {
        // A precomputed scalar short-circuits evaluation, so no row data is read.
        Object result = null;

        // a precomputed scalar value can be used directly
        if (column.scalarValue != null)
            result = column.scalarValue;
        else {

            StringBuffer mathScript = new StringBuffer();

            if (column.variables != null) {
                Iterator<SQLForDLIParser.ColumnWrapper> varIter = column.variables.iterator();
                String varPrefix = "var";
                int varIdx = 1;
                boolean nullDetected = false;
                while (varIter.hasNext() && !nullDetected) {
                    String varValue = null;
                    SQLForDLIParser.ColumnWrapper varCW = varIter.next();

                    try {

                        // get key feedback values if this is asking for a key feedback field
                        if (varCW.isKeyFeedbackField) {
                            Path keyFeedbackPath = null;

                            // determine if a column was already cached for this segment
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
                            // reset the iofield to reflect the most current key feedback data
                            ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
                            varValue = keyFeedbackPath.getString(varCW.fieldName);
                            kfbRead = true;
                        }

                        else if (varCW.isMathExpression == true) {
                            if (varCW.isScalarConstant)
                                varValue = varCW.scalarValue.toString();
                            else if (varCW.isMathFunction == true) {
                                // inAggregateCalc is raised only for the nested call. It keeps
                                // evaluateMathExpression out of its aggregate branch while this
                                // function computes its operands, and is lowered again afterwards.
                                inAggregateCalc = true;
                                varValue = Double.toString(evaluateMathFunction(varCW));
                                inAggregateCalc = false;
                            } else {
                                inAggregateCalc = true;
                                varValue = evaluateFunctionExpression(varCW).toString();
                                inAggregateCalc = false;
                            }
                            // if we encounter a NULL value return 0 for an overall NULL value for this function
                            if (this.wasNull() || wasNullAggregateIndicator)
                                return 0;
                        } else {
                            varValue = currentRow.getString(varCW.segmentName, varCW.fieldName);
                            kfbRead = false;
                            // if we encounter a NULL value return 0 for an overall NULL value for this function
                            if (currentRow.wasNull() || wasNullAggregateIndicator)
                                return 0;
                        }
                    } catch (DLIException e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.throwing(this.getClass().getName(), "getString(int)", e);
                        SQLException sqlException = new SQLException(e.getMessage());
                        sqlException.initCause(e);
                        throw sqlException;
                    }

                    mathScript.append(varPrefix).append(" ").append(varPrefix + varIdx).append("=")
                            .append(toScriptLiteral(varValue)).append("\n");
                    varIdx++;

                }
            }

            mathScript.append(column.mathEquation);
            // instantiate an instance of JavaScript
            if (mathEngine == null) {
                ScriptEngineManager mgr = new ScriptEngineManager();
                mathEngine = mgr.getEngineByName("JavaScript");
            }
            // evaluate the math expression and return the result
            try {
                // Unlike evaluateMathExpression, the result is kept as the string form of the
                // script value, so non-numeric results such as strings are preserved.
                result = mathEngine.eval(mathScript.toString()).toString();
            } catch (ScriptException e) {
                if (logger.isLoggable(Level.FINER))
                    logger.throwing(this.getClass().getName(), "getString(int)", e);
                SQLException sqlException = new SQLException(e.getMessage());
                sqlException.initCause(e);
                throw sqlException;
            }
        }
        return result;
    }

    /**
     * Renders a variable value as a script literal: numeric values are emitted as
     * numbers, all other values as quoted string literals.
     */
    private static String toScriptLiteral(String value) {
        // A missing value is bound as the script literal null rather than the text "null".
        if (value == null)
            return "null";
        try {
            // Double.parseDouble tolerates surrounding whitespace, so " 12 " counts as numeric and
            // is emitted trimmed as 12. Non-numeric text falls through to quoting, so a"b becomes
            // "a\"b".
            Double.parseDouble(value);
            return value.trim();
        } catch (NumberFormatException e) {
            // not numeric, emit as a string literal
        }
        StringBuilder literal = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                literal.append('\\').append(c);
            } else if (c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                literal.append(String.format("\\u%04x", (int) c));
            } else {
                literal.append(c);
            }
        }
        return literal.append('"').toString();
    }

    /**
     * @return the columnList
     */
    protected Vector getColumnList() {
        return columnList;
    }

    /**
     * @param columnList the columnList to set
     */
    public void setColumnList(Vector columnList) {
        this.columnList = columnList;
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object[] inserts = { "ResultSet.getObject(int columnIndex, Class<T> type)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));

    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        Object[] inserts = { "ResultSet.getObject(String columnLabel, Class<T> type)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
}
