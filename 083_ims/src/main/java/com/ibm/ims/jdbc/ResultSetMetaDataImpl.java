/*
 * Answers JDBC column questions for a result set from the parser's column list. Each answer either
 * reads only the column's parse data (alias, segment, aggregate flag) or resolves the field that
 * holds the column's values and derives type, precision and scale from that field's Java type. The
 * field comes first from the aggregate segment by alias, then from the PSB by PCB, segment and
 * field name. Column numbers run from 1, and every method rejects numbers outside the list.
 */
package com.ibm.ims.jdbc;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.PSBImpl;
import com.ibm.ims.dli.types.PackedDecimalConverter;

/**
 * Describes the columns of a result set: the fields they come from (schema: the PCB, table:
 * the segment) or, for aggregates, the fields of the result segment that holds them.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {

	private PSBImpl psb;
	private String pcbName;
	private Vector<SQLForDLIParser.ColumnWrapper> columnList;
	/**
	 * When null, as for prepared-statement metadata, every column is looked up through the PSB.
	 */
	private DatabaseSegment aggregateSegment;
	/**
	 * A ResultSet concurrency constant; read-only makes every column read-only.
	 */
	private int concurrency;

	public ResultSetMetaDataImpl(PSBImpl psb, String pcbName, Vector columnList, DatabaseSegment aggregateSegment, int concurrency) {
		this.psb = psb;
		this.pcbName = pcbName;
		this.columnList = columnList;
		this.aggregateSegment = aggregateSegment;
		this.concurrency = concurrency;
	}

	private SQLForDLIParser.ColumnWrapper column(int column) throws SQLException {
		// With three columns, 0 and 4 throw INVALID_COLUMN_INDEX, and 1 maps to element 0.
		if (column < 1 || column > columnList.size()) {
			Object[] inserts = { Integer.valueOf(column) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_COLUMN_INDEX", inserts));
		}
		return columnList.elementAt(column - 1);
	}

	/**
	 * The field holding the column's values.
	 */
	private DatabaseField field(int column) throws SQLException {
		SQLForDLIParser.ColumnWrapper cw = column(column);
		try {
			// The aggregate segment is checked first by alias, so a result column wins over a
			// segment field of the same name.
			if (aggregateSegment != null && aggregateSegment.containsField(cw.asAlias)) {
				return aggregateSegment.getField(cw.asAlias);
			}
			return psb.getDatabaseSegment(psb.getIMSName(), pcbName, cw.segmentName).getField(cw.fieldName);
		} catch (DLIException e) {
			// DL/I failures, such as an unknown segment or field, are rethrown as SQLException
			// with the original as the cause.
			SQLException sqlE = new SQLException(e.getMessage());
			sqlE.initCause(e);
			throw sqlE;
		}
	}

	public int getColumnCount() throws SQLException {
		return columnList.size();
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		// Called only to reject a bad column number.
		column(column);
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		// Only character fields compare by case.
		return field(column).getType() == String.class;
	}

	/**
	 * Fields can be qualified in a WHERE clause; aggregates cannot.
	 */
	public boolean isSearchable(int column) throws SQLException {
		return !column(column).isAggregate;
	}

	public boolean isCurrency(int column) throws SQLException {
		column(column);
		return false;
	}

	/**
	 * Segment fields always hold a value; an aggregate over no rows is null.
	 */
	public int isNullable(int column) throws SQLException {
		return column(column).isAggregate ? columnNullable : columnNoNulls;
	}

	public boolean isSigned(int column) throws SQLException {
		Class<?> type = field(column).getType();
		// Any Number subclass counts as signed, including BigDecimal.
		return Number.class.isAssignableFrom(type);
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		DatabaseField field = field(column);
		Class<?> type = field.getType();
		if (type == String.class) {
			return field.getLength();
		}
		if (Number.class.isAssignableFrom(type)) {
			// Two more than the precision: an Integer field shows 10 + 2 = 12.
			return getPrecision(column) + 2;
		}
		// Two characters per byte, so a 4-byte binary field shows 8.
		return field.getLength() * 2;
	}

	public String getColumnLabel(int column) throws SQLException {
		return column(column).asAlias;
	}

	public String getColumnName(int column) throws SQLException {
		SQLForDLIParser.ColumnWrapper cw = column(column);
		// Aggregates and columns with no field name, such as expressions, are named by their
		// alias.
		return cw.isAggregate || cw.fieldName == null ? cw.asAlias : cw.fieldName;
	}

	public String getSchemaName(int column) throws SQLException {
		column(column);
		return pcbName;
	}

	public int getPrecision(int column) throws SQLException {
		DatabaseField field = field(column);
		Class<?> type = field.getType();
		if (type == String.class) {
			return field.getLength();
		} else if (type == Short.class) {
			// The decimal digits of the largest value of each type: 5 for short, 10 for int, 19
			// for long.
			return 5;
		} else if (type == Integer.class) {
			return 10;
		} else if (type == Long.class) {
			return 19;
		} else if (type == Double.class) {
			return 15;
		} else if (type == BigDecimal.class) {
			try {
				// A BigDecimal field is taken to use a packed-decimal converter, and its precision
				// comes from that converter.
				return ((PackedDecimalConverter) field.getTypeConverter()).getPrecision();
			} catch (DLIException e) {
				throw new SQLException(e);
			}
		}
		// Float, date, time and binary fields report their length in bytes.
		return field.getLength();
	}

	public int getScale(int column) throws SQLException {
		DatabaseField field = field(column);
		if (field.getType() == BigDecimal.class) {
			try {
				return ((PackedDecimalConverter) field.getTypeConverter()).getScale().intValue();
			} catch (DLIException e) {
				throw new SQLException(e);
			}
		}
		// Every field other than BigDecimal has scale 0.
		return 0;
	}

	public String getTableName(int column) throws SQLException {
		SQLForDLIParser.ColumnWrapper cw = column(column);
		// An aggregate comes from no single segment, so its table name is empty.
		return cw.isAggregate ? "" : cw.segmentName;
	}

	public String getCatalogName(int column) throws SQLException {
		column(column);
		return psb.getIMSName();
	}

	/**
	 * The SQL type of the field holding the column.
	 */
	public int getColumnType(int column) throws SQLException {
		Class<?> type = field(column).getType();
		if (type == String.class) {
			return Types.CHAR;
		} else if (type == Short.class) {
			return Types.SMALLINT;
		} else if (type == Integer.class) {
			return Types.INTEGER;
		} else if (type == Long.class) {
			return Types.BIGINT;
		} else if (type == Double.class) {
			return Types.DOUBLE;
		} else if (type == Float.class) {
			return Types.FLOAT;
		} else if (type == BigDecimal.class) {
			return Types.DECIMAL;
		} else if (type == java.sql.Date.class) {
			return Types.DATE;
		} else if (type == java.sql.Time.class) {
			return Types.TIME;
		} else if (type == java.sql.Timestamp.class) {
			return Types.TIMESTAMP;
		}
		// Any type not listed above, such as byte[], is reported as BINARY.
		return Types.BINARY;
	}

	public String getColumnTypeName(int column) throws SQLException {
		// The name follows getColumnType, so the two always agree.
		switch (getColumnType(column)) {
		case Types.CHAR:
			return "CHAR";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.FLOAT:
			return "FLOAT";
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		default:
			return "BINARY";
		}
	}

	public boolean isReadOnly(int column) throws SQLException {
		// Aggregates are read-only even under an updatable concurrency.
		return concurrency == ResultSet.CONCUR_READ_ONLY || column(column).isAggregate;
	}

	public boolean isWritable(int column) throws SQLException {
		return !isReadOnly(column);
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return isWritable(column);
	}

	public String getColumnClassName(int column) throws SQLException {
		return field(column).getType().getName();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself is returned; nothing else is wrapped.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("NOT_A_WRAPPER_FOR", new Object[] { iface.getName() }));
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
