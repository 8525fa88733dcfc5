/*
 * Runs the agent as a separate process through AgentRun, one invocation per command, and checks
 * its exit code and console output together with the files it leaves in the data location. Each
 * test gets a fresh temporary work directory, so installations, the data directory and any derived
 * repositories start empty. Several tests copy the shared repository and rewrite its offering text
 * to produce variants. The rollbackEnabled flag adds the one system property that rollback needs.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's install jobs, started the way their user starts them (bin/agent), against the
 * directory repository of src/test/resources/agent/repo: two versions of one offering with the
 * features core and docs, whose units make directories in the installation directory.
 */
class AgentInstallIT {

	/**
	 * Made absolute from the project directory, so the path handed to the agent does not depend on
	 * the agent's own working directory.
	 */
	private static final String REPO = new File("src/test/resources/agent/repo").getAbsolutePath();

	/**
	 * JUnit creates a new directory for each test method, so no install state carries over between
	 * tests.
	 */
	@TempDir
	File work;

	/** Rollback is refused unless the agent runs with -Dcic.agent.enableRollback=true. */
	private boolean rollbackEnabled;

	/** Runs bin/agent with a data location of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		// When rollback is not enabled, null is passed in place of the property.
		return run(builder(work, args), rollbackEnabled ? "-Dcic.agent.enableRollback=true" : null);
	}

	private String[] install(String id, File dir) throws Exception {
		// Every install uses the same shared resources directory under work and accepts the
		// license, so a second install into one directory reuses both.
		return agent("install", id, "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
	}

	@Test
	void listAvailablePackagesListsBothVersionsWithTheirFeatures() throws Exception {
		String[] r = agent("listAvailablePackages", "-repositories", REPO, "-features");
		// The output serves as the failure message, so a nonzero exit code shows what the agent
		// printed.
		assertEquals("0", r[0], r[1]);
		// Each available version is printed as "id_version : features", and both must appear.
		assertTrue(r[1].contains("com.example.tool_1.0.0 : core,docs") && r[1].contains("com.example.tool_2.0.0 : core,docs"), r[1]);
	}

	@Test
	void installLandsTheFilesAndTheListsAndRecordsShowIt() throws Exception {
		File dir = new File(work, "tool");
		String[] r = install("com.example.tool_1.0.0", dir);
		assertEquals("0", r[0], r[1]);
		// the default feature core is installed, docs is not
		assertTrue(new File(dir, "bin").isDirectory());
		assertTrue(!new File(dir, "doc").exists());
		String installed = read(new File(work, "data/installed.xml"));
		// installed.xml records the id, version and path as single-quoted attributes; the path
		// must equal dir.getPath() exactly.
		assertTrue(installed.contains("id='com.example.tool' version='1.0.0'") && installed.contains("path='" + dir.getPath() + "'"), installed);
		// The history file for the offering must record the same id and version.
		assertTrue(read(new File(work, "data/histories/Example_Tool.xml")).contains("id='com.example.tool' version='1.0.0'"));

		r = agent("listInstalledPackages");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool_1.0.0"), r[1]);
		// listInstalledFeatures takes the package id without a version, plus the directory.
		r = agent("listInstalledFeatures", "com.example.tool", "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("core") && !r[1].contains("docs"), r[1]);
		r = agent("listInstallationDirectories");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains(dir.getPath()), r[1]);
	}

	/** A registry property without a value is skipped; the profile around it is still read. */
	@Test
	void aRegistryPropertyWithoutValueLeavesItsProfileInstalled() throws Exception {
		assertEquals("0", install("com.example.tool_1.0.0", new File(work, "tool"))[0]);
		File registry = new File(work, "data/installRegistry.xml");
		// Inserts an empty property element right after the product profile's opening tag. This
		// only works while the registry writes the text kind='product'> exactly that way.
		write(registry, read(registry).replace("kind='product'>", "kind='product'>\n    <property name='note'/>"));
		String[] r = agent("listInstalledPackages");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool_1.0.0"), r[1]);
	}

	@Test
	void installOfAnUnknownPackageFails() throws Exception {
		String[] r = install("com.example.nosuch_1.0.0", new File(work, "none"));
		assertNotEquals("0", r[0], r[1]);
		// The message gives the id and the version separately.
		assertTrue(r[1].contains("Cannot find the package com.example.nosuch version 1.0.0."), r[1]);
	}

	/** An offering's maximum length of the shared resources directory refuses a longer one, and the message names the limit. */
	@Test
	void installRefusesASharedResourcesDirectoryLongerThanTheOfferingAllows() throws Exception {
		File repo = new File(work, "lenrepo");
		// Only repository.config and the 1.0.0 offering are copied, so this repository offers a
		// single version.
		write(new File(repo, "repository.config"), read(new File(REPO, "repository.config")));
		// The limit goes before the offering's first property element. A 10-character limit is
		// shorter than any path under the temporary directory, so the install must be refused;
		// only the message is checked, not the exit code.
		write(new File(repo, "Offerings/com.example.tool_1.0.0.offering"), read(new File(REPO, "Offerings/com.example.tool_1.0.0.offering"))
				.replaceFirst("<property ", "<property name='maxCacheLocationPathLength.linux' value='10'/><property "));
		String[] r = agent("install", "com.example.tool_1.0.0", "-repositories", repo.getPath(), "-installationDirectory",
				new File(work, "tool").getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertTrue(r[1].contains("The shared resources directory for Example Tool must not be longer than 10 characters."), r[1]);
	}

	@Test
	void installOfTheNewerVersionUpdatesThePackage() throws Exception {
		File dir = new File(work, "tool");
		assertEquals("0", install("com.example.tool_1.0.0", dir)[0]);
		String[] r = install("com.example.tool_2.0.0", dir);
		assertEquals("0", r[0], r[1]);
		// version 2.0.0 adds the directory lib
		assertTrue(new File(dir, "lib").isDirectory());
		r = agent("listInstalledPackages", "-long");
		// Matching "com.example.tool_1.0.0 :" looks for 1.0.0 as a listed entry rather than any
		// occurrence of the text.
		assertTrue(r[1].contains("com.example.tool_2.0.0") && !r[1].contains("com.example.tool_1.0.0 :"), r[1]);
	}

	/**
	 * An offering whose assembly and unit are files of their own (ShareableEntities, as the Build task writes them) is
	 * resolved when it updates the installed version: the units of 2.0.0 are installed.
	 */
	@Test
	void installOfTheNewerVersionUpdatesAnOfferingWithSeparateEntities() throws Exception {
		File repo = new File(work, "serepo");
		write(new File(repo, "repository.config"), read(new File(REPO, "repository.config")));
		// Each separate entity file starts with an XML declaration and the metadata processing
		// instruction.
		String head = "<?xml version='1.0' encoding='UTF-8'?>\n<?metadata version='0.0.4'?>\n";
		for (String v : new String[] { "1.0.0", "2.0.0" }) {
			String offering = read(new File(REPO, "Offerings/com.example.tool_" + v + ".offering"));
			// (?s) lets .* cross lines. The greedy match removes everything from the first
			// indented <assembly to the last </su> and its newline, which requires the assembly to
			// come before the unit in the offering text.
			write(new File(repo, "Offerings/com.example.tool_" + v + ".offering"), offering.replaceAll("(?s)  <assembly.*</su>\n", ""));
			// The capture group reduces the same text to just the assembly element.
			write(new File(repo, "ShareableEntities/com.example.tool.main_" + v + ".assembly"), head + offering.replaceAll("(?s).*(<assembly.*</assembly>).*", "$1"));
			// The same approach reduces the text to just the su element, from the first "<su " to
			// the last "</su>".
			write(new File(repo, "ShareableEntities/com.example.tool.su_" + v + ".su"), head + offering.replaceAll("(?s).*(<su .*</su>).*", "$1"));
		}
		File dir = new File(work, "tool");
		// 1.0.0 and then 2.0.0 go into one directory, so the second install is an update resolved
		// from the separate files.
		for (String v : new String[] { "1.0.0", "2.0.0" }) {
			String[] r = agent("install", "com.example.tool_" + v, "-repositories", repo.getPath(), "-installationDirectory", dir.getPath(),
					"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
			assertEquals("0", r[0], r[1]);
		}
		assertTrue(new File(dir, "lib").isDirectory());
	}

	/** An offering whose assembly is written inside it includes a unit that is a file of its own (ShareableEntities): it installs. */
	@Test
	void installOfAnInlineAssemblyIncludingASeparateUnit() throws Exception {
		File repo = new File(work, "surepo");
		write(new File(repo, "repository.config"), read(new File(REPO, "repository.config")));
		String offering = read(new File(REPO, "Offerings/com.example.tool_1.0.0.offering"));
		// Only the unit is cut out and the assembly stays inline; this unit file gets the metadata
		// instruction but no XML declaration.
		write(new File(repo, "Offerings/com.example.tool_1.0.0.offering"), offering.replaceAll("(?s)  <su .*</su>\n", ""));
		write(new File(repo, "ShareableEntities/com.example.tool.su_1.0.0.su"), "<?metadata version='0.0.4'?>\n"
				+ offering.replaceAll("(?s).*(<su .*</su>).*", "$1"));
		File dir = new File(work, "tool");
		String[] r = agent("install", "com.example.tool_1.0.0", "-repositories", repo.getPath(), "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory());
	}

	@Test
	void rollbackReturnsToTheEarlierVersionOnlyWhenEnabled() throws Exception {
		File dir = new File(work, "tool");
		assertEquals("0", install("com.example.tool_1.0.0", dir)[0]);
		assertEquals("0", install("com.example.tool_2.0.0", dir)[0]);
		// Without the property, the command must fail with the refusal message.
		String[] r = agent("rollback", "com.example.tool_1.0.0", "-installationDirectory", dir.getPath(), "-acceptLicense");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Rollback is not supported"), r[1]);
		// agent() reads the flag on each call, so only later calls carry the property.
		rollbackEnabled = true;
		r = agent("rollback", "com.example.tool_1.0.0", "-installationDirectory", dir.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		r = agent("listInstalledPackages");
		assertTrue(r[1].contains("com.example.tool_1.0.0") && !r[1].contains("com.example.tool_2.0.0"), r[1]);
	}

	@Test
	void modifyAddsAFeature() throws Exception {
		File dir = new File(work, "tool");
		assertEquals("0", install("com.example.tool_1.0.0", dir)[0]);
		String[] r = agent("modify", "com.example.tool", "-addFeatures", "docs", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "doc").isDirectory());
		r = agent("listInstalledFeatures", "com.example.tool", "-installationDirectory", dir.getPath());
		assertTrue(r[1].contains("core") && r[1].contains("docs"), r[1]);
	}

	@Test
	void modifyRemovesAFeatureAndKeepsTheRest() throws Exception {
		File dir = new File(work, "tool");
		assertEquals("0", install("com.example.tool_1.0.0", dir)[0]);
		// docs is added first so that the removal has something to remove.
		assertEquals("0", agent("modify", "com.example.tool", "-addFeatures", "docs", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-acceptLicense")[0]);
		String[] r = agent("modify", "com.example.tool", "-removeFeatures", "docs", "-repositories", REPO, "-installationDirectory",
				dir.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		r = agent("listInstalledFeatures", "com.example.tool", "-installationDirectory", dir.getPath());
		assertTrue(r[1].contains("core") && !r[1].contains("docs"), r[1]);
		// Removing a feature leaves the package itself installed.
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.tool_1.0.0"));
	}

	/** The fix of 1.0.0 (src/test/resources/agent/fixrepo) goes when its offering is updated to 2.0.0 or uninstalled. */
	@Test
	void updateAndUninstallTakeTheFixThatNoLongerApplies() throws Exception {
		String fixes = new File("src/test/resources/agent/fixrepo").getAbsolutePath();
		// There are two rounds in separate directories: one updates to 2.0.0, and for null the
		// directory is "toolnull" and the package is uninstalled. Both rounds share the data
		// location, so the second listing still shows the first round's 2.0.0; the check therefore
		// excludes only com.example.tool.fix1 and 1.0.0.
		for (String version : new String[] { "2.0.0", null }) {
			File dir = new File(work, "tool" + version);
			assertEquals("0", install("com.example.tool_1.0.0", dir)[0]);
			String[] r = agent("install", "com.example.tool.fix1_1.0.1", "-repositories", fixes, "-installationDirectory", dir.getPath(), "-acceptLicense");
			assertEquals("0", r[0], r[1]);
			r = version != null ? install("com.example.tool_" + version, dir) : agent("uninstall", "com.example.tool", "-installationDirectory", dir.getPath());
			assertEquals("0", r[0], r[1]);
			r = agent("listInstalledPackages");
			// Besides 1.0.0, the com.example.tool.fix1 package installed on top of it must be gone
			// too.
			assertTrue(!r[1].contains("fix1") && !r[1].contains("com.example.tool_1.0.0"), r[1]);
		}
		// installed.xml has the stylesheet it names and its schema beside it
		assertTrue(new File(work, "data/installed.xsl").isFile() && new File(work, "data/installed.xsd").isFile());
	}

	@Test
	void uninstallAndUninstallAllRemoveThePackagesFromTheRegistry() throws Exception {
		File one = new File(work, "one");
		File two = new File(work, "two");
		assertEquals("0", install("com.example.tool_1.0.0", one)[0]);
		String[] r = agent("uninstall", "com.example.tool", "-installationDirectory", one.getPath());
		assertEquals("0", r[0], r[1]);
		// No version of the tool package may remain listed.
		assertTrue(!agent("listInstalledPackages")[1].contains("com.example.tool_"));

		File three = new File(work, "three");
		assertEquals("0", install("com.example.tool_1.0.0", two)[0]);
		assertEquals("0", install("com.example.tool_2.0.0", three)[0]);
		// Without arguments, uninstallAll removes both installations even though they are in
		// different directories.
		r = agent("uninstallAll");
		assertEquals("0", r[0], r[1]);
		r = agent("listInstallationDirectories");
		assertTrue(!r[1].contains(two.getPath()) && !r[1].contains(three.getPath()), r[1]);
	}

	/** updateAll and installAll take -repositories on the command line of the tool (-toolId imcl). */
	@Test
	void updateAllUpdatesToTheNewestVersion() throws Exception {
		File dir = new File(work, "tool");
		assertEquals("0", install("com.example.tool_1.0.0", dir)[0]);
		// No installation directory is given, so updateAll must find the existing installation
		// itself.
		String[] r = agent("updateAll", "-toolId", "imcl", "-repositories", REPO, "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "lib").isDirectory());
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.tool_2.0.0"));
	}

	@Test
	void installAllInstallsTheNewestVersionOfEachPackage() throws Exception {
		File dir = new File(work, "all");
		String[] r = agent("installAll", "-toolId", "imcl", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		// The lib directory exists only in 2.0.0, so its presence together with the listing shows
		// the newer version won.
		assertTrue(new File(dir, "lib").isDirectory());
		r = agent("listInstalledPackages");
		assertTrue(r[1].contains("com.example.tool_2.0.0") && !r[1].contains("com.example.tool_1.0.0"), r[1]);
	}
}
