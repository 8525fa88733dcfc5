package com.ibm.ims.jdbc;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PathImpl;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC result set over a PathImpl row. Updates never touch currentRow: they are collected in a
 * copy, updatedRow, which is created on the first update call and reused by later ones.
 */
public class ResultSetImpl implements ResultSet
{
	/**
	 * Loggers
	 */
	private final static Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

	/**
	 * Starts true, so update calls go through unless this is set to false. When false, they throw
	 * RESULT_SET_NOT_UPDATEABLE.
	 */
	protected boolean canUpdate = true;
	protected PathImpl currentRow;
	/**
	 * Starts false. Until it is set, every update method here throws RESULT_SET_CLOSED, or
	 * INVALID_COLUMN_INDEX for an index out of range.
	 */
	private boolean isOpen = false;


	/**
	 * Keyed by column name. The name-based update methods upper-case the name before the lookup,
	 * so lookups only match upper-case keys.
	 */
	private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
	/**
	 * Upper bound of the 1-based column index accepted by the index-based update methods.
	 */
	private int numberOfColumns;
	/**
	 * Columns in select order, 0-based. Column index n is element n - 1.
	 */
	private Vector columnList;
	/**
	 * Pending changes as a clone of currentRow. It is null until the first update, and currentRow
	 * must be non-null by then or the clone call fails.
	 */
	private PathImpl updatedRow;	
	
	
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
	
}
