/*
 * Turns rule strings such as ${contains:Next} into line matchers whose matches method returns 1
 * for a match, -1 for no match and, from skipUntil or a not wrapping it, 0. createMatcher checks
 * for ${ at an index, finds the closing brace by counting braces, splits the name from the
 * argument at the first colon, and builds the matcher by name. Text with no ${ becomes a contains
 * rule. The or, and, not and skipUntil rules parse their argument again, so rules can nest.
 */
package com.ibm.cic.common.core.console.manager.rules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConLineRules {

	/**
	 * Only the first colon after the rule name splits it from the argument, so the argument may
	 * itself hold colons and nested rules.
	 */
	private static final String ARG_DELIM = ":"; //$NON-NLS-1$

	public static final char DEF_END_RULE = '}';
	public static final char DEF_START_RULE = '{';
	
	public static final String BEGIN_RULE = "${"; //$NON-NLS-1$


	public static final String RULE_EQUALS = "equals"; //$NON-NLS-1$
	public static final String RULE_CONTAINS = "contains"; //$NON-NLS-1$
	public static final String RULE_ENDS_WITH = "endsWith"; //$NON-NLS-1$
	public static final String RULE_STARTS_WITH = "startsWith"; //$NON-NLS-1$
	public static final String RULE_SKIP_UNTIL = "skipUntil"; //$NON-NLS-1$
	public static final String RULE_OR = "or"; //$NON-NLS-1$
	public static final String RULE_AND = "and"; //$NON-NLS-1$
	public static final String RULE_NOT = "not"; //$NON-NLS-1$
	public static final String RULE_NO_OUTPUT = "noOutput"; //$NON-NLS-1$

	/**
	 * These are prefixes for building rule strings, and each is followed by the argument and a
	 * closing brace; DEF_NO_OUTPUT is already a whole rule and takes no argument.
	 */
	public static final String DEF_CONTAINS = BEGIN_RULE + RULE_CONTAINS + ARG_DELIM;
	public static final String DEF_EQUALS = BEGIN_RULE + RULE_EQUALS + ARG_DELIM;
	public static final String DEF_ENDS_WITH = BEGIN_RULE + RULE_ENDS_WITH + ARG_DELIM;
	public static final String DEF_SKIP_UNTIL = BEGIN_RULE + RULE_SKIP_UNTIL + ARG_DELIM;
	public static final String DEF_STARTS_WITH = BEGIN_RULE + RULE_STARTS_WITH + ARG_DELIM;
	public static final String DEF_OR = BEGIN_RULE + RULE_OR + ARG_DELIM;
	public static final String DEF_AND = BEGIN_RULE + RULE_AND + ARG_DELIM;
	public static final String DEF_NOT = BEGIN_RULE + RULE_NOT + ARG_DELIM;
	public static final String DEF_NO_OUTPUT = BEGIN_RULE + RULE_NO_OUTPUT + DEF_END_RULE;

	/**
	 * @param a_rule
	 * @param a_index
	 * @return		the index of the bracket closing the rule that starts at a_index, or the length of
	 * 				a_rule if there is no rule there or it is not closed
	 */
	private static int getRuleEndIndex(String a_rule, int a_index) {
		int length = a_rule.length();
		int brackets = 0;

		// Counting starts at the $, so the first { opens the count: for ${not:${equals:a}} from 0
		// the count goes 1, 2, then back to 0 at the last brace, giving 17.
		if (isRule(a_rule, a_index)) {
			for (int i = a_index; i < length; i++) {
				char c = a_rule.charAt(i);
				if (c == DEF_START_RULE) {
					brackets++;
				} else if (c == DEF_END_RULE) {
					if (--brackets == 0) {
						return i;
					}
				}
			}
			return length;
		}
		return length;
	}

	/**
	 * @param a_rule
	 * @param a_index
	 * @return true if a_rule[a_index] starts with ${
	 */
	public static boolean isRule(String a_rule, int a_index) {
		if (a_rule.indexOf(BEGIN_RULE, a_index) == a_index) {
			return true;
		}
		return false;
	}

	public static IConLineMatcher createMatcher(String a_ruleString) {
		return createMatcher(a_ruleString, 0);
	}

	/**
	 * Reads one rule starting at index and builds its matcher, giving null when the rule name is
	 * unknown.
	 */
	public static IConLineMatcher createMatcher(String a_ruleString, int index) {
		IConLineMatcher return_value = null;
		String ruleName = RULE_CONTAINS;
		String ruleArg = ""; //$NON-NLS-1$
		if (isRule(a_ruleString, index)) {

			// The name begins just after ${: for ${not:${equals:a}} that is index 2, the colon is
			// found at 5 and the end at 17, giving the name not and the argument ${equals:a}.
			int ruleIndex = index + BEGIN_RULE.length();

			int argIndex = a_ruleString.indexOf(ARG_DELIM, ruleIndex);
			int endIndex = getRuleEndIndex(a_ruleString, index);

			// With no colon inside the rule, as in ${noOutput}, everything up to the closing brace is the name.
			if (argIndex < 0 || argIndex > endIndex) {
				ruleName = a_ruleString.substring(ruleIndex, endIndex);
			} else {
				ruleName = a_ruleString.substring(ruleIndex, argIndex);
				ruleArg = a_ruleString.substring(argIndex + 1, endIndex);
			}
		} else {
			// Without ${, the rest of the string from index is taken whole as the argument of the
			// default contains rule.
			ruleArg = a_ruleString.substring(index);
		}
		return_value = createMatcher(ruleName, ruleArg);
		return return_value;
	}

	/**
	 * Names are compared with String.equals, so case matters; an unknown name gives null, and
	 * noOutput ignores the argument.
	 */
	public static IConLineMatcher createMatcher(String a_ruleName, String a_ruleArg) {
		IConLineMatcher return_value = null;
		if (RULE_EQUALS.equals(a_ruleName)) {
			return new Equals(a_ruleArg);
		} else if (RULE_ENDS_WITH.equals(a_ruleName)) {
			return new EndsWith(a_ruleArg);
		} else if (RULE_CONTAINS.equals(a_ruleName)) {
			return new Contains(a_ruleArg);
		} else if (RULE_STARTS_WITH.equals(a_ruleName)) {
			return new StartsWith(a_ruleArg);
		} else if (RULE_SKIP_UNTIL.equals(a_ruleName)) {
			return new SkipUntil(a_ruleArg);
		} else if (RULE_OR.equals(a_ruleName)) {
			return new Or(a_ruleArg);
		} else if (RULE_AND.equals(a_ruleName)) {
			return new And(a_ruleArg);
		} else if (RULE_NOT.equals(a_ruleName)) {
			return new Not(a_ruleArg);
		} else if (RULE_NO_OUTPUT.equals(a_ruleName)) {
			return new NoOutput();
		}
		return return_value;
	}

	/**
	 * Base of the four matchers that compare a line with one fixed string, which is stored after
	 * normalize.
	 */
	public static abstract class AStringValueMatcher implements IConLineMatcher {

		private final String m_ruleName;
		protected String m_val;

		public AStringValueMatcher(String a_ruleName, String a_val) {
			m_ruleName = a_ruleName;
			m_val = normalize(a_val);
		}

		/**
		 * If the value spans several lines, the first line with text is kept, trimmed; a single
		 * line is kept untrimmed. The result is then cut at the first { and every & is dropped.
		 * For the lines "" and "  Next {n}" this gives "Next ", with its trailing space. Null
		 * stays null.
		 */
		private String normalize(String s) {
			if (s == null) {
				return s;
			}
			String result = ""; //$NON-NLS-1$
			String[] lines = s.split("\n", -1); //$NON-NLS-1$
			if (lines.length > 1) {
				for (String rawLine : lines) {
					String line = rawLine.trim();
					if (line.length() != 0) {
						result = line;
						break;
					}
				}
			} else {
				result = s;
			}
			int i = result.indexOf('{');
			if (i >= 0) {
				result = result.substring(0, i);
			}
			result = result.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		}

		@Override
		public String toString() {
			return m_ruleName + " --> " + '\"' + m_val + '\"'; //$NON-NLS-1$
		}

	}//AStringValueMatcher

	/**
	 * Like the other three string matchers, this returns only 1 or -1, never 0.
	 */
	public static class Equals extends AStringValueMatcher {

		public Equals(String a_val) {
			super(RULE_EQUALS, a_val);
		}

		@Override
		public int matches(String a_line) {
			if (m_val.equals(a_line)) {
				return 1;
			}
			return -1;
		}
	}//Equals

	public static class Contains extends AStringValueMatcher {
		public Contains(String a_val) {
			super(RULE_CONTAINS, a_val);
		}

		@Override
		public int matches(String a_line) {
			if (a_line.contains(m_val)) {
				return 1;
			}
			return -1;
		}
	}//Contains

	public static class EndsWith extends AStringValueMatcher {
		public EndsWith(String a_val) {
			super(RULE_ENDS_WITH, a_val);
		}

		@Override
		public int matches(String a_line) {
			if (a_line.endsWith(m_val)) {
				return 1;
			}
			return -1;
		}
	}//EndsWith

	public static class StartsWith extends AStringValueMatcher {
		public StartsWith(String a_val) {
			super(RULE_STARTS_WITH, a_val);
		}

		@Override
		public int matches(String a_line) {
			if (a_line.startsWith(m_val)) {
				return 1;
			}
			return -1;
		}
	}//StartsWith

	/**
	 * Its argument goes through createMatcher, so plain text becomes a contains rule; an inner
	 * result of 0 or -1 both give 0 here.
	 */
	public static class SkipUntil implements IConLineMatcher {
		IConLineMatcher m_val;

		@Override
		public String toString() {
			return RULE_SKIP_UNTIL + '\n' + m_val;
		}

		public SkipUntil(String a_val) {
			m_val = createMatcher(a_val);
		}

		@Override
		public int matches(String a_line) {
			// keeps skipping lines (0) until the inner rule matches
			if (m_val == null) {
				return -1;
			}
			if (m_val.matches(a_line) == 1) {
				return 1;
			}
			return 0;
		}
	}//SkipUntil

	public static class Not implements IConLineMatcher {
		IConLineMatcher m_val;

		@Override
		public String toString() {
			return RULE_NOT + '\n' + m_val;
		}

		public Not(String a_val) {
			m_val = createMatcher(a_val);
		}

		/**
		 * Swaps 1 and -1 from the inner rule and passes 0 through, so a not over skipUntil still
		 * gives 0.
		 */
		@Override
		public int matches(String a_line) {
			if (m_val == null) {
				return -1;
			}
			if (m_val.matches(a_line) == 1) {
				return -1;
			} else if (m_val.matches(a_line) == -1) {
				return 1;
			}
			return 0;
		}
	}//Not

	/**
	 * Its argument is a run of rules written back to back, each starting right after the previous
	 * closing brace; rules with unknown names are dropped.
	 */
	public static class Or implements IConLineMatcher {
		protected List<IConLineMatcher> m_rules = new ArrayList<IConLineMatcher>();

		public Or(String a_val) {
			int index = 0;
			do {
				IConLineMatcher rule = ConLineRules.createMatcher(a_val, index);
				if (rule != null) {
					m_rules.add(rule);
				}
				// Steps past the closing brace: for ${equals:a}${equals:b} the ends are 10 and 21,
				// so index goes to 11, then to 22, which is the length, and the loop stops. Text
				// that is not a rule runs to the end and so closes the list.
				index = getRuleEndIndex(a_val, index) + 1;
			} while (index < a_val.length());
		}

		@Override
		public int matches(String a_line) {
			// A child returning 0 does not count as a match, and an empty list gives -1.
			for (IConLineMatcher rule : m_rules) {
				if (rule.matches(a_line) == 1) {
					return 1;
				}
			}
			return -1;
		}
	}//Or

	public static class And extends Or {
		public And(String a_val) {
			super(a_val);
		}

		@Override
		public int matches(String a_line) {
			// Only -1 fails here, so a child at 0 lets the line through, and an empty list gives
			// 1.
			for (IConLineMatcher rule : m_rules) {
				if (rule.matches(a_line) == -1) {
					return -1;
				}
			}
			return 1;
		}
	}//And

	public static class NoOutput implements IConLineMatcher {
		@Override
		public String toString() {
			return RULE_NO_OUTPUT + '\n';
		}

		/**
		 * This matcher is built from ${noOutput}, the rule with no colon.
		 */
		@Override
		public int matches(String a_line) {
			return -1;
		}

	}//NoOutput
}
