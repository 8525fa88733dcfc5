/*
 * Runs AConManager sessions through ConIOSimple, with typed input from a byte array and printed
 * output captured in out. The welcome page MenuPage offers A, which opens a SecondPage with Back;
 * E, which opens a prompt whose action parses an integer into entered; and X, which exits. The
 * tests type lower-case letters and check the status from run, the order and counts of texts in
 * out, and entered. The last test sets data contexts and looks them up by class.
 */
package com.ibm.cic.common.core.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.ConIOSimple;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

/**
 * Drives console sessions with typed input: menus, navigation, re-asking and entered text.
 */
public class ConManagerTest {

	/**
	 * Holds all printed text; JUnit makes a new instance for each test, so each session starts
	 * with an empty buffer.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Collects the numbers the E prompt accepted; the inner classes add to it.
	 */
	private final List<String> entered = new ArrayList<String>();

	/** A menu page: "A" opens a second menu, "E" asks for text, "X" exits. */
	class MenuPage extends AConPage {
		MenuPage(IConManager m) {
			super(m);
		}

		@Override
		public void init() {
			ConViewList list = new ConViewList("Menu", true);
			// Each choice of A creates a new SecondPage.
			list.addEntry("Open second", "A", new ConActionAddPage() {
				@Override
				protected AConPage createNewPage(IConManager a_manager) {
					return new SecondPage(a_manager);
				}
			});
			list.addEntry("Enter a number", "E", ConPageEnterPath.getEnterPathPageAction("Number", "Type a number:",
					new ConPageEnterPath.ConActionEnterPath() {
						@Override
						protected IStatus processInput() {
							// A non-number returns an error status, and the prompt is shown again,
							// as the re-ask test counts.
							try {
								entered.add(String.valueOf(Integer.parseInt(getInput())));
								return Status.OK_STATUS;
							} catch (NumberFormatException e) {
								return new Status(IStatus.ERROR, "test", "Not a number: " + getInput()); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}));
			list.addEntry("Exit", "X", ConActionExit.INSTANCE);
			addView(list);
			super.init();
		}
	}

	class SecondPage extends AConPage {
		SecondPage(IConManager m) {
			super(m);
		}

		@Override
		public void init() {
			ConViewList list = new ConViewList("Second", true);
			// B leads back to the previous page, which is the menu.
			list.addEntry("Back", "B", ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
			addView(list);
			super.init();
		}
	}

	class Manager extends AConManager {
		Manager(String input) {
			// Input bytes use the platform charset; the print stream flushes automatically into
			// out.
			super(new ConIOSimple(new ByteArrayInputStream(input.getBytes()), new PrintStream(out, true)), "App");
		}

		@Override
		protected AConPage getWelcomePage() {
			return new MenuPage(this);
		}
	}

	@Test
	public void menuNavigationAndExit() {
		// "a" opens Second, "b" goes back, and "x" exits with an OK status.
		IStatus status = new Manager("a\nb\nx\n").run();
		assertTrue(status.isOK());
		String text = out.toString();
		// "Second" appears after the first menu, and the menu appears once more after it.
		assertTrue(text.indexOf("Second") > text.indexOf("Open second"));
		assertTrue(text.lastIndexOf("Open second") > text.indexOf("Second"), "returned to the menu");
	}

	@Test
	public void unknownEntryIsReportedAndAskedAgain() {
		// "q" matches no entry; the reply quotes it and the menu is shown a second time.
		IStatus status = new Manager("q\nx\n").run();
		assertTrue(status.isOK());
		String text = out.toString();
		assertTrue(text.contains("\"q\""), text);
		assertEquals(2, count(text, "Open second"));
	}

	@Test
	public void endOfInputEndsTheSessionWithAnError() {
		// Input runs out on SecondPage without an exit, and run returns ERROR.
		IStatus status = new Manager("a\n").run();
		assertEquals(IStatus.ERROR, status.getSeverity());
	}

	@Test
	public void enteredTextIsAskedAgainOnErrorAndEmptyAnswerBacksOut() {
		// Trace: "e" shows the prompt (1); "abc" is rejected and the prompt is shown again (2);
		// "12" is accepted; "e" shows the prompt again (3); the empty line backs out and adds
		// nothing; "x" exits.
		new Manager("e\nabc\n12\ne\n\nx\n").run();
		assertEquals(1, entered.size());
		assertEquals("12", entered.get(0));
		String text = out.toString();
		assertTrue(text.contains("Not a number: abc"), text);
		assertEquals(3, count(text, "Type a number:"));
	}

	static class Ctxt extends AConDataCtxt {
		/**
		 * Set by dispose, so the test can see that replacing a context disposes the old one.
		 */
		boolean disposed;

		@Override
		public void dispose() {
			disposed = true;
		}
	}

	static class OtherCtxt extends AConDataCtxt {
	}

	@Test
	public void dataContextIsFoundByClassAndDisposedWhenReplaced() {
		Manager m = new Manager("");
		Ctxt c = new Ctxt();
		m.setDataContext(c);
		// Lookup matches the context's own class or a superclass; an unrelated class gives null.
		assertSame(c, m.getDataContext(Ctxt.class));
		assertSame(c, m.getDataContext(AConDataCtxt.class));
		assertNull(m.getDataContext(OtherCtxt.class));
		m.setDataContext(new OtherCtxt());
		assertTrue(c.disposed);
	}

	/**
	 * The search restarts at i + 1, so overlapping matches count: "aa" occurs twice in "aaa".
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

}
