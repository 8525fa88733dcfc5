/*
 * Drives the multi-line text page through a console manager that reads a fixed string and captures
 * its output in memory. Session makes the page its welcome page, bound to a context that collects
 * the entered lines. run consumes the scripted keys until R returns from the page. The tests then
 * check the context's list, its changed flag and the captured text.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.internal.console.custompanel.ConDataCtxtMultiLineText;
import com.ibm.cic.agent.internal.console.custompanel.ConPageMultiLineText;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.ConIOSimple;
import com.ibm.cic.common.core.console.pages.AConPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/**
 * The multi-line text page of a custom panel, driven through its console input.
 */
public class ConPageMultiLineTextTest {

	/**
	 * The page is built against this session's context, so the test can read the values the page
	 * stored once run returns.
	 */
	private static class Session extends AConManager {
		final ByteArrayOutputStream out;
		final ConDataCtxtMultiLineText context = new ConDataCtxtMultiLineText(null);

		Session(String input, ByteArrayOutputStream out) {
			// The PrintStream flushes automatically, so everything the page prints is already in
			// the byte array when it is read.
			super(new ConIOSimple(new ByteArrayInputStream(input.getBytes()), new PrintStream(out, true)), "test"); //$NON-NLS-1$
			this.out = out;
		}

		protected AConPage getWelcomePage() {
			return new ConPageMultiLineText(this, "Lines", "Values", context, ConActionReturnToPreviousPage.INSTANCE_PREVIOUS); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void addsAndDeletesLines() {
		Session session = new Session("A\nfirst\nA\nsecond\nA\nthird\nD\n2\nR\n", new ByteArrayOutputStream()); //$NON-NLS-1$
		IStatus status = session.run();
		assertTrue(status.isOK(), status.getMessage());
		assertEquals(Arrays.asList("first", "third"), session.context.getValueList()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(session.context.isValueChanged());
	}

	@Test
	public void wrongEntriesAreRefusedAndAskedAgain() {
		// The script adds one line, then presses the unknown key X. D with 5 is out of range for a
		// one-line list, and x is not a number. D with 1 then deletes the only line, and R leaves.
		Session session = new Session("A\nonly\nX\nD\n5\nx\n1\nR\n", new ByteArrayOutputStream()); //$NON-NLS-1$
		IStatus status = session.run();
		assertTrue(status.isOK(), status.getMessage());
		assertTrue(session.context.getValueList().isEmpty());
		String shown = session.out.toString();
		// the unknown menu key and both bad line numbers are refused, each with the page asked again
		assertTrue(shown.contains("\"X\""), shown); //$NON-NLS-1$
		assertEquals(2, count(shown, Messages.ConCustomPanelMultiLineText_Remove_Error), shown);
	}

	/**
	 * The search restarts one character after each match start, so overlapping matches count. For
	 * example, aa occurs twice in aaa.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
