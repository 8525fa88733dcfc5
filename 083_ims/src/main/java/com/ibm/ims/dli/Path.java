/*
 * Declares typed access to the field values of a path, the segments that one DL/I call reads or
 * writes together. Each getter and setter comes in two forms: one names the segment and the field,
 * the other names only the field. Among the typed scalar getters, the field-only forms declare
 * FieldAmbiguityException and the segment-qualified forms do not, so a caller that passes the
 * segment name has no ambiguity exception to handle. PathSetImpl fills a PathImpl row by row,
 * giving it its own copy of that row's ioarea and an AIBImpl built from the row's DB PCB feedback
 * and ioarea length.
 */
package com.ibm.ims.dli;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A path of segments read from or written to the database in one call; field values are
 * got and set by segment and field name.
 */
public interface Path {
	public String getName();
	public String getString(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	/**
	 * getString(fieldName) is the only field-only getter that omits SegmentNotFoundException; the
	 * other field-only getters declare it alongside the ambiguity and conversion exceptions.
	 */
	public String getString(String fieldName) throws FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	/**
	 * Every setter, in either form, declares DLIException, so a caller must handle it even when it
	 * passes the segment name; only the field-only setLong also lists the segment, field,
	 * ambiguity and conversion exceptions by name.
	 */
	public void setString(String segmentName, String fieldName, String value) throws DLIException;
	public void setString(String fieldName, String value) throws DLIException;
	public void clearWarnings();
	public DLIWarning getWarnings();
	public boolean getBoolean(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public boolean getBoolean(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setBoolean(String segmentName, String fieldName, boolean value) throws DLIException;
	public void setBoolean(String fieldName, boolean value) throws DLIException;
	public byte getByte(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public byte getByte(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setByte(String segmentName, String fieldName, byte value) throws DLIException;
	public void setByte(String fieldName, byte value) throws DLIException;
	public int getInt(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public int getInt(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setInt(String segmentName, String fieldName, int value) throws DLIException;
	public void setInt(String fieldName, int value) throws DLIException;
	public short getShort(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public short getShort(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setShort(String segmentName, String fieldName, short value) throws DLIException;
	public void setShort(String fieldName, short value) throws DLIException;
	public long getLong(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public long getLong(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setLong(String segmentName, String fieldName, long value) throws DLIException;
	public void setLong(String fieldName, long value) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException, DLIException;
	public float getFloat(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public float getFloat(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setFloat(String segmentName, String fieldName, float value) throws DLIException;
	public void setFloat(String fieldName, float value) throws DLIException;
	public double getDouble(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public double getDouble(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setDouble(String segmentName, String fieldName, double value) throws DLIException;
	public void setDouble(String fieldName, double value) throws DLIException;
	public byte[] getBytes(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public byte[] getBytes(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setBytes(String segmentName, String fieldName, byte[] value) throws DLIException;
	public void setBytes(String fieldName, byte[] value) throws DLIException;
	public BigDecimal getBigDecimal(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public BigDecimal getBigDecimal(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	/**
	 * The final modifier on these parameters has no effect on implementations, because a Java
	 * interface method's parameter modifiers do not bind the classes that implement it.
	 */
	public void setBigDecimal(final String segmentName, final String fieldName, BigDecimal value) throws DLIException;
	public void setBigDecimal(String fieldName, BigDecimal value) throws DLIException;
	public Date getDate(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public Date getDate(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setDate(final String segmentName, final String fieldName, Date value) throws DLIException;
	public void setDate(String fieldName, Date value) throws DLIException;
	public Time getTime(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public Time getTime(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setTime(String segmentName, String fieldName, Time value) throws DLIException;
	public void setTime(String fieldName, Time value) throws DLIException;
	public void setTimestamp(String segmentName, String fieldName, Timestamp value) throws DLIException;
	public void setTimestamp(String fieldName, Timestamp value) throws DLIException;
	public Timestamp getTimestamp(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public Timestamp getTimestamp(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public Object getObject(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException;
	public Object getObject(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException;
	public void setObject(String segmentName, String fieldName, Object value) throws DLIException;
	public void setObject(String fieldName, Object value) throws DLIException;
	/**
	 * For a path filled by PathSetImpl.next(PathImpl), the AIB set on it wraps the DB PCB feedback
	 * of the call that returned that row, together with the length of the row's ioarea.
	 */
	public AIB getAIB();
	/**
	 * Redeclared as public because Object.clone is protected; this lets a caller copy a path
	 * through a Path reference without first casting to the implementing class.
	 */
	public Object clone();
	public Hashtable <String, Vector <String>> getFields ();
	public boolean wasNull();
	public String toString();
	/**
	 * Unlike the scalar getters, both array forms declare only DLIException. Arrays are requested
	 * through PSBImpl.createArrayOf, and all four of its PSBImpl overloads throw a TYPE_NOT_FOUND
	 * DLIException.
	 */
	public DBArray getArray(String segmentName, String fieldName) throws DLIException;
	public void setArray(String segmentName, String fieldName, DBArray value) throws DLIException;
	public DBArray getArray(String fieldName) throws DLIException;
	public void setArray(String fieldName, DBArray value) throws DLIException;
	/**
	 * PathMetaDataImpl implements PathMetaData by copying the field table it is given into its own
	 * Hashtable, so later changes to the caller's table are not seen through the metadata.
	 */
	public PathMetaData getMetaData() throws DLIException;
}
