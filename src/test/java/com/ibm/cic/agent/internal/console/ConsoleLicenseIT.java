/*
 * Drives the console's Install wizard through the licence page of a licensed offering copied into
 * the test's temporary area. The offering is edited on the way so that it names an install
 * location and a language. One console session views the licence, declines it, accepts it and
 * installs. The test then checks the licence text, the refusal message, the page shown while
 * declined, the accepted install and the installed directory.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Install wizard's licence page, on the licensed offering of src/test/resources/agent/licrepo. */
class ConsoleLicenseIT {

	/**
	 * JUnit gives each test a fresh directory; it holds the repository copy, the install location
	 * and ConsoleSession's data and work areas.
	 */
	@TempDir
	File area;

	@Test
	void licencePageShowsTheLicenceAndOnlyAnAcceptanceLeadsOn() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		String source = "src/test/resources/agent/licrepo/";
		String name = "Offerings/com.example.licensed_1.0.0.offering";
		String plugin = "plugins/com.example.licensed.license_1.0.0.jar";
		new File(repo, "Offerings").mkdirs();
		new File(repo, "plugins").mkdirs();
		Files.copy(Paths.get(source, "repository.config"), new File(repo, "repository.config").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Only the repository configuration and the licence plugin are copied as they are; the
		// offering is read and rewritten below, so its copy is not made here.
		Files.copy(Paths.get(source, plugin), new File(repo, plugin).toPath(), StandardCopyOption.REPLACE_EXISTING);
		String offering = new String(Files.readAllBytes(Paths.get(source, name)), StandardCharsets.UTF_8);
		// Inserts an install location and an English locale just before the default.profile
		// property so the wizard proposes inst; if the offering lacks that exact text, replace
		// leaves it unchanged.
		offering = offering.replace("<property name='default.profile'", "<property name='default.location.linux' value='" + inst + "'/>\n  <property name='localeLanguages' value='en'/>\n  <property name='default.profile'");
		Files.write(new File(repo, name).toPath(), offering.getBytes(StandardCharsets.UTF_8));

		// view the licence, decline it (Next is refused), then accept it and install
		String out = new ConsoleSession(area).run("p", "1", "d", repo.getPath(), "a", "r", "1", "1", "1", "n",
				"1", "r", "d", "n", "r", "n", "a", "n", "n", "n", "n", "i", "f", "x");
		assertTrue(out.contains("1. Licensed Tool - Example Licence Agreement") && out.contains("EXAMPLE LICENCE AGREEMENT"), out);
		assertTrue(out.contains("You must accept the terms of the license agreements to install the packages."), out);
		// While D is chosen, the page ends with only Back and Cancel, so the output shows that no
		// Next step is offered for a declined licence.
		assertTrue(out.contains("D. [X] I do not accept the terms in the license agreement\n\n     B. Back,    C. Cancel"), out);
		assertTrue(out.contains("A. [X] I accept the terms in the license agreement") && out.contains("The packages were installed."), out);
		// A bin directory under inst shows the install went to the location inserted into the
		// offering.
		assertTrue(new File(inst, "bin").isDirectory(), out);
	}
}
