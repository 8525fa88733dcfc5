package com.ibm.ims.jdbc;

import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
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
 * Impl class for IMS JDBC Driver
 */
public class ResultSetImpl implements ResultSet {
  private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

  private int fetchDirection = java.sql.ResultSet.FETCH_FORWARD;
  private SQLForDLIParser parser;

  /**
   * Zero means no fetch size hint has been given.
   */
  private int fetchSize = 0;

  /**
   * The cursor starts before the first row, so every getter fails with CURSOR_NOT_VALID until the
   * cursor is advanced.
   */
  private boolean beforeFirst = true;
  private boolean afterLast = false;

  protected PathImpl currentRow;

  private boolean isOpen = false;

  private Hashtable<String, SQLForDLIParser.ColumnWrapper> selectFieldList;
  private Vector columnList;
  private int numberOfColumns;
  private boolean haveAggregateOrMath;

  /**
   * Key feedback Path objects cached per segment name. The map is created lazily on the first key
   * feedback read.
   */
  private Hashtable<String, Path> keyFeedbackPaths;
  private Hashtable<String, String> keyFeedbackColumnNames;
  /**
   * True when the most recent column read came from the key feedback area.
   */
  private boolean kfbRead;

  /**
   * True when the most recent aggregate read found a null indicator. Only aggregate reads update
   * it.
   */
  private boolean wasNullAggregateIndicator;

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
              keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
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
              keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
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
}
