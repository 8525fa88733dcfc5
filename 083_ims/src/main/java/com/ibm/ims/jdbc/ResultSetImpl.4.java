package com.ibm.ims.jdbc;
import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.types.DoubleConverter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A ResultSet over cached PathImpl rows. Group rows are built by copying the current row's columns
 * and seeding the running state each aggregate needs.
 */
public class ResultSetImpl implements ResultSet {

  // List of cached rows
  private ArrayList<PathImpl> cachedRows			= null;

  // Distinct values for count, keyed by cached row index
  private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> countDistinctEntries;
  // Distinct values for avg, keyed by cached row index
  private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> avgDistinctEntries;
  // Distinct values for sum, keyed by cached row index
  private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> sumDistinctEntries;

  // Key feedback paths by leaf segment name
  private Hashtable<String, Path> keyFeedbackPaths;
  
  /**
   * When true, plain columns are written under their alias even when they were not aliased.
   */
  private boolean haveAggregateOrMath;
  private SQLForDLIParser parser;
  /**
   * Supplies the declared types of aggregate columns. Cases 2005, 2006, 2007, 2014, 2015 and 2013
   * need it to be non-null.
   */
  private DatabaseSegment aggregateDatabaseSegment;
  /**
   * A null value means there is no source row. Aggregate columns then become null and count
   * columns become 0.
   */
  protected PathImpl currentRow;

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
            keyFeedbackPath = (Path) keyFeedbackPaths.get(segmentName);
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
              field = (DatabaseField) aggregateDatabaseSegment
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
              field = (DatabaseField) aggregateDatabaseSegment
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
                field = (DatabaseField) aggregateDatabaseSegment.getField(column.asAlias);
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
                field = (DatabaseField) aggregateDatabaseSegment.getField(column.asAlias);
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
}
