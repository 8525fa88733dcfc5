package com.ibm.ims.jdbc;

import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResultSetImpl implements ResultSet {
    protected StatementImpl statement;
    private SQLForDLIParser parser;
    private PCBImpl pcb;
    private DatabaseSegment aggregateDatabaseSegment;
    private boolean haveAggregate;
    private boolean haveMath;
    private boolean haveAggregateOrMath;
    private Vector orderByList;
    private Hashtable<String, com.ibm.ims.dli.Path> keyFeedbackPaths;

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

}
