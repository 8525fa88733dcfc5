package com.ibm.cic.common.core.utils;

/**
 * Character classes of the tokens the parsers read.
 */
public class ParserUtil {

	private ParserUtil() {
	}

	/**
	 * @return true for a letter, a digit, '_' or '-'
	 */
	public static boolean isTokenChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '-';
	}
}
