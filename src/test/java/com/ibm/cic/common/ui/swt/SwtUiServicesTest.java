/*
 * Runs SwtUiServices on a live SWT display: an about dialog filled from setters, a clipboard text
 * round trip, and a bold style range on styled text. Each test gets a new shell and display in
 * open and loses both in close, so no widget outlives a test.
 */
package com.ibm.cic.common.ui.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.ui.services.IAboutDialogService;
import com.ibm.cic.common.ui.services.IClipboard;
import com.ibm.cic.common.ui.services.IStyledText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Runs the desktop user interface services on a real SWT display (an X server,
 * e.g. Xvfb); skipped where DISPLAY is not set.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class SwtUiServicesTest {

	private Display display;
	private Shell shell;
	private final SwtUiServices services = new SwtUiServices();

	@BeforeEach
	void open() {
		// Display.getDefault creates a display for this thread when none exists; since close
		// disposes it, each test gets a fresh one.
		display = Display.getDefault();
		shell = new Shell(display);
	}

	@AfterEach
	void close() {
		shell.dispose();
		// The shell is disposed before its display, which owns it.
		display.dispose();
	}

	@Test
	void aboutDialogShowsTheServiceValuesAndIsAnswered() {
		IAboutDialogService about = services.getAboutDialog(shell);
		about.setFullProductName("Test Product");
		about.setExternalVersion("1.2.3");
		about.setInternalVersion("1.2.3.20260101");
		about.setArchitecture("64-bit");
		final List<String> shown = new ArrayList<String>();
		// Queued to run once the dialog's event loop dispatches: it records the title and label
		// texts of each other visible shell, then closes that shell so run can return.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					// Skips the test's own shell, leaving only the dialog.
					if (s != shell && s.isVisible()) {
						shown.add(s.getText());
						collectLabels(s, shown);
						s.close();
					}
				}
			}
		});
		about.run(); // blocks until the runnable above closes the dialog
		// The title is added before the labels, so the first entry is the dialog title.
		assertEquals("About Test Product", shown.get(0));
		assertTrue(shown.contains("Version: 1.2.3"), shown.toString());
		assertTrue(shown.contains("Internal version: 1.2.3.20260101"), shown.toString());
		assertTrue(shown.contains("Architecture: 64-bit"), shown.toString());
	}

	/**
	 * Walks the widget tree depth first, adding the text of each Label met, parents before
	 * children.
	 */
	private static void collectLabels(Control c, List<String> out) {
		if (c instanceof Label) {
			out.add(((Label) c).getText());
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				collectLabels(child, out);
			}
		}
	}

	@Test
	void clipboardCarriesText() {
		IClipboard clipboard = services.createClipboard(display);
		try {
			// Data and transfer arrays are parallel: entry i is sent with transfer i.
			clipboard.setContents(new Object[] { "copied text" }, new Transfer[] { TextTransfer.getInstance() });
			assertEquals("copied text", clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			// Disposed in finally so the clipboard is released even when the assertion fails.
			clipboard.dispose();
		}
	}

	@Test
	void styleRangeCoversTheFirstCharacters() {
		IStyledText text = services.createStyledText(shell, SWT.NONE);
		text.setText("bold plain");
		// Styles the first four characters, the word bold, and nothing after them.
		services.setStyleRange(text, SWT.BOLD, 4);
		StyledText styled = (StyledText) text.getControl();
		assertEquals(SWT.BOLD, styled.getStyleRangeAtOffset(0).fontStyle);
		// Offset 5 is the p of plain, past the styled range, so no style range covers it.
		assertNull(styled.getStyleRangeAtOffset(5));
	}
}
