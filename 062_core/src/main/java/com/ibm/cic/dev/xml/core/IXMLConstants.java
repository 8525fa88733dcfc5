package com.ibm.cic.dev.xml.core;

/**
 * Constant definitions for XML and related APIs.
 */
public interface IXMLConstants {

	/**
	 * Characters and strings are both defined, so scanners can compare single chars while
	 * serializers append whole strings.
	 */
	char CHAR_OPEN = '<';
	char CHAR_CLOSE = '>';
	char CHAR_SLASH = '/';
	char CHAR_QUESTION = '?';
	char CHAR_EQ = '=';
	char CHAR_SINGLE_Q = '\'';
	char CHAR_D_QUOTE = '\"';
	char CHAR_BANG = '!';
	char CHAR_BACKSLASH = '\\';
	char CHAR_SPACE = ' ';

	String STR_OPEN = "<"; //$NON-NLS-1$
	String STR_CLOSE = ">"; //$NON-NLS-1$
	String STR_COMM_OPEN = "<!--";
	String STR_COMM_CLOSE = "-->"; //$NON-NLS-1$
	String STR_PROC_OPEN = "<?"; //$NON-NLS-1$
	String STR_PROC_CLOSE = "?>"; //$NON-NLS-1$
	String STR_QUOTE = "\""; //$NON-NLS-1$
	String STR_SINGLE_Q = "'"; //$NON-NLS-1$
	String STR_QUESTION = "?"; //$NON-NLS-1$
}
