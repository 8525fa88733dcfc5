package com.ibm.ims.jdbc;

/**
 * Names of the two columns of the result set over an array's elements: the element's index
 * and its value.
 */
public class ArrayResultSetImpl {
	public static final String INDEX_COLUMN = "INDEX";

	public static final String VALUE_COLUMN = "VALUE";
}
