/*
 * Checks the welcome menu through ConsoleSession: its listed entries, the refusal of an unknown
 * entry, About, the log view with its severity filter, and the empty package and history views of
 * a fresh data area.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The console's welcome menu, About and Exit, and the views of logs, installed packages and history. */
class ConsoleWelcomeIT {

	@TempDir
	File area;

	@Test
	void welcomeMenuListsItsEntriesAndExitEndsTheSession() throws Exception {
		String out = new ConsoleSession(area).run("x");
		for (String entry : new String[] { "1. Install", "2. Update", "3. Modify", "4. Roll Back", "5. Uninstall", "L. View logs",
				"S. View installation history", "V. View installed packages", "P. Preferences", "A. About", "X. Exit" })
			assertTrue(out.contains(entry), out);
	}

	@Test
	void wrongEntryIsRefusedAndTheMenuAskedAgain() throws Exception {
		String out = new ConsoleSession(area).run("q", "x");
		assertTrue(out.contains("The entry \"q\" is not valid."), out);
		// Two different positions of X. Exit mean the menu was printed again after the refusal.
		assertTrue(out.indexOf("X. Exit") != out.lastIndexOf("X. Exit"), out);
	}

	@Test
	void aboutShowsTheProductAndTheRunningVersion() throws Exception {
		String out = new ConsoleSession(area).run("a", "", "x");
		// (?s) lets .* cross line breaks, so a version of the form digits dot digits can appear
		// anywhere in the output.
		assertTrue(out.contains("About Installer") && out.matches("(?s).*Version \\d+\\.\\d+.*"), out);
	}

	@Test
	void logFilesOpenTheirEntriesFilteredBySeverity() throws Exception {
		ConsoleSession session = new ConsoleSession(area);
		// A first session that only exits, so the second session has a log file to list and open.
		session.run("x");
		String out = session.run("l", "1", "i", "f", "o", "x");
		assertTrue(out.contains("Log files in ") && out.contains("1. ") && out.contains(".xml"), out);
		assertTrue(out.contains("I. [X] Information") && out.contains(": Information "), out);
		assertTrue(out.contains("Return to the list of log files"), out);
	}

	@Test
	void emptyDataLocationHasNoPackagesAndNoHistory() throws Exception {
		String out = new ConsoleSession(area).run("v", "", "s", "", "x");
		assertTrue(out.contains("No packages are installed."), out);
		assertTrue(out.contains("There is no installation history."), out);
	}
}
