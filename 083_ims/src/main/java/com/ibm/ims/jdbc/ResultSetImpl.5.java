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
import java.util.Hashtable;
import java.util.Vector;

/**
 * A JDBC result set whose aggregate columns are accumulated into group rows, one current row at a
 * time.
 */
public class ResultSetImpl implements ResultSet {
    /**
     * The row being read. Its values are folded into group rows, and its wasNull() state decides
     * whether a value counts.
     */
    protected PathImpl currentRow;
    /**
     * Supplies the leaf segment name used to find the key feedback path.
     */
    private SQLForDLIParser parser;
    /**
     * Describes the aggregate result columns. Their field types, looked up by alias, choose the
     * arithmetic for sums, minimums and maximums.
     */
    private DatabaseSegment aggregateDatabaseSegment;

    // Columns checked for aggregate functions
    private Vector<SQLForDLIParser.ColumnWrapper> aggregateColumns;

    // Values already seen per group, so that DISTINCT aggregates use each value only once.
    private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> sumDistinctEntries;
    /**
     * Keyed by group index, then by "segment.field" or alias, holding the raw values already
     * averaged.
     */
    private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> avgDistinctEntries;
    /**
     * Keyed by group index, then by "segment.field" or alias, holding the raw values already
     * counted.
     */
    private Hashtable<Integer, Hashtable<String, Vector<byte[]>>> countDistinctEntries;

    /**
     * Key feedback paths by segment name. Before each read, a path's IO area is pointed at the PCB
     * key feedback area.
     */
    private Hashtable<String, Path> keyFeedbackPaths;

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
                            newTotal = (currentTotal + (Double) currentValue);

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
                                newAvgTotal = (currentAvgTotal + (Double) currentValue);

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
}
