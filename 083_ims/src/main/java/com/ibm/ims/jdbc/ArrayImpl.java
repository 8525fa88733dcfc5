/*
 * Exposes an array field through the JDBC Array interface by cutting the field's raw bytes into
 * equal-length elements. The getArray forms without a range read every element through the ranged
 * form, and type maps are ignored. All four result set views throw a not-supported error.
 */
package com.ibm.ims.jdbc;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import com.ibm.ims.dli.DBArray;
import com.ibm.ims.dli.DBArrayImpl;

/**
 * The value of an array field: its elements as the bytes each occupies in the segment.
 */
public class ArrayImpl implements Array {

	/**
	 * Source of the element count and the raw bytes. free clears it.
	 */
	private DBArray dbArray;
	private String pcbName;
	private String segmentName;
	private ResultSetImpl resultSet;
	private boolean expandArrayResultSet;

	public ArrayImpl(DBArray dbArray) {
		this.dbArray = dbArray;
	}

	public ArrayImpl(DBArray dbArray, String pcbName, String segmentName) {
		this(dbArray);
		this.pcbName = pcbName;
		this.segmentName = segmentName;
	}

	public ArrayImpl(DBArray dbArray, String pcbName, String segmentName, ResultSetImpl resultSet) {
		this(dbArray, pcbName, segmentName);
		this.resultSet = resultSet;
	}

	public DBArray getDBArray() {
		return dbArray;
	}

	public void setExpandArrayResultSet(boolean expandArrayResultSet) {
		this.expandArrayResultSet = expandArrayResultSet;
	}

	public String getBaseTypeName() throws SQLException {
		return "BINARY";
	}

	/**
	 * Matches what getArray returns, where each element is a byte array.
	 */
	public int getBaseType() throws SQLException {
		return Types.BINARY;
	}

	public Object getArray() throws SQLException {
		DBArrayImpl a = (DBArrayImpl) dbArray;
		return getArray(1, a.getNumberOfElements());
	}

	public Object getArray(Map<String, Class<?>> map) throws SQLException {
		return getArray();
	}

	/**
	 * count elements from the 1-based index, each as a byte array.
	 */
	public Object getArray(long index, int count) throws SQLException {
		DBArrayImpl a = (DBArrayImpl) dbArray;
		int n = a.getNumberOfElements();
		// The index is 1-based and the range must lie inside the array. With 3 elements, index 3
		// with count 1 is valid, but index 3 with count 2 throws. A count of 0 returns an empty
		// array.
		if (index < 1 || count < 0 || index - 1 + count > n) {
			Object[] inserts = { Long.valueOf(index), Integer.valueOf(count) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_ARRAY_INDEX", inserts));
		}
		// Elements split the area evenly. A 12-byte area with 3 elements gives 4 bytes each, so
		// getArray(2, 2) copies from offsets 4 and 8. An empty array gets length 0, which avoids
		// dividing by zero.
		int elementLength = n == 0 ? 0 : a.getIoArea().length / n;
		byte[][] elements = new byte[count][elementLength];
		for (int i = 0; i < count; i++) {
			System.arraycopy(a.getIoArea(), (int) (index - 1 + i) * elementLength, elements[i], 0, elementLength);
		}
		return elements;
	}

	public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return getArray(index, count);
	}

	public ResultSet getResultSet() throws SQLException {
		throw notSupported("Array.getResultSet()");
	}

	public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
		throw notSupported("Array.getResultSet(Map)");
	}

	public ResultSet getResultSet(long index, int count) throws SQLException {
		throw notSupported("Array.getResultSet(long, int)");
	}

	public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
		throw notSupported("Array.getResultSet(long, int, Map)");
	}

	/**
	 * Drops the reference to the field data.
	 */
	public void free() throws SQLException {
		dbArray = null;
	}

	/**
	 * Returns, and does not throw, the FUNCTION_NOT_SUPPORTED error naming the refused method.
	 * Each caller throws it.
	 */
	private SQLException notSupported(String method) {
		Object[] inserts = { method };
		return new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}
}
