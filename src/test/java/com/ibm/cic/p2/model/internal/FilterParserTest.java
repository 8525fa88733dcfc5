/*
 * Checks that FilterParser turns a parenthesised filter string into a tree of operator and
 * expression nodes with parent links, and that malformed strings throw CoreException.
 */
package com.ibm.cic.p2.model.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import com.ibm.cic.p2.model.IFilterNode;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

/**
 * The filter tree that the dev core's selector emitters walk: operators (or 5, and 6, not 7) over
 * expressions, each node knowing its parent.
 */
class FilterParserTest {

	/**
	 * Writes each operator as its code plus '(' and each expression as name, comparator, value,
	 * then '^' and its parent operator's code, so the output shows both visit order and parent
	 * links.
	 */
	private static String walk(IFilterNode root) {
		StringBuilder b = new StringBuilder();
		root.acceptVisitor(node -> {
			if (node instanceof IFilterNode.IFilterOperator) {
				b.append(((IFilterNode.IFilterOperator) node).getOperator()).append('(');
			} else {
				IFilterNode.IFilterExpression e = (IFilterNode.IFilterExpression) node;
				b.append(e.getName()).append(e.getComparator()).append(e.getValue()).append('^')
						.append(((IFilterNode.IFilterOperator) e.getParent()).getOperator()).append(' ');
			}
			// Returning true continues the walk into a node's children.
			return true;
		});
		return b.toString();
	}

	@Test
	void nestedOperatorsBecomeATree() throws CoreException {
		IFilterNode root = new FilterParser().parse(" (&(osgi.os=linux)(|(osgi.ws=gtk)(!(osgi.arch=x86)))) ");
		assertEquals(IFilterNode.TYPE_OPERATOR, root.getType());
		// Leading and trailing spaces are accepted; & is the root 6 holding osgi.os and the 5
		// node, which holds osgi.ws and the 7 node over osgi.arch, and each expression names its
		// direct parent's code.
		assertEquals("6(osgi.os10linux^6 5(osgi.ws10gtk^5 7(osgi.arch10x86^7 ", walk(root));
	}

	@Test
	void malformedFiltersAreRefused() {
		// Rejected: no parentheses, two top-level expressions with no operator joining them, and a
		// filter cut off after an opening parenthesis.
		assertThrows(CoreException.class, () -> new FilterParser().parse("osgi.os=linux"));
		assertThrows(CoreException.class, () -> new FilterParser().parse("(osgi.os=linux)(osgi.ws=gtk)"));
		// The preemptive ten-second limit fails the test instead of hanging it if parsing the
		// truncated filter does not return.
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(CoreException.class, () -> new FilterParser().parse("(&(osgi.os=linux)(")));
	}
}
