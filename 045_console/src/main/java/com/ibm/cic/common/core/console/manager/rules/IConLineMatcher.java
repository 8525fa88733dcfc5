package com.ibm.cic.common.core.console.manager.rules;

/**
 * Matches one line of console output against a rule.
 */
public interface IConLineMatcher {

	/**
	 * @return 1 if the line matches, -1 if it does not, 0 to keep going with the next line
	 */
	public int matches(String a_line);
}
