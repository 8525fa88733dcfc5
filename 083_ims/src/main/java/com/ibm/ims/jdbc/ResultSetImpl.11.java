package com.ibm.ims.jdbc;

import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.FieldEntry;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.types.TypeConverter;
import com.ibm.ims.dli.types.XMLClobConverter;
import com.ibm.ims.dli.types.XMLConverter;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Result set for SQL run against a DL/I database through a PCB. Column getters read from
 * `currentRow`, unless the column is a key feedback field, an aggregate, or a math expression or
 * function. A row is readable only while `isOpen` is true and both `beforeFirst` and `afterLast`
 * are false.
 */
public class ResultSetImpl implements ResultSet 
{

    /**
     * Concurrency mode of this result set
     */
    private int resultSetConcurrency;

    /**
     * Parser of the SQL statement that produced this result set
     */
    private SQLForDLIParser parser;

    /**
     * PCB used to access the database
     */
    private PCBImpl pcb;

    /** 
     * Result set row is not valid unless this flag is false. Set to true
     * when before or after first
     */
    private boolean beforeFirst = true;

    /**
     * Set when last segment has been reached in result set.
     */
    private boolean afterLast = false;

    /**
     * Path holding the data of the current row
     */
    protected PathImpl currentRow;


    /** 
     * State of the result set open/closed
     */
    private boolean isOpen = false;


    /**
     * Hashtable of SQLForDLIParser.ColumnWrapper objects for the selected columns, keyed by column name.
     */  
    private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;

    /**
     * A HashTable of key feedback Path information which is indexed by segment name.
     */
    private Hashtable<String,Path> keyFeedbackPaths;

    /**
     * A HashTable which maps key feedback column names to the name of the segment they belong to.
     */
    private Hashtable<String,String> keyFeedbackColumnNames;

    /** 
     * Vector of SQLForDLIParser.ColumnWrapper objects which are in SELECT order of the columns.  This Vector does not contain any
     * segments which are not accessed in the statement, those which exist
     * only because they are part of a hierarchically related field.
     */
    private Vector columnList;

    /** 
     * The number of SELECTed columns in the result set
     */
    private int numberOfColumns;

    /**
     * Flag which indicates that we have aggregate or math expressions
     * in the SELECT list
     * This affects where we read data from (pseudosegment or input segment)
     */
    private boolean haveAggregateOrMath;

    /** 
     * List of opened materializers created by result set, kept so
     * that they can be closed later.
     */
    protected Vector openMaterializers = null;

    /** 
     * Set to true when the last value was read from the key feedback area.
     */
    private boolean kfbRead;

    /**
     * The last selected segment (in an aggregate function) read will
     * return a null indicator for aggregates involving all nulls.
     * This field saves the null indicator and is used by wasNull() to
     * determine if last column of agg function was null.
     */
    private boolean wasNullAggregateIndicator;

    /**
     * Trace output for every getter goes through this shared logger, at FINER.
     */
    private static final Logger       logger          = Logger.getLogger( "com.ibm.ims.db.opendb.jdbc" );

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
                                schemaFile = ((XMLConverter)((FieldEntry)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName)).
                                        getBaseField().getTypeConverter()).getXMLSchema();
                            }else {
                                schemaFile = ((XMLClobConverter)((FieldEntry)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName)).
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
                        openMaterializers.add(value);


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
                    SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper)(selectFieldList.get(columnName));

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
                            schemaFile = ((XMLConverter)((FieldEntry)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName)).
                                    getBaseField().getTypeConverter()).getXMLSchema();
                        }else {
                            schemaFile = ((XMLClobConverter)((FieldEntry)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName)).
                                    getBaseField().getTypeConverter()).getXMLSchema();

                        }

                        value = new ClobImpl(schemaFile, XMLkfba, cw.segmentName, pcb, cw.xmlValidate,this);
                    }

                    /* Keep track of the openMaterializer so that it can be closed later */
                    if (openMaterializers == null)
                    {
                        openMaterializers = new Vector();
                    }

                    openMaterializers.add(value);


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
                    SQLForDLIParser.ColumnWrapper cw = (SQLForDLIParser.ColumnWrapper)(selectFieldList.get(columnName));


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

}
