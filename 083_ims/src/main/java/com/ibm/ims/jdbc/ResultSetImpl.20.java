package com.ibm.ims.jdbc;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.t2.T2PCBImpl;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC result set over IMS data. The update methods set column values by
 * index or by name on the current row, write the pending row back to the
 * database, and reject update calls that the result set does not support.
 */
public class ResultSetImpl implements ResultSet
{
  private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");
  protected StatementImpl statement;

  private PCBImpl pcb;
  protected PathImpl currentRow;
  /**
   * Starts true. The supported update methods throw RESULT_SET_NOT_UPDATEABLE when it is false.
   */
  protected boolean canUpdate = true;
  /**
   * Null means no pending changes. The first update call on a row sets it, and a successful
   * updateRow clears it.
   */
  private PathImpl updatedRow; // Row used for updates
  /**
   * Starts false. The supported update methods throw RESULT_SET_CLOSED while it is false.
   */
  private boolean isOpen = false;
  /**
   * Keys are upper-case column names, looked up by the name-based update methods.
   */
  private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList; // key = column name; value is SQLForDLIParser.ColumnWrapper object
  /**
   * Element i describes column i+1, so its order must match the column indexes used by callers.
   */
  private Vector columnList = null; // list of ColumnWrapper objects, one for each column in the result set
  /**
   * Valid column indexes run from 1 to this value.
   */
  private int numberOfColumns; // number of columns in the result set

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
          cw = (SQLForDLIParser.ColumnWrapper)this.selectFieldList.get(columnName);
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
          cw = (SQLForDLIParser.ColumnWrapper)this.selectFieldList.get(columnName);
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
          cw = (SQLForDLIParser.ColumnWrapper)this.selectFieldList.get(columnName);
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
          cw = (SQLForDLIParser.ColumnWrapper)this.selectFieldList.get(columnName);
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

}
