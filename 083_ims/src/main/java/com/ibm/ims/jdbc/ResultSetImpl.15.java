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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ResultSet over DL/I path rows. Each getter resolves the column and dispatches on its kind: key
 * feedback field, aggregate result, math expression or scalar constant, math function, or plain
 * segment field.
 */
public class ResultSetImpl implements ResultSet
{
  private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
  private SQLForDLIParser parser;
  private PCBImpl pcb;
  private boolean beforeFirst = true;
  private boolean afterLast = false;
  protected PathImpl currentRow;
  private boolean isOpen = false;
  private Hashtable<String,SQLForDLIParser.ColumnWrapper> selectFieldList;
  private Vector columnList;
  private int numberOfColumns;
  private boolean haveAggregateOrMath;
  private Hashtable<String,Path> keyFeedbackPaths;
  private Hashtable<String,String> keyFeedbackColumnNames;
  private boolean kfbRead;
  private boolean wasNullAggregateIndicator;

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
                  schemaFile = ((XMLConverter)(XMLConverter)((FieldEntry)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName)).getBaseField().getTypeConverter()).getXMLSchema();
                }
                  
                else
                {
                  schemaFile = ((XMLClobConverter)(XMLClobConverter)((FieldEntry)currentRow.getFieldsInPath().get(cw.segmentName + '.' + cw.fieldName)).getBaseField().getTypeConverter()).getXMLSchema();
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

}
