/*
 * Runs the console through ConsoleSession to check its preference pages: a repository is added,
 * tested and removed; a location with no repository is refused; applied check boxes are kept; an
 * out-of-range proxy port is rejected; and the SSL and secure storage pages show their choices.
 * Tests that reuse one ConsoleSession share its data area, so a later run sees what an earlier run
 * applied.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The console's preferences: repositories, the check-box pages, proxy, SSL and secure storage. */
class ConsolePreferencesIT {

	@TempDir
	File area;

	/** A directory repository holding one offering. */
	private File repository() throws Exception {
		// Builds the smallest directory repository the console accepts here: a repository.config
		// with a layout policy and one offering file giving id, version and assembly.
		File dir = new File(area, "repo");
		new File(dir, "Offerings").mkdirs();
		Files.write(new File(dir, "repository.config").toPath(), "LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "Offerings/com.example.offering_1.2.0.offering").toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<?metadata version='0.0.4'?>\n"
				+ "<offering id='com.example.offering' version='1.2.0' assemblyId='com.example.assembly' assemblyVersion='1.2.0'>\n"
				+ "  <information name='Example'>An offering.</information>\n</offering>\n").getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	@Test
	void repositoryIsAddedTestedAndRemoved() throws Exception {
		ConsoleSession session = new ConsoleSession(area);
		String repo = repository().getAbsolutePath();
		session.run("p", "1", "d", repo, "a", "r", "x");
		// The second run opens the stored repository's entry; its output must show the path
		// checked, the repository's details and a successful connection test.
		String out = session.run("p", "1", "1", "3", "", "2", "a", "r", "x");
		assertTrue(out.contains("1. [X] " + repo), out);
		assertTrue(out.contains("Repository: " + repo + "\n"), out);
		assertTrue(out.contains("The repository was connected."), out);
		// The third run's answers leave the repository out; since run returns output from the
		// welcome menu on, the path must not appear anywhere in it.
		out = session.run("p", "1", "p", "r", "x");
		assertFalse(out.contains(repo), out);
	}

	@Test
	void locationWithoutRepositoryIsNotAdded() throws Exception {
		File empty = new File(area, "empty");
		empty.mkdirs();
		// The directory exists but has no repository.config, so connecting fails; the blank answer
		// gets past the error before the list is shown again.
		String out = new ConsoleSession(area).run("p", "1", "d", empty.getAbsolutePath(), "", "p", "r", "x");
		assertTrue(out.contains("Cannot connect to the repository at " + empty.getAbsolutePath()), out);
		assertFalse(out.contains("1. [X] " + empty.getAbsolutePath()), out);
	}

	@Test
	void appliedCheckBoxesAreKeptForTheNextSession() throws Exception {
		ConsoleSession session = new ConsoleSession(area);
		// The first run ticks and applies the first box on pages 2, 3 and 8; the second run only
		// views them, so the ticks must come from the saved preferences.
		session.run("p", "2", "1", "a", "3", "1", "a", "8", "1", "a", "r", "x");
		String out = session.run("p", "2", "p", "3", "p", "8", "p", "r", "x");
		assertTrue(out.contains("[X] Show the internal version numbers"), out);
		assertTrue(out.contains("[X] Save the files needed for rollback"), out);
		assertTrue(out.contains("[X] Whether to search for updates of this program."), out);
	}

	@Test
	void proxyPortOutOfRangeIsRefusedAndAskedAgain() throws Exception {
		// 70000 is above 65535 and is refused, so the port is asked for again and 8080 is taken
		// instead.
		String out = new ConsoleSession(area).run("p", "5", "1", "h", "proxy.example.com", "o", "70000", "8080", "a", "5", "p", "r", "x");
		// The error is followed directly by the same prompt, which shows the wrong port was not
		// saved.
		assertTrue(out.contains("Error: The port must be a number from 0 to 65535.\nEnter the proxy port number:"), out);
		assertTrue(out.contains("Proxy host proxy.example.com") && out.contains("Proxy port 8080"), out);
	}

	@Test
	void sslAndSecureStoragePagesShowTheirChoices() throws Exception {
		String out = new ConsoleSession(area).run("p", "4", "1", "p", "7", "p", "r", "x");
		assertTrue(out.contains("2. [ ] Permanently") && out.contains("3. [X] For this session only"), out);
		assertTrue(out.contains("Storage location: ") && out.contains("Use a master password"), out);
	}
}
