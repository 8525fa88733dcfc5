/*
 * With an indent width of 2, only the first tab-aware append on a line at depth one gets two
 * spaces; later appends, plain appends and depth zero add none.
 */
package com.ibm.cic.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OutputFormatterTest {

	@Test
	void tabFormsIndentOnlyAtLineStart() {
		OutputFormatter out = new OutputFormatter(2);
		out.appendNTnl("top");
		out.incTab();
		out.appendT("a");
		out.appendT(" : ", "b");
		out.nl();
		out.appendNT("c");
		out.nl();
		out.decTab();
		out.appendTnl("d");
		String nl = OutputFormatter.NEW_LINE_STR;
		assertEquals("top" + nl + "  a : b" + nl + "c" + nl + "d" + nl, out.toString());
	}
}
