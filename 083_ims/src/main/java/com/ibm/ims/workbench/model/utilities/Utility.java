package com.ibm.ims.workbench.model.utilities;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Name and value helpers for the DDL generator.
 */
public class Utility {

	private static final Charset EBCDIC = Charset.forName("CP1047");

	// SQL words that a table, column or map name must be quoted to use
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(new String[] {
			"ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE", "CHECK", "COLUMN",
			"COMMENT", "CONSTRAINT", "CREATE", "CURRENT", "DATABASE", "DEFAULT", "DELETE", "DESC",
			"DISTINCT", "DROP", "ELSE", "END", "EXISTS", "FOREIGN", "FROM", "GRANT", "GROUP", "HAVING",
			"IN", "INDEX", "INSERT", "INTO", "IS", "JOIN", "KEY", "LIKE", "NOT", "NULL", "OF", "ON", "OR",
			"ORDER", "PRIMARY", "REFERENCES", "SELECT", "SET", "TABLE", "TABLESPACE", "THEN", "TO",
			"UNION", "UNIQUE", "UPDATE", "USER", "VALUES", "VIEW", "WHEN", "WHERE", "WITH" }));

	/**
	 * A name needs quotes unless it is an ordinary identifier: a letter or national
	 * character (#, @, $) first, then letters, digits, national characters or underscores.
	 */
	public static boolean isQuoteNeeded(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean letter = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '#' || c == '@' || c == '$';
			if (!letter && (i == 0 || !((c >= '0' && c <= '9') || c == '_'))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isReservedName(String name) {
		return name != null && RESERVED.contains(name.toUpperCase());
	}

	public static boolean isStringNumeric(String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The EBCDIC code of a character as two upper-case hex digits, e.g. 'A' gives C1.
	 */
	public static String getEBCDICValue(char c) {
		byte b = String.valueOf(c).getBytes(EBCDIC)[0];
		return String.format("%02X", b & 0xFF);
	}
}
