package com.ibm.ims.jdbc;

import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DBArray;
import com.ibm.ims.dli.DBStruct;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.FieldEntry;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.types.TypeConverter;
import com.ibm.ims.dli.types.XMLClobConverter;
import com.ibm.ims.dli.types.XMLConverter;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC result set over DL/I paths. Every getter needs an open result set and a cursor on a row,
 * meaning neither beforeFirst nor afterLast. Column names are matched in upper case and indexes
 * start at 1.
 */
public class ResultSetImpl implements ResultSet
{
  private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
  protected StatementImpl statement;
  private int resultSetType;
  private SQLForDLIParser parser;
  private PCBImpl pcb;
  private boolean beforeFirst = true;
  private boolean afterLast = false;
  private int rowCount = 0;
  protected PathImpl currentRow;
  private boolean isOpen = false;
  private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
  private Vector columnList;
  private int numberOfColumns;
  private int currentRowIndex = 0;
  private boolean haveAggregateOrMath;
  private Hashtable<String, Path> keyFeedbackPaths;
  private Hashtable<String, String> keyFeedbackColumnNames;
  private boolean kfbRead;
  private boolean wasNullAggregateIndicator;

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
                schemaFile = ((XMLConverter)((FieldEntry)this.currentRow.getFieldsInPath()
                    .get(cw.segmentName+'.'+cw.fieldName))
                    .getBaseField().getTypeConverter()).getXMLSchema();
                else
                  schemaFile = ((XMLClobConverter)((FieldEntry)this.currentRow.getFieldsInPath()
                      .get(cw.segmentName+'.'+cw.fieldName))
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
                     schemaFile = ((XMLConverter)((FieldEntry)this.currentRow.getFieldsInPath()
                                    .get(column.segmentName+'.'+column.fieldName))
                                    .getBaseField().getTypeConverter()).getXMLSchema();
                 else
                     schemaFile = ((XMLClobConverter)((FieldEntry)this.currentRow.getFieldsInPath()
                                    .get(column.segmentName+'.'+column.fieldName))
                                    .getBaseField().getTypeConverter()).getXMLSchema();
                ClobImpl clobValue = new ClobImpl(schemaFile, XMLkfba, column.segmentName, this.pcb,column.xmlValidate,this);
                int clobLength = (int) (clobValue.length()) ;
                // getSubString is 1-based, so (1, length) returns the whole XML document as text.
                // The long length is cast to int.
                value = (String) clobValue.getSubString(1,clobLength);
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

}
