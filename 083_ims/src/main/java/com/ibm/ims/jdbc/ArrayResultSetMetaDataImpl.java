/*
 * Describes the columns of a JDBC result set built over an array field, in one of two layouts
 * chosen at construction: a two-column index/value pair, or one column per field of the array
 * element. The constructor fixes the column count and element class. After that, the per-column
 * methods reach the matching DatabaseField either through the array's first field (pair layout) or
 * at position column - 1 (expanded layout). Types, sizes, precision, scale and sign are derived
 * from each field's Java class and, for dates, times, timestamps and decimals, from the field's
 * type converter. Converter lookup failures (DLIException) are rethrown as SQLException, and
 * method entry and exit are traced at FINER level.
 */
package com.ibm.ims.jdbc;

import com.ibm.ims.dli.DBArray;
import com.ibm.ims.dli.DBStruct;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.types.ArrayConverter;
import com.ibm.ims.dli.types.BytesConverter;
import com.ibm.ims.dli.types.DateConverter;
import com.ibm.ims.dli.types.PackedDecimalConverter;
import com.ibm.ims.dli.types.TimeConverter;
import com.ibm.ims.dli.types.TimestampConverter;
import com.ibm.ims.dli.types.TypeConverter;
import com.ibm.ims.dli.types.ZonedDecimalConverter;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Result set metadata for an array field, exposed either as an index/value
 * column pair or with one column per field of the array element.
 */
public class ArrayResultSetMetaDataImpl implements ResultSetMetaData {

	/**
	 * Shared by all instances; the entering/exiting traces in every method are only built when
	 * FINER is loggable, so normal calls pay just the level check.
	 */
	private final static Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

	/**
	 * Stays -1 only until the constructor runs; afterwards it is 2 in the pair layout or the
	 * number of array fields in the expanded layout, and it is the upper bound used by every
	 * column range check.
	 */
	private int columnCount = -1;
	/**
	 * Element class of the array as reported by the converter, except that DBStruct and DBArray
	 * are replaced by the JDBC Struct and Array interfaces so that getColumnType and
	 * getColumnClassName can match them against the JDBC classes.
	 */
	private Class<?> elementType;

	private Vector<DatabaseField> arrayElements; // DatabaseFields within the array
	private ArrayConverter converter;
	private String schemaName;
	private String tableName;
	/**
	 * Selects the layout for every method: false gives the index and value columns, true gives one
	 * column per array field.
	 */
	private boolean expandArrayResultSet = false;

	/**
	 * Builds the metadata from the converter that describes the array field.
	 * 
	 * @param cvtr
	 *            the converter that describes the ArrayField
	 * @param schemaName
	 *            the schema name reported for every column
	 * @param tableName
	 *            the table name reported for every column
	 * @param expandArrayResultSet
	 *            true for one column per element field, false for index and
	 *            value columns
	 */

	public ArrayResultSetMetaDataImpl(ArrayConverter cvtr, String schemaName, String tableName,
			boolean expandArrayResultSet) {
		// The thread id is passed as the trace parameter so interleaved FINER output from several
		// threads can be told apart.
		if (logger.isLoggable(Level.FINER)) {
			Object[] params = { "tid: " + Thread.currentThread().getId() };
			logger.entering(this.getClass().getName(),
					"ArrayResultSetMetaDataImpl(ArrayConverter, String, String)", params);
		}
		this.converter = cvtr;
		// Later methods look fields up both through this vector and through
		// converter.getArrayFields(), always at the same zero-based position, so both must list
		// the element's fields in the same order.
		this.arrayElements = cvtr.getArrayFields();
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.expandArrayResultSet = expandArrayResultSet;

		// Pair layout always has exactly two columns (1 = index, 2 = value); expanded layout has
		// one per field, so an element with 3 fields gives columns 1 to 3.
		if (this.expandArrayResultSet == false) {
			this.columnCount = 2;
		} else {
			this.columnCount = this.converter.getArrayFields().size();
		}
		this.elementType = cvtr.getElementType();

		// Mapped here, once, so callers see standard JDBC interface names; getSQLTypeName still
		// accepts the DLI classes because it is given each field's own type in the expanded
		// layout.
		if (this.elementType == DBStruct.class) {
			this.elementType = java.sql.Struct.class;
		} else if (this.elementType == DBArray.class) {
			this.elementType = java.sql.Array.class;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "ArrayResultSetMetaDataImpl(ArrayConverter, String, String)");
		}
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getCatalogName(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		// JDBC columns are 1-based, so valid values are 1 to columnCount; with the pair layout, 0
		// or 3 throws with the column and the count inserted into the INVALID_COLUMN_INDEX
		// message.
		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// No catalog applies, so every valid column reports an empty string.
		String catalogName = "";
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getCatalogName(int)", catalogName);
		}
		return catalogName; // not supported
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getColumnClassName(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		Class<?> cls = null;
		String columnClassName;
		// The two layouts return different kinds of names: the pair layout gives a Java class
		// name, such as java.lang.Long for the index column, while the expanded layout gives an
		// SQL type name from getSQLTypeName, such as CHAR for a String field.
		if (expandArrayResultSet == false) {
			if (column == 1)
				cls = Long.class;
			else {
				cls = this.elementType;
			}
			columnClassName = cls.getName();
		} else {
			// Shifts the 1-based JDBC column to the 0-based vector position, so column 1 reads the
			// first array field.
			DatabaseField dbFld = this.arrayElements.get(column - 1);
			columnClassName = getSQLTypeName(dbFld.getType());
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getColumnClassName(int)", columnClassName);
		}
		return columnClassName;
	}

	@Override
	public int getColumnCount() throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getColumnCount()");
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getColumnCount()", this.columnCount);
		}
		// Fixed by the constructor and never changed, so repeated calls give the same count.
		return this.columnCount;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getColumnDisplaySize(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		DatabaseField dbFld;
		Class<?> fieldType;
		int result = 0;
		// In the pair layout there is one value column, so the first array field supplies length
		// and converter, while the class comes from the converter's element type; in the expanded
		// layout both come from the field at column - 1.
		if (this.expandArrayResultSet == false) {
			dbFld = this.arrayElements.elementAt(0);
			fieldType = this.converter.getElementType();
		} else {
			dbFld = this.arrayElements.get(column - 1);
			fieldType = dbFld.getType();
		}

		// The index column is a Long, and 19 is the number of digits in Long.MAX_VALUE
		// (9223372036854775807).
		if ((column == 1) && (this.expandArrayResultSet == false)) {
			result = 19;
		} else {
			// Character and binary fields take their width straight from the field length, so a
			// 12-byte field reports 12.
			if (fieldType == String.class) {
				result = dbFld.getLength();
			} else if (fieldType == Long.class) {
				result = 19;
			} else if (fieldType == byte[].class) {
				result = dbFld.getLength();
			} else if (fieldType == Boolean.class) {
				result = 1;
			} else if (fieldType == Clob.class) {
				result = 1048576; // TODO: confirm this size is ok
			} else if (fieldType == Date.class) {
				// Display width is the length of the date converter's type qualifier string, so a
				// 10-character qualifier gives 10; if the field's converter is not a DateConverter
				// the result stays 0.
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					// Converter lookup failures are surfaced to the JDBC caller as SQLException
					// with the DLIException as cause.
					throw new SQLException(de);
				}
				if (typeConverter instanceof DateConverter) {
					DateConverter dateConverter = (DateConverter) typeConverter;
					result = dateConverter.getTypeQualifier().length();
				}
			} else if (fieldType == BigDecimal.class) {
				// For packed, zoned and bytes-backed decimals the width is the converter precision
				// plus 2, so precision 7 gives 9; any other converter leaves 0.
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					throw new SQLException(de);
				}
				if (typeConverter instanceof PackedDecimalConverter) { // Packed
					// Decimal
					PackedDecimalConverter decimalConverter = (PackedDecimalConverter) typeConverter;
					result = decimalConverter.getPrecision() + 2; // TODO: confirm this calc
				} else if (typeConverter instanceof ZonedDecimalConverter) { // Zoned Decimal
					ZonedDecimalConverter decimalConverter = (ZonedDecimalConverter) typeConverter;
					result = decimalConverter.getPrecision() + 2; // TODO: confirm this calc
				} else if (typeConverter instanceof BytesConverter) { // Binary
					BytesConverter decimalConverter = (BytesConverter) typeConverter;
					result = decimalConverter.getPrecision() + 2; // TODO: confirm this calc
				}
			} else if (fieldType == Double.class) {
				// Fixed widths for the remaining numeric classes: Double 15, Float and Integer 10,
				// Short 5, Byte 3.
				result = 15;
			} else if (fieldType == Float.class) {
				result = 10;
			} else if (fieldType == Integer.class) {
				result = 10;
			} else if (fieldType == Short.class) {
				result = 5;
			} else if (fieldType == Time.class) {
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					throw new SQLException(de);
				}
				if (typeConverter instanceof TimeConverter) {
					TimeConverter timeConverter = (TimeConverter) typeConverter;
					result = timeConverter.getTypeQualifier().length();
				}
			} else if (fieldType == Timestamp.class) {
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					throw new SQLException(de);
				}
				if (typeConverter instanceof TimestampConverter) {
					TimestampConverter timestampConverter = (TimestampConverter) typeConverter;
					result = timestampConverter.getTypeQualifier().length();
				}
			} else if (fieldType == Byte.class) {
				result = 3;
			} else if (fieldType == Struct.class) {
				// Nested struct or array values report the array length from the converter rather
				// than a per-field width. Any class not matched by the chain returns 0.
				result = this.converter.getArrayLength();
			} else if (fieldType == Array.class) {
				result = this.converter.getArrayLength();
			}

		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getColumnDisplaySize(int)", result);
		}
		return result;
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getColumnLabel(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		String columnLabel;
		// The pair layout uses the label constants defined by ArrayResultSetImpl, so the labels
		// here must match the names that result set accepts; the expanded layout uses each field's
		// own name.
		if (expandArrayResultSet == false) {
			if (column == 1)
				columnLabel = ArrayResultSetImpl.INDEX_COLUMN;
			else {
				columnLabel = ArrayResultSetImpl.VALUE_COLUMN;
			}
		} else {
			DatabaseField dbFld = this.converter.getArrayFields().get(column - 1);
			columnLabel = dbFld.getName();
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getColumnLabel(int)", columnLabel);
		}
		return columnLabel;
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getColumnName(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		// Delegates entirely, so the range check and layout logic come from getColumnLabel and
		// name and label can never differ.
		String columnName = getColumnLabel(column); // label is same as name
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getColumnName(int)", columnName);
		}
		return columnName;
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getColumnType(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		Class<?> cls;
		// Chooses the class with the same rules as getColumnClassName, so the two methods agree on
		// each column.
		if (expandArrayResultSet == false) {
			if (column == 1)
				cls = Long.class;
			else {
				cls = this.elementType;
			}
		} else {
			DatabaseField dbFld = this.converter.getArrayFields().get(column - 1);
			cls = dbFld.getType();
		}
		// Starts as Types.OTHER, which is returned for any class not listed below.
		int columnType = Types.OTHER;
		if (cls == String.class)
			columnType = Types.CHAR;
		else if (cls == Long.class)
			columnType = Types.BIGINT;
		else if (cls == byte[].class)
			columnType = Types.BINARY;
		else if (cls == Boolean.class)
			columnType = Types.BOOLEAN;
		else if (cls == Clob.class)
			columnType = Types.CLOB;
		else if (cls == Date.class)
			columnType = Types.DATE;
		else if (cls == BigDecimal.class)
			columnType = Types.DECIMAL;
		else if (cls == Double.class)
			columnType = Types.DOUBLE;
		else if (cls == Float.class)
			columnType = Types.FLOAT;
		else if (cls == Integer.class)
			columnType = Types.INTEGER;
		else if (cls == Short.class)
			columnType = Types.SMALLINT;
		else if (cls == Time.class)
			columnType = Types.TIME;
		else if (cls == Timestamp.class)
			columnType = Types.TIMESTAMP;
		else if (cls == Byte.class)
			columnType = Types.TINYINT;
		else if (cls == Struct.class)
			columnType = Types.STRUCT;
		else if (cls == Array.class)
			columnType = Types.ARRAY;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getColumnType(int)", columnType);
		}
		return columnType;
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getColumnTypeName(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		// Delegates to getColumnClassName, so the pair layout yields a Java class name here while
		// the expanded layout yields an SQL name such as DECIMAL.
		String columnType = getColumnClassName(column);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getColumnTypeName(int)", columnType);
		}
		return columnType;
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getPrecision(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		int precision = 0;
		// Uses the same rules and numbers as getColumnDisplaySize, so precision and display size
		// are equal for every column; for example, a packed decimal of precision 5 reports 7 from
		// both.
		if ((column == 1) && (this.expandArrayResultSet == false)) {
			precision = 19;
		} else {
			Class<?> cls;
			DatabaseField dbFld;
			if (this.expandArrayResultSet == false) {
				cls = this.converter.getElementType();
				dbFld = this.arrayElements.elementAt(0);
			} else {
				// The class is read through converter.getArrayFields() and the field through
				// arrayElements, both at column - 1, which relies on the two listing the same
				// fields in the same order.
				cls = this.converter.getArrayFields().get(column - 1).getType();
				dbFld = this.arrayElements.elementAt(column - 1);
			}

			if (cls == String.class) {
				precision = dbFld.getLength();
			} else if (cls == Long.class) {
				precision = 19;
			} else if (cls == byte[].class) {
				precision = dbFld.getLength();
			} else if (cls == Boolean.class) {
				precision = 1;
			} else if (cls == Clob.class) {
				precision = 1048576; // TODO - confirm this is ok value
			} else if (cls == Date.class) {
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					throw new SQLException(de);
				}
				if (typeConverter instanceof DateConverter) {
					DateConverter dateConverter = (DateConverter) typeConverter;
					precision = dateConverter.getTypeQualifier().length();
				}
			} else if (cls == BigDecimal.class) {
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					throw new SQLException(de);
				}
				if (typeConverter instanceof PackedDecimalConverter) {
					PackedDecimalConverter decimalConverter = (PackedDecimalConverter) typeConverter;
					precision = decimalConverter.getPrecision() + 2; // TODO: confirm this calc
				} else if (typeConverter instanceof ZonedDecimalConverter) { // Zoned Decimal
					ZonedDecimalConverter decimalConverter = (ZonedDecimalConverter) typeConverter;
					precision = decimalConverter.getPrecision() + 2; // TODO: confirm this calc
				} else if (typeConverter instanceof BytesConverter) { // Binary
					BytesConverter decimalConverter = (BytesConverter) typeConverter;
					precision = decimalConverter.getPrecision() + 2; // TODO: confirm this calc
				}
			} else if (cls == Double.class) {
				precision = 15;
			} else if (cls == Float.class) {
				precision = 10;
			} else if (cls == Integer.class) {
				precision = 10;
			} else if (cls == Short.class) {
				precision = 5;
			} else if (cls == Time.class) {
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					throw new SQLException(de);
				}
				if (typeConverter instanceof TimeConverter) {
					TimeConverter timeConverter = (TimeConverter) typeConverter;
					precision = timeConverter.getTypeQualifier().length();
				}
			} else if (cls == Timestamp.class) {
				TypeConverter typeConverter = null;
				try {
					typeConverter = dbFld.getTypeConverter();
				} catch (DLIException de) {
					throw new SQLException(de);
				}
				if (typeConverter instanceof TimestampConverter) {
					TimestampConverter timestampConverter = (TimestampConverter) typeConverter;
					precision = timestampConverter.getTypeQualifier().length();
				}
			} else if (cls == Byte.class) {
				precision = 3;
			} else if (cls == Array.class) {
				precision = this.converter.getArrayLength();
			} else if (cls == Struct.class) {
				precision = this.converter.getArrayLength();
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getPrecision(int)", precision);
		}
		return precision;
	}

	@Override
	public int getScale(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getScale(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// Scale is 0 unless the class is BigDecimal and the field has a packed, zoned or bytes
		// decimal converter, in which case the converter's scale is returned unchanged.
		int scale = 0;
		Class<?> cls;
		DatabaseField dbFld;
		if (this.expandArrayResultSet == false) {
			cls = this.converter.getElementType();
			dbFld = this.arrayElements.elementAt(0);
		} else {
			cls = this.converter.getArrayFields().get(column - 1).getType();
			dbFld = this.arrayElements.elementAt(column - 1);
		}

		if (cls == BigDecimal.class) {
			TypeConverter typeConverter = null;
			try {
				typeConverter = dbFld.getTypeConverter();
			} catch (DLIException de) {
				// A converter that cannot be obtained fails the call rather than reporting a
				// default scale.
				throw new SQLException(de);
			}
			if (typeConverter instanceof PackedDecimalConverter) {
				PackedDecimalConverter decimalConverter = (PackedDecimalConverter) typeConverter;
				scale = decimalConverter.getScale();
			} else if (typeConverter instanceof ZonedDecimalConverter) {
				ZonedDecimalConverter decimalConverter = (ZonedDecimalConverter) typeConverter;
				scale = decimalConverter.getScale();
			} else if (typeConverter instanceof BytesConverter) { // Binary
				BytesConverter decimalConverter = (BytesConverter) typeConverter;
				scale = decimalConverter.getScale(); // TODO: confirm this
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getScale(int)", scale);
		}
		return scale;
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getSchemaName(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getSchemaName(int)", this.schemaName);
		}
		// Every valid column reports the same schema and table passed to the constructor, since
		// all columns come from one array field.
		return this.schemaName;
	}

	@Override
	public String getTableName(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "getTableName(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "getTableName(int)", this.tableName);
		}
		return this.tableName;
	}

	/**
	 * Maps a Java class to the SQL type name that matches the Types constant chosen in
	 * getColumnType. For example, Integer gives INTEGER. Both the JDBC and the DLI struct and
	 * array classes are accepted. Any other class falls back to its fully qualified Java name,
	 * which initialises typeName.
	 */
	private String getSQLTypeName(Class type) {
		String typeName = type.getName();

		if (type == String.class) {
			typeName = "CHAR";
		} else if (type == Long.class) {
			typeName = "BIGINT";
		} else if (type == byte[].class) {
			typeName = "BINARY";
		} else if (type == Boolean.class) {
			typeName = "BOOLEAN";
		} else if (type == Clob.class) {
			typeName = "CLOB";
		} else if (type == Date.class) {
			typeName = "DATE";
		} else if (type == BigDecimal.class) {
			typeName = "DECIMAL";
		} else if (type == Double.class) {
			typeName = "DOUBLE";
		} else if (type == Float.class) {
			typeName = "FLOAT";
		} else if (type == Integer.class) {
			typeName = "INTEGER";
		} else if (type == Short.class) {
			typeName = "SMALLINT";
		} else if (type == Time.class) {
			typeName = "TIME";
		} else if (type == Timestamp.class) {
			typeName = "TIMESTAMP";
		} else if (type == Byte.class) {
			typeName = "TINYINT";
		} else if (type == Array.class || type == DBArray.class) {
			typeName = "ARRAY";
		} else if (type == Struct.class || type == DBStruct.class) {
			typeName = "STRUCT";
		}
		return typeName;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isAutoIncrement(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// Array columns never auto-increment, so every valid column reports false.
		boolean autoIncrement = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isAutoIncrement(int)", autoIncrement);
		}
		return autoIncrement; // not supported
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isCaseSensitive(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// Case sensitivity is not reported, so every valid column gives false even for character
		// data.
		boolean caseSensitive = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isCaseSensitive(int)", caseSensitive);
		}
		return caseSensitive; // not supported
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isCurrency(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// Currency is not reported, so every valid column gives false.
		boolean currency = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isCurrency(int)", currency);
		}
		return currency; // not supported
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isDefinitelyWritable(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// Writes through this metadata are not supported, consistent with isReadOnly returning
		// true.
		boolean writable = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isDefinitelyWritable(int)", writable);
		}
		return writable; // not supported
	}

	@Override
	public int isNullable(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isNullable(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isNullable(int)", ResultSetMetaData.columnNoNulls);
		}
		// Every valid column reports columnNoNulls, regardless of layout or type.
		return ResultSetMetaData.columnNoNulls;
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isReadOnly(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// All columns are reported read-only, matching the false returned by isWritable and
		// isDefinitelyWritable.
		boolean readOnly = true;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isReadOnly(int)", readOnly);
		}
		return readOnly;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isSearchable(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		// Searchability is not reported, so every valid column gives false.
		boolean searchable = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isSearchable(int)", searchable);
		}
		return searchable; // not supported
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isSigned(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}

		if (column <= 0 || column > this.columnCount) {
			Object[] inserts = { column, this.columnCount };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}

		boolean signed = false;
		Class<?> cls;
		DatabaseField dbFld;
		if (this.expandArrayResultSet == false) {
			cls = this.converter.getElementType();
			dbFld = this.arrayElements.elementAt(0);
		} else {
			cls = this.converter.getArrayFields().get(column - 1).getType();
			dbFld = this.arrayElements.elementAt(column - 1);
		}

		// Only BigDecimal columns are examined; every other class keeps the initial false.
		if (cls == BigDecimal.class) {
			// decimal is the only type that can be signed
			TypeConverter typeConverter = null;
			try {
				typeConverter = dbFld.getTypeConverter();
			} catch (DLIException de) {
				throw new SQLException(de);
			}
			// The sign flag comes from the packed or zoned converter; a bytes-backed decimal or
			// any other converter leaves false.
			if (typeConverter instanceof PackedDecimalConverter) {
				PackedDecimalConverter decimalConverter = (PackedDecimalConverter) typeConverter;
				signed = decimalConverter.isSigned();
			} else if (typeConverter instanceof ZonedDecimalConverter) {
				ZonedDecimalConverter decimalConverter = (ZonedDecimalConverter) typeConverter;
				signed = decimalConverter.isSigned();
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isSigned(int)", signed);
		}
		return signed;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "isWritable(int)", column);
			logger.finer("Thread ID: " + Thread.currentThread().getId());
		}
		// Returns false for any column value, including ones outside 1 to columnCount, since no
		// range check runs here.
		boolean writable = false;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "isWritable(int)", writable);
		}
		return writable; // not supported
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Wrapping is not supported, so this call and unwrap both throw FUNCTION_NOT_SUPPORTED
		// with their method signature inserted into the message.
		Object[] params = { "ResultSetMetaData.isWrapperFor(Class<?> iface)" };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", params));
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		Object[] params = { "ResultSetMetaData.unwrap(Class<T> iface)" };
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", params));
	}

}
