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

public class ResultSetImpl implements ResultSet {

	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
	
	private static final String RESULT_SEGMENT_NAME = "RESULTSEGMENT";
	private static final String KEY_FEEDBACK_SEGMENT_NAME = "KFBSEGMENT";
	
	private static final String AGGREGATE_AVG_COUNT = "_COUNT";
	private static final String AGGREGATE_AVG_TOTAL = "_TOTAL";
	private static final String AGGREGATE_COUNT_ALL_COLUMN_NAME = "ALL";
	
	public static final String DFSIOSEGMENT_FIELD = "DFSIOSEG_";
	
	private static ScriptEngine mathEngine;
	
	protected StatementImpl statement;
	private int resultSetType;
	private int resultSetConcurrency;
	private int fetchDirection = 1003;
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
    
    

}
