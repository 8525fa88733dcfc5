package com.ibm.ims.jdbc;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.SSAListImpl;

/**
 * Parses the SQL a statement is given into what the driver needs to run it against the
 * hierarchical database: the command, the PCB and segment named in FROM, the select list,
 * the SSA list built from WHERE, and the GROUP BY, ORDER BY and FETCH FIRST clauses.
 * Command numbers: 0 query, 1 insert, 2 update, 3 delete.
 */
public class SQLForDLIParser {

	/**
	 * A column of the select list (or of an expression, a GROUP BY or an ORDER BY).
	 */
	public static class ColumnWrapper {
		public String segmentName;
		public String fieldName;
		public String asAlias;
		public boolean aliased;
		public int columnType = Types.OTHER;
		public boolean isKeyFeedbackField;
		public boolean isAggregate;
		public boolean isCountAll;
		public boolean isMathExpression;
		public boolean isMathFunction;
		public boolean isScalarConstant;
		public Object scalarValue;
		public String mathEquation;
		/** Second argument of a two-argument math function. */
		public String mathEquation2;
		public Vector<ColumnWrapper> variables;
		public boolean groupBy;
		public String xqueryExpression;
		public boolean xmlValidate;

		public String toString() {
			return asAlias;
		}
	}

	/**
	 * A parameter marker (?) of the statement, numbered from 1.
	 */
	public static class ParameterMarker {
		public int index;

		public ParameterMarker(int index) {
			this.index = index;
		}
	}

	/**
	 * A comparison of the WHERE clause (or, for INSERT, the key of the parent to insert under).
	 */
	static class Condition {
		String segmentName;
		String fieldName;
		String operator;
		Object value;
		boolean orWithNext;
	}

	/**
	 * A column of ORDER BY and its direction.
	 */
	public static class OrderByWrapper {
		public ColumnWrapper column;
		public boolean ascendingOrder = true;
	}

	private String sql;
	private int command = -1;
	private PCBImpl pcb;
	private String pcbName;
	private DatabaseSegment leafSegment;
	private Vector<ColumnWrapper> columnList = new Vector<ColumnWrapper>();
	private Hashtable<String, ColumnWrapper> selectFieldList = new Hashtable<String, ColumnWrapper>();
	private Hashtable<String, String> foreignKeyList = new Hashtable<String, String>();
	private Vector<OrderByWrapper> orderByList = new Vector<OrderByWrapper>();
	private Vector<SSAListImpl> ssaListVector = new Vector<SSAListImpl>();
	private boolean selectAll;
	private boolean distinct;
	private boolean haveAggregate;
	private boolean haveAverage;
	private boolean haveCount;
	private boolean haveCountAll;
	private boolean haveGroupBy;
	private boolean haveMath;
	private Integer fetchFirstNRows;
	private boolean commandCodeAG;
	private int parameterCount;
	private Vector<Condition> conditions = new Vector<Condition>();
	private Vector<ColumnWrapper> assignmentColumns = new Vector<ColumnWrapper>();
	private Vector<Object> assignmentValues = new Vector<Object>();
	private Vector<Object> boundValues = new Vector<Object>();
	public boolean containsSelectAllInSegmentOnly;

	public Boolean areResultsUnique() {
		return Boolean.valueOf(distinct);
	}

	public Vector<ColumnWrapper> getColumnList() {
		return columnList;
	}

	public int getCommand() {
		return command;
	}

	public Integer getFetchFirstNRows() {
		return fetchFirstNRows;
	}

	public Hashtable<String, String> getForeignKeyList() {
		return foreignKeyList;
	}

	public Boolean getHaveAggregate() {
		return Boolean.valueOf(haveAggregate);
	}

	public boolean getHaveAverage() {
		return haveAverage;
	}

	public Boolean getHaveCount() {
		return Boolean.valueOf(haveCount);
	}

	public Boolean getHaveCountAll() {
		return Boolean.valueOf(haveCountAll);
	}

	public boolean getHaveFetchFirst() {
		return fetchFirstNRows != null;
	}

	public Boolean getHaveGroupBy() {
		return Boolean.valueOf(haveGroupBy);
	}

	public boolean getHaveKeyFeedbackFields() {
		return !foreignKeyList.isEmpty();
	}

	public Boolean getHaveMath() {
		return Boolean.valueOf(haveMath);
	}

	public boolean getHaveOrderBy() {
		return !orderByList.isEmpty();
	}

	public DatabaseSegment getLeafSegment() {
		return leafSegment;
	}

	/**
	 * The segment the DL/I calls are made for; the leaf segment named in FROM.
	 */
	public String getOptimizedLeafSegmentName() {
		return leafSegment == null ? null : leafSegment.getName();
	}

	public Vector<OrderByWrapper> getOrderByList() {
		return orderByList;
	}

	public PCBImpl getPCB() {
		return pcb;
	}

	public String getPCBName() {
		return pcbName;
	}

	public String getSQL() {
		return sql;
	}

	public Vector<SSAListImpl> getSSAListVector() {
		return ssaListVector;
	}

	public boolean getSelectAll() {
		return selectAll;
	}

	public Hashtable<String, ColumnWrapper> getSelectFieldList() {
		return selectFieldList;
	}

	public boolean hasCommandCodeAG() {
		return commandCodeAG;
	}

	public static SQLForDLIParser parse(String sql, ConnectionImpl conn, boolean dpsbOnCommit, String currentSchema) throws SQLException {
		SQLForDLIParser parser = new SQLForDLIParser();
		parser.sql = sql;
		new SQLParserEngine(parser, conn, currentSchema).parse(sql);
		return parser;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	/**
	 * Columns that INSERT or UPDATE set, with getAssignmentValues in the same order.
	 */
	public Vector<ColumnWrapper> getAssignmentColumns() {
		return assignmentColumns;
	}

	/**
	 * The values INSERT or UPDATE set, parameters filled in by the last bind.
	 */
	public Vector<Object> getAssignmentValues() {
		return boundValues;
	}

	/**
	 * Fills the parameter markers with the given values (index 0 for marker 1) and builds the
	 * SSA lists from the WHERE clause: one list when all comparisons are on one segment,
	 * otherwise one list per group of AND-ed comparisons.
	 */
	public void bind(Object[] parameters) throws SQLException {
		try {
			boundValues = new Vector<Object>();
			for (int i = 0; i < assignmentValues.size(); i++) {
				ColumnWrapper cw = assignmentColumns.get(i);
				DatabaseField field = pcb.getPSB().getDatabaseSegment(pcb.getPSB().getIMSName(), pcbName, cw.segmentName).getField(cw.fieldName);
				boundValues.add(coerce(field, valueOf(assignmentValues.get(i), parameters)));
			}
			boolean oneSegment = true;
			for (Condition c : conditions) {
				oneSegment &= c.segmentName.equals(conditions.get(0).segmentName);
			}
			ssaListVector = new Vector<SSAListImpl>();
			SSAListImpl ssaList = (SSAListImpl) pcb.getSSAList(leafSegment.getName());
			ssaListVector.add(ssaList);
			for (int i = 0; i < conditions.size(); i++) {
				Condition c = conditions.get(i);
				DatabaseField field = ssaList.getSSA(c.segmentName).getDatabaseSegment().getField(c.fieldName);
				ssaList.addQualification(c.segmentName, c.fieldName, c.operator, coerce(field, valueOf(c.value, parameters)), oneSegment && c.orWithNext);
				if (!oneSegment && c.orWithNext && i < conditions.size() - 1) {
					ssaList = (SSAListImpl) pcb.getSSAList(leafSegment.getName());
					ssaListVector.add(ssaList);
				}
			}
		} catch (DLIException e) {
			SQLException sqlE = new SQLException(e.getMessage());
			sqlE.initCause(e);
			throw sqlE;
		} catch (NumberFormatException e) {
			SQLException sqlE = new SQLException(e.getMessage());
			sqlE.initCause(e);
			throw sqlE;
		}
	}

	private Object valueOf(Object value, Object[] parameters) throws SQLException {
		if (value instanceof ParameterMarker) {
			int index = ((ParameterMarker) value).index;
			if (index > parameters.length || parameters[index - 1] == null) {
				Object[] inserts = { Integer.valueOf(index) };
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("PARAMETER_NOT_SET", inserts), "07001");
			}
			return parameters[index - 1];
		}
		return value;
	}

	/**
	 * The value as the field's Java type.
	 */
	private static Object coerce(DatabaseField field, Object value) {
		Class<?> type = field.getType();
		if (type == String.class) {
			return value.toString();
		}
		if (value instanceof String && Number.class.isAssignableFrom(type)) {
			value = new java.math.BigDecimal(((String) value).trim());
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Integer.class) {
				return Integer.valueOf(n.intValue());
			} else if (type == Short.class) {
				return Short.valueOf(n.shortValue());
			} else if (type == Long.class) {
				return Long.valueOf(n.longValue());
			} else if (type == Double.class) {
				return Double.valueOf(n.doubleValue());
			} else if (type == Float.class) {
				return Float.valueOf(n.floatValue());
			} else if (type == java.math.BigDecimal.class) {
				return n instanceof java.math.BigDecimal ? n : new java.math.BigDecimal(n.toString());
			}
		}
		return value;
	}

	// setters used by the parser engine
	void addColumn(ColumnWrapper cw) {
		columnList.add(cw);
		selectFieldList.put(cw.asAlias.toUpperCase(), cw);
	}
	void addCondition(String segmentName, String fieldName, String operator, Object value, boolean orWithNext) {
		Condition c = new Condition();
		c.segmentName = segmentName.toUpperCase();
		c.fieldName = fieldName.toUpperCase();
		c.operator = operator;
		c.value = value;
		c.orWithNext = orWithNext;
		conditions.add(c);
	}
	void addAssignment(ColumnWrapper cw, Object value) {
		assignmentColumns.add(cw);
		assignmentValues.add(value);
	}
	void setParameterCount(int parameterCount) { this.parameterCount = parameterCount; }
	void setCommand(int command) { this.command = command; }
	void setPCB(PCBImpl pcb, String pcbName) { this.pcb = pcb; this.pcbName = pcbName; }
	void setLeafSegment(DatabaseSegment leafSegment) { this.leafSegment = leafSegment; }
	void setSelectAll(boolean selectAll) { this.selectAll = selectAll; }
	void setDistinct(boolean distinct) { this.distinct = distinct; }
	void setHaveAggregate(boolean b) { this.haveAggregate = b; }
	void setHaveAverage(boolean b) { this.haveAverage = b; }
	void setHaveCount(boolean b) { this.haveCount = b; }
	void setHaveCountAll(boolean b) { this.haveCountAll = b; }
	void setHaveGroupBy(boolean b) { this.haveGroupBy = b; }
	void setHaveMath(boolean b) { this.haveMath = b; }
	void setFetchFirstNRows(Integer n) { this.fetchFirstNRows = n; }
}
