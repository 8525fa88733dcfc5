/*
 * Turns one SQL string into calls on an SQLForDLIParser. tokenize first splits the text into the
 * tokens vector. A recursive-descent reader then walks those tokens through the shared cursor pos,
 * using next, accept and expect. table resolves the named segment and its PCB into the fields pcb
 * and leaf, which column, isParent and the select-all path all read, so table must run before any
 * column is resolved; for that reason SELECT skips its select list, reads FROM first, then rewinds
 * pos. Each ? value raises markers, and parse reports that count to the parser at the end.
 */
package com.ibm.ims.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Types;
import java.util.Vector;

import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.FieldEntry;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PSBImpl;

/**
 * Reads the SQL subset the driver runs against the hierarchical database into an
 * SQLForDLIParser. A table is a segment (schema: the PCB), a column a field of the segment or,
 * written SEGMENT.FIELD, of one of its parents.
 * <pre>
 * SELECT [DISTINCT] * | item [AS alias], ... FROM [pcb.]segment [WHERE conditions]
 *        [GROUP BY column, ...] [ORDER BY column [ASC|DESC], ...] [FETCH FIRST n ROWS ONLY]
 *   item: column | COUNT(*) | COUNT|SUM|AVG|MIN|MAX([DISTINCT] column)
 * INSERT INTO [pcb.]segment [(column, ...)] VALUES (value, ...)
 *   (a column PARENT_KEYFIELD names the parent the segment goes under)
 * UPDATE [pcb.]segment SET column = value, ... [WHERE conditions]
 * DELETE FROM [pcb.]segment [WHERE conditions]
 *   conditions: column op value joined by AND / OR (AND binds first); op = &lt;&gt; != &gt; &gt;= &lt; &lt;=
 *   value: 'text', a number or the parameter marker ?
 * </pre>
 */
class SQLParserEngine {

	private SQLForDLIParser parser;
	private ConnectionImpl conn;
	private String currentSchema;
	/**
	 * Tokens of the statement in text order; pos indexes the next one to read and only moves back
	 * in parseSelect's rewind.
	 */
	private Vector<String> tokens = new Vector<String>();
	private int pos;
	/**
	 * Count of ? markers read so far; each ParameterMarker gets the incremented count, so markers
	 * are numbered from 1 in text order.
	 */
	private int markers;
	private PSBImpl psb;
	/**
	 * Set by table to the PCB and target segment of the statement; column, isParent and select-all
	 * read them, so table must come first.
	 */
	private PCBImpl pcb;
	private DatabaseSegment leaf;

	SQLParserEngine(SQLForDLIParser parser, ConnectionImpl conn, String currentSchema) {
		this.parser = parser;
		this.conn = conn;
		this.currentSchema = currentSchema;
	}

	void parse(String sql) throws SQLException {
		tokenize(sql);
		try {
			psb = conn.getPSB();
			// An empty or blank string leaves no tokens, so next throws the unexpected-end error
			// here.
			String verb = next().toUpperCase();
			if (verb.equals("SELECT")) {
				parseSelect();
			} else if (verb.equals("INSERT")) {
				expect("INTO");
				parser.setCommand(1);
				table();
				parseInsert();
			} else if (verb.equals("UPDATE")) {
				parser.setCommand(2);
				table();
				expect("SET");
				do {
					SQLForDLIParser.ColumnWrapper cw = column(next());
					expect("=");
					parser.addAssignment(cw, value());
				} while (accept(","));
				where();
			} else if (verb.equals("DELETE")) {
				expect("FROM");
				parser.setCommand(3);
				table();
				where();
			} else {
				throw syntax(verb);
			}
			// A token left over after a complete statement, such as a stray word after the WHERE
			// clause, is a syntax error.
			if (pos < tokens.size()) {
				throw syntax(tokens.get(pos));
			}
			parser.setParameterCount(markers);
			// With no markers the statement needs no parameters, so an empty binding is made at
			// once.
			if (markers == 0) {
				parser.bind(new Object[0]);
			}
		} catch (DLIException e) {
			// DLIException from the PSB calls is rethrown as SQLException with the original kept
			// as cause.
			SQLException sqlE = new SQLException(e.getMessage());
			sqlE.initCause(e);
			throw sqlE;
		}
	}

	private void parseSelect() throws SQLException, DLIException {
		parser.setCommand(0);
		if (accept("DISTINCT")) {
			parser.setDistinct(true);
		}
		// the select list is read after FROM names the segment
		int selectStart = pos;
		// Skip over the select list to the first FROM, so table sets leaf before any select item
		// is resolved against it.
		while (pos < tokens.size() && !tokens.get(pos).equalsIgnoreCase("FROM")) {
			pos++;
		}
		expect("FROM");
		table();
		// Remember where the table name ended; once the select list is read, pos jumps back here.
		int afterTable = pos;
		pos = selectStart;
		boolean haveAggregate = false;
		if (accept("*")) {
			parser.setSelectAll(true);
			for (FieldEntry entry : leaf.getFieldEntries()) {
				parser.addColumn(plainColumn(leaf, entry.field, null));
			}
		} else {
			do {
				SQLForDLIParser.ColumnWrapper cw = selectItem();
				haveAggregate |= cw.isAggregate;
				parser.addColumn(cw);
			} while (accept(","));
		}
		// The select list must end exactly at FROM; any leftover item token fails this expect.
		expect("FROM");
		pos = afterTable;
		where();
		Vector<String> groupBy = new Vector<String>();
		boolean groupByGiven = accept("GROUP");
		if (groupByGiven) {
			expect("BY");
			do {
				groupBy.add(column(next()).asAlias);
			} while (accept(","));
		}
		boolean haveMath = parser.getHaveMath().booleanValue();
		if (haveMath && !haveAggregate && !groupByGiven) {
			// rows with expressions are built in the result segment, plain columns included
			for (SQLForDLIParser.ColumnWrapper cw : parser.getColumnList()) {
				if (!cw.isMathExpression) {
					cw.columnType = 2003;
				}
			}
		}
		if (haveAggregate || !groupBy.isEmpty()) {
			for (SQLForDLIParser.ColumnWrapper cw : parser.getColumnList()) {
				if (!cw.isAggregate) {
					// Each non-aggregate column must match a GROUP BY name (its field name if
					// aliased, else its alias, which is the field name); remove consumes the
					// match, so SELECT A, COUNT(*) ... GROUP BY A, B leaves B and fails below, and
					// selecting A twice against one GROUP BY A fails on the second A.
					if (!groupBy.remove(cw.aliased ? cw.fieldName : cw.asAlias)) {
						Object[] inserts = { cw.asAlias };
						throw new SQLSyntaxErrorException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NOT_IN_GROUP_BY", inserts), "42803");
					}
					cw.groupBy = true;
					cw.columnType = 2003;
				}
			}
			if (!groupBy.isEmpty()) {
				Object[] inserts = { groupBy.get(0) };
				throw new SQLSyntaxErrorException(JDBCErrorMessages.getIMSBundle().getString("GROUP_BY_COLUMN_NOT_SELECTED", inserts), "42803");
			}
			parser.setHaveGroupBy(groupByGiven);
		}
		if (accept("ORDER")) {
			expect("BY");
			do {
				String name = next();
				// ORDER BY names are first matched against the selected columns by upper-cased
				// alias, so a select alias can be used; only the fallback through column accepts
				// SEGMENT.FIELD.
				SQLForDLIParser.ColumnWrapper cw = parser.getSelectFieldList().get(name.toUpperCase());
				if (cw == null) {
					if (haveAggregate || haveMath || groupByGiven) {
						// such rows hold the selected columns only
						Object[] inserts = { name.toUpperCase() };
						throw new SQLSyntaxErrorException(JDBCErrorMessages.getIMSBundle().getString("ORDER_BY_COLUMN_NOT_SELECTED", inserts), "42S22");
					}
					cw = column(name);
				}
				SQLForDLIParser.OrderByWrapper ob = new SQLForDLIParser.OrderByWrapper();
				ob.column = cw;
				// Ascending unless DESC follows; ASC is optional.
				if (accept("DESC")) {
					ob.ascendingOrder = false;
				} else {
					accept("ASC");
				}
				parser.getOrderByList().add(ob);
			} while (accept(","));
		}
		if (accept("FETCH")) {
			expect("FIRST");
			parser.setFetchFirstNRows(Integer.valueOf(next()));
			// Both ROWS and ROW are accepted before ONLY.
			if (!accept("ROWS")) {
				expect("ROW");
			}
			expect("ONLY");
		}
	}

	/**
	 * An arithmetic select item (+ - * / over columns, numbers and parentheses), evaluated per
	 * row as a script whose variables var1, var2, ... hold the column values.
	 */
	private SQLForDLIParser.ColumnWrapper arithmetic() throws SQLException, DLIException {
		SQLForDLIParser.ColumnWrapper cw = new SQLForDLIParser.ColumnWrapper();
		cw.isMathExpression = true;
		cw.variables = new Vector<SQLForDLIParser.ColumnWrapper>();
		cw.columnType = 2005;
		StringBuffer equation = new StringBuffer();
		StringBuffer text = new StringBuffer();
		// Parenthesis depth; the item ends at a comma, FROM or AS only at depth zero.
		int depth = 0;
		while (pos < tokens.size()) {
			String t = tokens.get(pos);
			if (depth == 0 && (t.equals(",") || t.equalsIgnoreCase("FROM") || t.equalsIgnoreCase("AS"))) {
				break;
			}
			pos++;
			// text rebuilds the item as written, without spaces, and becomes the default alias.
			text.append(t);
			if (t.equals("(")) {
				depth++;
				equation.append(t);
			} else if (t.equals(")")) {
				depth--;
				equation.append(t);
			} else if ("+-*/".indexOf(t) >= 0 && t.length() == 1) {
				equation.append(' ').append(t).append(' ');
			} else if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-') {
				new BigDecimal(t);
				equation.append(t);
			} else {
				// Anything else is a column; column may also consume '.' and a field for
				// SEGMENT.FIELD, so those tokens are added to text, and the variable is named by
				// its 1-based place: A + B * 2 becomes "var1 + var2 * 2".
				int before = pos;
				SQLForDLIParser.ColumnWrapper var = column(t);
				var.columnType = 2003;
				for (int i = before; i < pos; i++) {
					text.append(tokens.get(i));
				}
				cw.variables.add(var);
				equation.append("var").append(cw.variables.size());
			}
		}
		// Unbalanced parentheses or an empty expression is a syntax error naming the text read.
		if (depth != 0 || equation.length() == 0) {
			throw syntax(text.toString());
		}
		cw.mathEquation = equation.toString();
		cw.asAlias = text.toString().toUpperCase();
		parser.setHaveMath(true);
		return cw;
	}

	/**
	 * Looks ahead through the current item, stopping at a comma, FROM or AS, for a one-character +
	 * - * / token after its first token; PRICE * 2 gives true, and so does COUNT(*), whose '*' is
	 * the third token.
	 */
	private boolean arithmeticAhead() {
		for (int i = pos; i < tokens.size(); i++) {
			String t = tokens.get(i);
			if (t.equals(",") || t.equalsIgnoreCase("FROM") || t.equalsIgnoreCase("AS")) {
				return false;
			}
			if (t.length() == 1 && "+-*/".indexOf(t) >= 0 && i > pos) {
				return true;
			}
		}
		return false;
	}

	private SQLForDLIParser.ColumnWrapper selectItem() throws SQLException, DLIException {
		// When arithmeticAhead is true a token exists beyond pos, so pos + 1 is in range; an item
		// whose second token is '(' is read as a function call, not as arithmetic.
		if (arithmeticAhead() && !tokens.get(pos + 1).equals("(")) {
			SQLForDLIParser.ColumnWrapper cw = arithmetic();
			if (accept("AS")) {
				cw.asAlias = next().toUpperCase();
				cw.aliased = true;
			}
			return cw;
		}
		String name = next();
		String fn = name.toUpperCase();
		SQLForDLIParser.ColumnWrapper cw;
		if (accept("(")) {
			cw = new SQLForDLIParser.ColumnWrapper();
			cw.isAggregate = true;
			boolean distinct = accept("DISTINCT");
			StringBuffer text = new StringBuffer(fn).append('(');
			// COUNT(*) counts segments of the target segment itself, so its segmentName is the
			// leaf's name.
			if (fn.equals("COUNT") && accept("*")) {
				cw.isCountAll = true;
				cw.columnType = 2011;
				cw.segmentName = leaf.getName();
				text.append('*');
				parser.setHaveCountAll(true);
			} else {
				SQLForDLIParser.ColumnWrapper arg = column(next());
				cw.segmentName = arg.segmentName;
				cw.fieldName = arg.fieldName;
				// The default alias repeats the call: COUNT(DISTINCT A) becomes "COUNT(DISTINCT
				// A)" and SUM(B) becomes "SUM(B)"; AS replaces it.
				text.append(distinct ? "DISTINCT " : "").append(arg.fieldName);
				if (fn.equals("COUNT")) {
					cw.columnType = distinct ? 2009 : 2008;
					parser.setHaveCount(true);
				} else if (fn.equals("AVG")) {
					cw.columnType = distinct ? 2012 : 2004;
					parser.setHaveAverage(true);
				} else if (fn.equals("SUM")) {
					cw.columnType = distinct ? 2013 : 2005;
				} else if (fn.equals("MIN")) {
					cw.columnType = distinct ? 2014 : 2006;
				} else if (fn.equals("MAX")) {
					cw.columnType = distinct ? 2015 : 2007;
				} else {
					// Any function name besides COUNT, AVG, SUM, MIN and MAX fails after its
					// argument is read.
					throw syntax(name);
				}
			}
			expect(")");
			parser.setHaveAggregate(true);
			cw.asAlias = text.append(')').toString();
		} else {
			cw = column(name);
		}
		if (accept("AS")) {
			cw.asAlias = next().toUpperCase();
			cw.aliased = true;
		}
		return cw;
	}

	private void parseInsert() throws SQLException, DLIException {
		Vector<String> names = new Vector<String>();
		// Without a column list every field of the segment is assigned, in the order
		// getFieldEntries returns them.
		if (accept("(")) {
			do {
				names.add(next());
			} while (accept(","));
			expect(")");
		} else {
			for (FieldEntry entry : leaf.getFieldEntries()) {
				names.add(entry.field.getName());
			}
		}
		expect("VALUES");
		expect("(");
		// One value per name: too few values fail at expect(",") and too many fail at the final
		// expect(")").
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				expect(",");
			}
			String name = names.get(i).toUpperCase();
			Object value = value();
			// A name that is not a field of the segment, such as DEPT_ID, splits at its first
			// underscore; if DEPT is a parent, the value becomes the condition DEPT.ID EQ value,
			// and otherwise the whole name must be a column.
			int u = name.indexOf('_');
			if (!leaf.containsField(name) && u > 0 && isParent(name.substring(0, u))) {
				// a parent's key names the parent the new segment goes under
				parser.addCondition(name.substring(0, u), name.substring(u + 1), "EQ", value, false);
			} else {
				parser.addAssignment(column(name), value);
			}
		}
		expect(")");
	}

	/**
	 * True when the name matches, ignoring case, a segment other than the leaf in the hierarchy
	 * returned for the leaf.
	 */
	private boolean isParent(String segmentName) throws DLIException {
		for (DatabaseSegment s : psb.getSegmentHierarchy(psb.getIMSName(), pcb.getName(), leaf.getName()).values()) {
			if (s != leaf && s.getName().equalsIgnoreCase(segmentName)) {
				return true;
			}
		}
		return false;
	}

	private void where() throws SQLException, DLIException {
		if (!accept("WHERE")) {
			return;
		}
		// Conditions are passed in text order; the connector after each is looked at without being
		// consumed, and passed as true when OR follows, false for AND or the end.
		do {
			SQLForDLIParser.ColumnWrapper cw = column(next());
			String op = next();
			String dliOp = op.equals("=") ? "EQ" : op.equals("<>") || op.equals("!=") ? "NE" : op.equals(">") ? "GT"
					: op.equals(">=") ? "GE" : op.equals("<") ? "LT" : op.equals("<=") ? "LE" : null;
			if (dliOp == null) {
				throw syntax(op);
			}
			Object value = value();
			boolean or = pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("OR");
			parser.addCondition(cw.segmentName, cw.fieldName, dliOp, value, or);
		} while (accept("AND") || accept("OR"));
	}

	private void table() throws SQLException, DLIException {
		String name = next();
		String schema = currentSchema;
		// A qualified name pcb.segment overrides the current schema.
		if (accept(".")) {
			schema = name;
			name = next();
		}
		try {
			if (schema != null) {
				pcb = psb.getPCB(schema);
			} else {
				// With no schema, the first PCB in getPCBs order that has a segment of that name
				// is kept; later matches are ignored once pcb is set.
				for (PCBImpl candidate : psb.getPCBs()) {
					for (DatabaseSegment s : psb.getDatabaseSegments(candidate.getName())) {
						if (pcb == null && s.getName().equalsIgnoreCase(name)) {
							pcb = candidate;
						}
					}
				}
			}
			leaf = psb.getDatabaseSegment(psb.getIMSName(), pcb.getName(), name);
		} catch (Exception e) {
			// Any failure, including no matching PCB leaving pcb null, is reported as
			// TABLE_NOT_FOUND with the name as written and the cause kept.
			Object[] inserts = { schema == null ? name : schema + "." + name };
			SQLException sqlE = new SQLSyntaxErrorException(JDBCErrorMessages.getIMSBundle().getString("TABLE_NOT_FOUND", inserts), "42S02");
			sqlE.initCause(e);
			throw sqlE;
		}
		parser.setPCB(pcb, pcb.getName());
		parser.setLeafSegment(leaf);
	}

	/**
	 * A column of the segment, or SEGMENT.FIELD of the segment or a parent.
	 */
	private SQLForDLIParser.ColumnWrapper column(String name) throws SQLException, DLIException {
		DatabaseSegment segment = leaf;
		// A following '.' means name was a segment; the last hierarchy segment with that name is
		// used, and an unknown one leaves null and fails as a missing column.
		if (accept(".")) {
			segment = null;
			for (DatabaseSegment s : psb.getSegmentHierarchy(psb.getIMSName(), pcb.getName(), leaf.getName()).values()) {
				if (s.getName().equalsIgnoreCase(name)) {
					segment = s;
				}
			}
			name = next();
		}
		if (segment == null || !segment.containsField(name.toUpperCase())) {
			Object[] inserts = { name.toUpperCase() };
			throw new SQLSyntaxErrorException(JDBCErrorMessages.getIMSBundle().getString("COLUMN_NOT_FOUND", inserts), "42S22");
		}
		return plainColumn(segment, segment.getFieldEntry(name.toUpperCase()).field, null);
	}

	private SQLForDLIParser.ColumnWrapper plainColumn(DatabaseSegment segment, DatabaseField field, String alias) {
		SQLForDLIParser.ColumnWrapper cw = new SQLForDLIParser.ColumnWrapper();
		cw.segmentName = segment.getName();
		cw.fieldName = field.getName();
		cw.asAlias = field.getName();
		Class<?> type = field.getType();
		// Any field type not listed maps to BINARY.
		cw.columnType = type == String.class ? Types.CHAR : type == Integer.class ? Types.INTEGER : type == Short.class ? Types.SMALLINT
				: type == Long.class ? Types.BIGINT : type == BigDecimal.class ? Types.DECIMAL : type == Double.class ? Types.DOUBLE : Types.BINARY;
		return cw;
	}

	private Object value() throws SQLException {
		String t = next();
		if (t.equals("?")) {
			// Pre-increment numbers the first marker 1, the second 2, and so on.
			return new SQLForDLIParser.ParameterMarker(++markers);
		}
		if (t.startsWith("'")) {
			// Strips the outer quotes and undoes doubled quotes, so 'O''NEIL' gives O'NEIL.
			return t.substring(1, t.length() - 1).replace("''", "'");
		}
		try {
			// Anything else must parse as a BigDecimal; a bare word is a syntax error.
			return new BigDecimal(t);
		} catch (NumberFormatException e) {
			throw syntax(t);
		}
	}

	private void tokenize(String sql) throws SQLException {
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				// Scans to the closing quote, stepping two characters over each doubled quote;
				// 'a''b' becomes one token, and an unterminated string fails with the rest of the
				// text.
				int j = i + 1;
				while (j < n && (sql.charAt(j) != '\'' || (j + 1 < n && sql.charAt(j + 1) == '\''))) {
					j += sql.charAt(j) == '\'' ? 2 : 1;
				}
				if (j >= n) {
					throw syntax(sql.substring(i));
				}
				tokens.add(sql.substring(i, j + 1));
				i = j + 1;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '@' || c == '$'
					|| (c == '-' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)) && !operandBefore())) {
				int j = i + 1;
				// A '.' stays inside a token only in a number that is followed by a digit, so 1.5
				// is one token while SEG.FIELD splits into SEG, ., FIELD.
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_#@$".indexOf(sql.charAt(j)) >= 0
						|| (sql.charAt(j) == '.' && (Character.isDigit(c) || c == '-') && j + 1 < n && Character.isDigit(sql.charAt(j + 1))))) {
					j++;
				}
				tokens.add(sql.substring(i, j));
				i = j;
			} else if ((c == '<' || c == '>' || c == '!') && i + 1 < n && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
				tokens.add(sql.substring(i, i + 2));
				i += 2;
			} else if ("=<>(),.*?+-/".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else if (c == ';' && sql.substring(i + 1).trim().length() == 0) {
				i = n;
			} else {
				throw syntax(String.valueOf(c));
			}
		}
	}

	// whether the last token ends an operand, so a following '-' is an operator
	private boolean operandBefore() {
		if (tokens.isEmpty()) {
			return false;
		}
		String t = tokens.lastElement();
		return t.equals(")") || Character.isLetterOrDigit(t.charAt(t.length() - 1)) || t.endsWith("'");
	}

	private String next() throws SQLException {
		// Past the last token this throws SQL_UNEXPECTED_END with the whole statement.
		if (pos >= tokens.size()) {
			throw new SQLSyntaxErrorException(JDBCErrorMessages.getIMSBundle().getString("SQL_UNEXPECTED_END", new Object[] { parser.getSQL() }), "42601");
		}
		return tokens.get(pos++);
	}

	private boolean accept(String token) {
		// Case-insensitive match that consumes the token only on success, so it serves as optional
		// lookahead.
		if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String token) throws SQLException {
		String t = next();
		if (!t.equalsIgnoreCase(token)) {
			throw syntax(t);
		}
	}

	private SQLException syntax(String token) {
		// Returns the error rather than throwing it; callers throw it themselves.
		Object[] inserts = { token, parser.getSQL() };
		return new SQLSyntaxErrorException(JDBCErrorMessages.getIMSBundle().getString("SQL_SYNTAX_ERROR", inserts), "42601");
	}
}
