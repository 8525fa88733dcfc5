package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The console's Install wizard on a directory repository holding the model tests' sample offering. */
class ConsoleInstallIT {

	@TempDir
	File area;

	@Test
	void installWizardWalksToTheSummaryAndSavesTheResponseFile() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		new File(repo, "Offerings").mkdirs();
		Files.write(new File(repo, "repository.config").toPath(), "LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n".getBytes(StandardCharsets.UTF_8));
		String offering = new String(Files.readAllBytes(Paths.get("src/test/resources/com/ibm/cic/common/core/model/sample.offering")), StandardCharsets.UTF_8);
		offering = offering.replace("<property name='default.profile'", "<property name='default.location.linux' value='" + inst + "'/>\n  <property name='default.profile'");
		Files.write(new File(repo, "Offerings/com.example.tool_1.0.0.offering").toPath(), offering.getBytes(StandardCharsets.UTF_8));
		File response = new File(area, "install.xml");

		String out = new ConsoleSession(area).run("p", "1", "d", repo.getPath(), "a", "r",
				"1", "1", "1", "n", "n", "n", "n", "1", "n", "g", response.getPath(), "c", "x");
		assertTrue(out.contains("1. [ ] Example Tool 1.0.0") && out.contains("1. [X] Example Tool 1.0.0"), out);
		assertTrue(out.contains("Installation directory: " + inst), out);
		// the features page offers no Next until a feature is chosen
		assertTrue(out.contains("1. [ ] Core files") && out.contains("The entry \"n\" is not valid."), out);
		assertTrue(out.contains("1. [X] Core files") && out.contains("Installation directory     :  " + inst), out);
		String xml = new String(Files.readAllBytes(response.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<offering id='com.example.tool' version='1.0.0' profile='Example Tool' features='core'/>"), xml);
		assertTrue(xml.contains("<repository location='" + repo + "'/>"), xml);
	}
}
