/*
 * ConLineRules.createMatcher turns a rule string into an IConLineMatcher. Its matches method gives
 * 1 for a match, -1 for a miss and 0 for a line to skip past; rules nest as ${name:args}, and
 * plain text means contains.
 */
package com.ibm.cic.common.core.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.core.console.manager.rules.ConLineRules;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;

import org.junit.jupiter.api.Test;

public class ConLineRulesTest {

	@Test
	public void nestedRulesAreParsed() {
		// "Next page" fails equals Next and does not start with Fin, so or gives -1.
		IConLineMatcher or = ConLineRules.createMatcher("${or:${equals:Next}${startsWith:Fin}}");
		assertEquals(1, or.matches("Next"));
		assertEquals(1, or.matches("Finish"));
		assertEquals(-1, or.matches("Next page"));

		IConLineMatcher and = ConLineRules.createMatcher("${and:${startsWith:a}${endsWith:z}}");
		assertEquals(1, and.matches("abcz"));
		assertEquals(-1, and.matches("abc"));

		// A noOutput rule placed first does not stop or from trying the next alternative.
		IConLineMatcher noOutputFirst = ConLineRules.createMatcher("${or:${noOutput}${equals:Next}}");
		assertEquals(1, noOutputFirst.matches("Next"));
	}

	@Test
	public void plainTextIsContainsAndSkipUntilKeepsGoing() {
		// Plain text "OK" matches anywhere in the line, as in "  1. OK".
		assertEquals(1, ConLineRules.createMatcher("OK").matches("  1. OK"));
		IConLineMatcher skip = ConLineRules.createMatcher("${skipUntil:${equals:end}}");
		// skipUntil answers 0 for each line before its inner rule matches, then 1 once it does.
		assertEquals(0, skip.matches("other"));
		assertEquals(1, skip.matches("end"));
		assertEquals(-1, ConLineRules.createMatcher("${not:${contains:x}}").matches("xyz"));
		// noOutput gives -1 even for an empty line.
		assertEquals(-1, ConLineRules.createMatcher("${noOutput}").matches(""));
	}
}
