package com.ibm.ims.jdbc;

import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

import com.ibm.ims.dli.DBStruct;

/**
 * The value of a structure field.
 */
public class StructImpl implements Struct {

	private DBStruct dbStruct;

	public StructImpl(DBStruct dbStruct) {
		this.dbStruct = dbStruct;
	}

	public DBStruct getDBStruct() {
		return dbStruct;
	}

	/**
	 * The structure's class name stands for its SQL type name.
	 */
	public String getSQLTypeName() throws SQLException {
		return dbStruct.getClass().getName();
	}

	public Object[] getAttributes() throws SQLException {
		Object[] inserts = { "Struct.getAttributes()" };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
	}

	public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
		return getAttributes();
	}
}
