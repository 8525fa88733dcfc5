/*
 * Drives the console's Install, Update, Modify, Rollback and Uninstall wizards and its history
 * view by feeding scripted answers to ConsoleSession. The repositories are built in the temporary
 * area from test offerings. addOffering copies an offering and repository.config, adding an
 * English locale and optionally a default Linux install location. install runs the INSTALL answers
 * to put 1.0.0 with its default feature in place, and installAndUpdate then moves it to 2.0.0.
 * Later tests start from that state and read data/installed.xml or the install directory to see
 * what a wizard did. Some tests first install extra packages with bin/agent install.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The console's wizards on a directory repository holding the model tests' sample offering or the agent's test offerings. */
class ConsoleInstallIT {

	/**
	 * Index 3 is null and must be replaced with the repository path. Callers do this on a clone,
	 * so the shared array keeps its null for the next test.
	 */
	private static final String[] INSTALL = { "p", "1", "d", null, "a", "r", "1", "1", "1", "n", "n", "n", "n", "i", "f", "x" };

	@TempDir
	File area;

	/** Copies an offering of src/test/resources/agent/repo into the repository at repo, with its default location inst (none when null). */
	private void addOffering(File repo, String version, File inst) throws Exception {
		// REPLACE_EXISTING lets a second call for 2.0.0 on the same repository overwrite
		// repository.config instead of failing.
		new File(repo, "Offerings").mkdirs();
		Files.copy(Paths.get("src/test/resources/agent/repo/repository.config"), new File(repo, "repository.config").toPath(), StandardCopyOption.REPLACE_EXISTING);
		String name = "Offerings/com.example.tool_" + version + ".offering";
		String offering = new String(Files.readAllBytes(Paths.get("src/test/resources/agent/repo", name)), StandardCharsets.UTF_8);
		// With inst null only the locale property is added, which leaves the offering without a
		// default location.
		offering = offering.replace("<property name='default.profile'", (inst == null ? "" : "<property name='default.location.linux' value='" + inst + "'/>\n  ")
				+ "<property name='localeLanguages' value='en'/>\n  <property name='default.profile'");
		Files.write(new File(repo, name).toPath(), offering.getBytes(StandardCharsets.UTF_8));
	}

	/** Installs the test offering 1.0.0 with its default feature core through the Install wizard; returns the output. */
	private String install(File repo, File inst) throws Exception {
		addOffering(repo, "1.0.0", inst);
		String[] answers = INSTALL.clone();
		answers[3] = repo.getPath();
		return new ConsoleSession(area).run(answers);
	}

	@Test
	void installWizardWalksToTheSummaryAndSavesTheResponseFile() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		new File(repo, "Offerings").mkdirs();
		// This repository holds the model tests' sample offering, saved under the com.example.tool
		// 1.0.0 file name, with its own repository.config.
		Files.write(new File(repo, "repository.config").toPath(), "LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n".getBytes(StandardCharsets.UTF_8));
		String offering = new String(Files.readAllBytes(Paths.get("src/test/resources/com/ibm/cic/common/core/model/sample.offering")), StandardCharsets.UTF_8);
		offering = offering.replace("<property name='default.profile'", "<property name='default.location.linux' value='" + inst + "'/>\n  <property name='default.profile'");
		Files.write(new File(repo, "Offerings/com.example.tool_1.0.0.offering").toPath(), offering.getBytes(StandardCharsets.UTF_8));
		File response = new File(area, "install.xml");

		// Near the end, g and the path save the response file rather than going on to install.
		String out = new ConsoleSession(area).run("p", "1", "d", repo.getPath(), "a", "r",
				"1", "1", "1", "n", "n", "n", "1", "n", "1", "n", "g", response.getPath(), "c", "x");
		// The package is listed unticked first and ticked after it is chosen.
		assertTrue(out.contains("1. [ ] Example Tool 1.0.0") && out.contains("1. [X] Example Tool 1.0.0"), out);
		assertTrue(out.contains("Installation directory: " + inst), out);
		// the default feature is ticked; without a chosen feature the page offers no Next
		assertTrue(out.contains("1. [X] Core files\n") && out.contains("1. [ ] Core files") && out.contains("The entry \"n\" is not valid."), out);
		assertTrue(out.contains("1. [X] Core files") && out.contains("Installation directory     :  " + inst), out);
		String xml = new String(Files.readAllBytes(response.toPath()), StandardCharsets.UTF_8);
		// The response file records the offering id, version, profile and the chosen feature core,
		// and the repository location as given.
		assertTrue(xml.contains("<offering id='com.example.tool' version='1.0.0' profile='Example Tool' features='core'/>"), xml);
		assertTrue(xml.contains("<repository location='" + repo + "'/>"), xml);
		// The absence of {0} shows that the message's placeholder was filled with the path.
		assertTrue(out.contains("The response file was saved:\n        " + response) && !out.contains("{0}"), out);
	}

	@Test
	void installWizardInstallsTheDefaultFeatureAndShowsTheCompletionPage() throws Exception {
		File inst = new File(area, "inst");
		String out = install(new File(area, "repo"), inst);
		assertTrue(out.contains("The packages were installed."), out);
		// bin without doc shows that only the default feature was installed.
		assertTrue(new File(inst, "bin").isDirectory() && !new File(inst, "doc").exists(), out);
		String installed = new String(Files.readAllBytes(new File(area, "data/installed.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(installed.contains("id='com.example.tool' version='1.0.0'"), installed);
	}

	@Test
	void installWizardOffersADirectoryForAnOfferingWithoutADefaultLocation() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		addOffering(repo, "1.0.0", null);
		// Without a default location the page suggests a directory under /opt. m and the inst path
		// replace it before the install.
		String out = new ConsoleSession(area).run("p", "1", "d", repo.getPath(), "a", "r", "1", "1", "1", "n", "n", "m", inst.getPath(), "n", "n", "i", "f", "x");
		assertTrue(out.contains("Installation directory: /opt/IBM/Example Tool") && out.contains("The packages were installed."), out);
		assertTrue(new File(inst, "bin").isDirectory(), out);
	}

	@Test
	void installFailingOnANonEmptyDirectoryTellsWhyAndSucceedsInAnotherOne() throws Exception {
		File repo = new File(area, "repo");
		File full = new File(area, "full");
		File inst = new File(area, "inst");
		full.mkdirs();
		// A one-byte file makes full non-empty, and the offering's default location points there,
		// so the first attempt must fail.
		Files.write(new File(full, "file").toPath(), new byte[1]);
		addOffering(repo, "1.0.0", full);
		// After the failure, the script views the details, goes back to the location page and
		// changes the directory to inst before installing again.
		String out = new ConsoleSession(area).run("p", "1", "d", repo.getPath(), "a", "r", "1", "1", "1", "n", "n", "n", "n", "i", "v", "o",
				"b", "b", "b", "m", inst.getPath(), "n", "n", "i", "f", "x");
		// The details nest the errors: the install error wraps another install error, which wraps
		// the message that the directory is not empty.
		assertTrue(out.contains("Error: Error installing Example Tool.") && out.contains("Reason: Error installing Example Tool.\nDetails:\n"
				+ "  Error: Error installing Example Tool.\n    Error: The installation directory " + full + " is not empty."), out);
		assertTrue(out.contains("The packages were installed.") && new File(inst, "bin").isDirectory(), out);
	}

	/** Offerings of one profileShare value: the installed package group is offered to the second one and takes it. */
	@Test
	void installWizardOffersTheExistingPackageGroupThatCanTakeThePackage() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		addOffering(repo, "1.0.0", inst);
		File tool = new File(repo, "Offerings/com.example.tool_1.0.0.offering");
		// Both offerings get the same profileShare value, so the second one may join the group
		// created by the first.
		String share = "<property name='profileShare' value='example'/>\n  <property name='default.profile'";
		Files.write(tool.toPath(), new String(Files.readAllBytes(tool.toPath()), StandardCharsets.UTF_8).replace("<property name='default.profile'", share).getBytes(StandardCharsets.UTF_8));
		String[] answers = INSTALL.clone();
		answers[3] = repo.getPath();
		new ConsoleSession(area).run(answers);
		String other = new String(Files.readAllBytes(Paths.get("src/test/resources/agent/otherrepo/Offerings/com.example.other_1.0.0.offering")), StandardCharsets.UTF_8);
		// The other offering gets no default location. It lands in the existing group's directory,
		// which is why inst/other is checked.
		other = other.replace("<property name='default.profile'", "<property name='localeLanguages' value='en'/>\n  " + share);
		Files.write(new File(repo, "Offerings/com.example.other_1.0.0.offering").toPath(), other.getBytes(StandardCharsets.UTF_8));
		String out = new ConsoleSession(area).run("1", "2", "1", "n", "2", "n", "n", "i", "f", "x");
		assertTrue(out.contains("Existing package groups:\n     2. [ ] Example Tool") && out.contains("The packages were installed."), out);
		assertTrue(new File(inst, "other").isDirectory(), out);
	}

	@Test
	void uninstallWizardRemovesTheInstalledPackage() throws Exception {
		File inst = new File(area, "inst");
		install(new File(area, "repo"), inst);
		String out = new ConsoleSession(area).run("5", "n", "1", "n", "u", "f", "x");
		assertTrue(out.contains("1. [X] Example Tool 1.0.0") && out.contains("The packages were uninstalled."), out);
		File installed = new File(area, "data/installed.xml");
		// The test passes whether installed.xml is removed or only loses the offering's entry.
		assertTrue(!installed.exists() || !new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8).contains("com.example.tool"), out);
	}

	/** Two packages in one group, one ticked: Clear all and Select all each take their own key. */
	@Test
	void uninstallWizardClearsAndSelectsAllPackages() throws Exception {
		// The command-line install puts both offerings, taken from two comma-separated
		// repositories, into one install directory and so into one package group. inheritIO sends
		// the agent's output to the test's own console.
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "install", "com.example.tool_1.0.0", "com.example.other_1.0.0",
				"-repositories", new File("src/test/resources/agent/repo").getAbsolutePath() + "," + new File("src/test/resources/agent/otherrepo").getAbsolutePath(),
				"-installationDirectory", new File(area, "inst").getPath(), "-acceptLicense", "-dataLocation", new File(area, "data").getPath()).inheritIO();
		pb.environment().put("CIC_WORK_AREA", new File(area, "work").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS) && p.exitValue() == 0);
		// 0 clears every tick and a ticks every package. Neither key may be refused as not valid.
		String out = new ConsoleSession(area).run("5", "n", "1", "0", "a", "c", "x");
		assertTrue(out.contains("0. Clear all\n     A. Select all") && !out.contains("is not valid"), out);
		assertTrue(out.contains("1. [X] Other Tool 1.0.0\n     2. [X] Example Tool 1.0.0"), out);
	}

	@Test
	void updateWizardUpdatesTo200WithTheInstalledFeatureTicked() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		install(repo, inst);
		// 2.0.0 is added to the same repository that 1.0.0 came from, so the Update wizard finds
		// it there.
		addOffering(repo, "2.0.0", inst);
		String out = new ConsoleSession(area).run("2", "n", "n", "n", "u", "f", "x");
		// the features page opens with the installed feature ticked and offers Next
		assertTrue(out.contains("1. [X] Core files") && out.contains("The packages were updated."), out);
		// After the update, the install directory must contain lib and installed.xml must name
		// 2.0.0.
		assertTrue(new File(inst, "lib").isDirectory(), out);
		String installed = new String(Files.readAllBytes(new File(area, "data/installed.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(installed.contains("id='com.example.tool' version='2.0.0'"), installed);
	}

	/** The fix of 1.0.0 (src/test/resources/agent/fixrepo, installed with bin/agent) goes with the update to 2.0.0. */
	@Test
	void updateWizardTakesAlongTheFixThatNoLongerApplies() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		install(repo, inst);
		// The fix is installed from its own repository into the same directory as 1.0.0, before
		// 2.0.0 exists in the repository.
		ProcessBuilder fix = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "install", "com.example.tool.fix1_1.0.1", "-repositories",
				new File("src/test/resources/agent/fixrepo").getAbsolutePath(), "-installationDirectory", inst.getPath(), "-acceptLicense",
				"-dataLocation", new File(area, "data").getPath()).inheritIO();
		fix.environment().put("CIC_WORK_AREA", new File(area, "work").getPath());
		Process p = fix.start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS) && p.exitValue() == 0);
		addOffering(repo, "2.0.0", inst);
		String out = new ConsoleSession(area).run("2", "n", "n", "n", "u", "f", "x");
		assertTrue(out.contains("The packages were updated."), out);
		String installed = new String(Files.readAllBytes(new File(area, "data/installed.xml").toPath()), StandardCharsets.UTF_8);
		// Besides naming 2.0.0, installed.xml must no longer mention fix1 after the update.
		assertTrue(installed.contains("id='com.example.tool' version='2.0.0'") && !installed.contains("fix1"), installed);
	}

	/** Only the fix of 1.0.0 (src/test/resources/agent/fixrepo) is ticked: the summary lists it and Update installs it. */
	@Test
	void updateWizardInstallsAFixAlone() throws Exception {
		File repo = new File(area, "repo");
		File inst = new File(area, "inst");
		install(repo, inst);
		new File(repo, "Fixes").mkdirs();
		// The fix file goes into the repository's Fixes folder so that the Update wizard finds it
		// next to the offering.
		Files.copy(Paths.get("src/test/resources/agent/fixrepo/Fixes/com.example.tool.fix1_1.0.1.fix"), new File(repo, "Fixes/com.example.tool.fix1_1.0.1.fix").toPath());
		String out = new ConsoleSession(area).run("2", "n", "a", "2", "n", "2", "n", "u", "f", "x");
		// The summary lists the package group, with its directory, and then the fix beneath it.
		assertTrue(out.contains("Packages\n     1-. Example Tool (" + inst + ")\n       2. Example Tool fix 1 1.0.1") && out.contains("The packages were updated."), out);
		assertTrue(new File(inst, "fix1").isDirectory(), out);
	}

	@Test
	void modifyWizardAddsTheDocumentationFeature() throws Exception {
		File inst = new File(area, "inst");
		install(new File(area, "repo"), inst);
		// Ticking feature 2 adds the documentation, so doc must appear in the install directory.
		String out = new ConsoleSession(area).run("3", "n", "2", "n", "m", "f", "x");
		assertTrue(out.contains("1. [X] Core files") && out.contains("The packages were modified."), out);
		assertTrue(new File(inst, "doc").isDirectory(), out);
	}

	/** Installs 1.0.0 and updates it to 2.0.0 through the console. */
	private void installAndUpdate(File repo, File inst) throws Exception {
		install(repo, inst);
		addOffering(repo, "2.0.0", inst);
		new ConsoleSession(area).run("2", "n", "n", "n", "u", "f", "x");
	}

	@Test
	void rollbackWizardReturnsTo100AndTheHistoryTellsOfIt() throws Exception {
		installAndUpdate(new File(area, "repo"), new File(area, "inst"));
		ConsoleSession session = new ConsoleSession(area);
		// Rollback is enabled on the session before run, because the Rollback wizard is used in
		// this session.
		session.rollbackEnabled = true;
		String out = session.run("4", "n", "2", "n", "r", "f", "s", "o", "x");
		assertTrue(out.contains("2. [X] Version(s): 1.0.0") && out.contains("The packages were rolled back."), out);
		String installed = new String(Files.readAllBytes(new File(area, "data/installed.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(installed.contains("id='com.example.tool' version='1.0.0'") && !installed.contains("version='2.0.0'"), installed);
		// The history shown after the rollback must report it as successful.
		assertTrue(out.contains("Rollback       : Successful"), out);
	}

	@Test
	void historyAndInstalledPackagesShowWhatWasInstalled() throws Exception {
		installAndUpdate(new File(area, "repo"), new File(area, "inst"));
		String out = new ConsoleSession(area).run("s", "o", "v", "1", "o", "o", "x");
		// (?s) lets . match line breaks. The history must show 1.0.0 before 2.0.0, with any text
		// between them.
		assertTrue(out.matches("(?s).*Installation history:.*Example Tool  1\\.0\\.0.*Example Tool  2\\.0\\.0.*"), out);
		// The installed packages view lists the group first and then the package at version 2.0.0.
		assertTrue(out.contains("Installed packages:\n     1-. Example Tool\n       2. Example Tool 2.0.0"), out);
		// the package group's details show the agent's shared resources directory
		assertTrue(out.contains("Shared resources directory :  /") && !out.contains("Shared resources directory :  null"), out);
	}
}
