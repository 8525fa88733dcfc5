/*
 * Writes agent-input XML files into the temporary folder and runs bin/agent -input on them, then
 * checks the result through the exit code, the output, the files under data/ and the directories
 * the offering lays out. Every file built by input() carries the same repository and shared-cache
 * preference, so each test adds only its command elements. Several tests first put
 * com.example.tool 1.0.0 into work/tool and then address it by the profile name 'Example Tool'.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Response files (bin/agent -input) against the test repository src/test/resources/agent/repo
 * (com.example.tool 1.0.0 and 2.0.0, features core and docs; 2.0.0 adds the directory lib).
 */
class ResponseFileIT {

	private static final String REPO = new File("src/test/resources/agent/repo").getAbsolutePath();

	@TempDir
	File work;

	private String[] agent(String... args) throws Exception {
		// Rollback stays off unless a test asks for it.
		return agent(false, args);
	}

	/** Runs bin/agent with a data location of this test; returns the exit code and the output. */
	private String[] agent(boolean rollbackEnabled, String... args) throws Exception {
		// Qualified because the class's own run overloads hide any statically imported run; the
		// rollback property is passed only when asked for, and null otherwise.
		return AgentRun.run(builder(work, args), rollbackEnabled ? "-Dcic.agent.enableRollback=true" : null);
	}

	/** Writes a response file with the test repository and the shared directory; returns its path. */
	private String input(String name, String commands) throws Exception {
		File f = new File(work, name);
		// The caller's commands go between the shared server and preference elements and the
		// closing tag; a name used twice simply overwrites the earlier file.
		write(f, "<?xml version='1.0' encoding='UTF-8'?>\n<agent-input>\n  <server><repository location='" + REPO
				+ "'/></server>\n  <preference name='com.ibm.cic.common.core.preferences.eclipseCache' value='" + new File(work, "shared")
				+ "'/>\n" + commands + "</agent-input>\n");
		return f.getPath();
	}

	private String[] run(boolean rollbackEnabled, String name, String commands) throws Exception {
		return agent(rollbackEnabled, "-input", input(name, commands), "-acceptLicense");
	}

	private String[] run(String name, String commands) throws Exception {
		return run(false, name, commands);
	}

	/**
	 * No profile attribute is given, so the agent picks the profile itself; the recording test
	 * shows it as 'Example Tool', the name the later commands use.
	 */
	private String installTool(String version) throws Exception {
		File dir = new File(work, "tool");
		String[] r = run("install.xml", "  <install><offering id='com.example.tool' version='" + version + "' installLocation='" + dir + "'/></install>\n");
		assertEquals("0", r[0], r[1]);
		return dir.getPath();
	}

	private String features() throws Exception {
		// Only the output is returned, and the callers test it with substring checks, so the exit
		// code of the listing is not looked at.
		return agent("listInstalledFeatures", "com.example.tool", "-installationDirectory", new File(work, "tool").getPath())[1];
	}

	@Test
	void profileServerPreferenceAndInstall() throws Exception {
		File dir = new File(work, "tool");
		// The profile element names the profile 'Tool' and gives it data k1 plus an install
		// context carrying k2; asking for core and docs lays out both bin and doc.
		String[] r = run("install.xml", "  <profile id='Tool' installLocation='" + dir + "'>\n    <data key='k1' value='v1'/>\n"
				+ "    <installcontext id='extra' adaptors='native'><data key='k2' value='v2'/></installcontext>\n  </profile>\n"
				+ "  <install><offering id='com.example.tool' version='1.0.0' profile='Tool' features='core,docs'/></install>\n");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory() && new File(dir, "doc").isDirectory());
		String installed = read(new File(work, "data/installed.xml"));
		assertTrue(installed.contains("<location id='Tool' kind='product' path='" + dir + "'>") && installed.contains("<property name='k1' value='v1'/>")
				&& installed.contains("<property name='cacheLocation' value='" + new File(work, "shared") + "'/>"), installed);
		// k2 belongs to the install context, so it is looked for in installRegistry.xml, not in
		// installed.xml.
		assertTrue(read(new File(work, "data/installRegistry.xml")).contains("k2"));
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.tool_1.0.0"));
	}

	/** modify without a version keeps the installed version; it does not update. */
	@Test
	void modifyAddsAndRemovesFeatures() throws Exception {
		installTool("1.0.0");
		String[] r = run("add.xml", "  <install modify='true'><offering id='com.example.tool' profile='Example Tool' features='docs'/></install>\n");
		assertEquals("0", r[0], r[1]);
		assertTrue(features().contains("docs"));
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.tool_1.0.0"));
		// Removing docs through modify must leave core in place.
		r = run("remove.xml", "  <uninstall modify='true'><offering id='com.example.tool' profile='Example Tool' features='docs'/></uninstall>\n");
		assertEquals("0", r[0], r[1]);
		assertTrue(features().contains("core") && !features().contains("docs"));
	}

	@Test
	void updateRollbackAndUninstall() throws Exception {
		String dir = installTool("1.0.0");
		// Installing 2.0.0 into the profile that holds 1.0.0 updates it; lib exists only in 2.0.0,
		// which shows the new version is laid out.
		String[] r = run("update.xml", "  <install><offering id='com.example.tool' version='2.0.0' profile='Example Tool'/></install>\n");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "lib").isDirectory());
		// The only run of this class started with rollback enabled.
		r = run(true, "rollback.xml", "  <rollback><offering id='com.example.tool' version='1.0.0' profile='Example Tool'/></rollback>\n");
		assertEquals("0", r[0], r[1]);
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.tool_1.0.0"));
		r = run("uninstall.xml", "  <uninstall><offering id='com.example.tool' profile='Example Tool'/></uninstall>\n");
		assertEquals("0", r[0], r[1]);
		// The uninstall message names 1.0.0, which confirms that the rollback took effect.
		assertTrue(r[1].contains("Uninstalled com.example.tool_1.0.0 from the " + dir + " directory."), r[1]);
		assertTrue(!agent("listInstalledPackages")[1].contains("com.example.tool"));
	}

	@Test
	void installAllAndUpdateAll() throws Exception {
		File all = new File(work, "all");
		// installAll names no offering, so the location comes from -installationDirectory; lib
		// shows that 2.0.0 was chosen.
		String[] r = agent("-input", input("all.xml", "  <installAll/>\n"), "-acceptLicense", "-installationDirectory", all.getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(all, "lib").isDirectory());
		// The result is not checked; the call clears what installAll put in before 1.0.0 goes into
		// work/tool.
		agent("uninstallAll");
		String dir = installTool("1.0.0");
		r = run("updateAll.xml", "  <updateAll/>\n");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "lib").isDirectory());
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.tool_2.0.0"));
	}

	/** A fix named by its id alone, as the response-file writers name it, is found among the fixes: its newest version installs. */
	@Test
	void installOfAFixWithoutVersion() throws Exception {
		String dir = installTool("1.0.0");
		// This server element adds the fix repository next to the base one that input() always
		// writes, and the offering has no version.
		String[] r = run("fix.xml", "  <server><repository location='" + new File("src/test/resources/agent/fixrepo").getAbsolutePath()
				+ "'/></server>\n  <install><offering id='com.example.tool.fix1' profile='Example Tool'/></install>\n");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "fix1").isDirectory());
	}

	@Test
	void validateAndValidateAll() throws Exception {
		// One file holds two commands, and both must succeed for exit code 0.
		String[] r = run("validate.xml", "  <validate><offering id='com.example.tool' version='1.0.0'/></validate>\n  <validateAll/>\n");
		assertEquals("0", r[0], r[1]);
		// An unknown offering turns validate into a non-zero exit.
		r = run("unknown.xml", "  <validate><offering id='com.example.nosuch' version='1.0.0'/></validate>\n");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Cannot find the package com.example.nosuch version 1.0.0."), r[1]);
	}

	/** No plug-in in the tree contributes an import extension, so the default type is not found. */
	@Test
	void importWithoutExtensionFails() throws Exception {
		// The profile must exist first, so the failure can only come from the import type.
		installTool("1.0.0");
		String[] r = run("import.xml", "  <import type='WAS' profile='Example Tool'><data key='k' value='v'/></import>\n");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("No import extension of the type WAS was found."), r[1]);
	}

	/** The recorded file declares the shared directory as a variable; replaying it substitutes the variable. */
	@Test
	void recordedInstallReplays() throws Exception {
		File dir = new File(work, "tool");
		File record = new File(work, "recorded.xml");
		// -record writes the response file for the run that was just done.
		String[] r = agent("-input", input("install.xml", "  <install><offering id='com.example.tool' version='1.0.0' installLocation='" + dir + "'/></install>\n"),
				"-acceptLicense", "-record", record.getPath());
		assertEquals("0", r[0], r[1]);
		String recorded = read(record);
		assertTrue(recorded.contains("<variable name='sharedLocation' value='" + new File(work, "shared") + "'/>")
				&& recorded.contains("<offering id='com.example.tool' version='1.0.0' profile='Example Tool' features='core'/>"), recorded);

		// purging all removes the installed package and its directory
		agent("-purgeAgentAll");
		// With the directory gone, the replay below has to lay everything out again.
		assertTrue(!dir.exists());
		r = agent("-input", record.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		// The recorded elements must all be accepted when the file is read back in.
		assertTrue(!r[1].contains("is not expected in"), r[1]);
		assertTrue(new File(dir, "bin").isDirectory());
		// The variable is substituted back, so the cache path matches the one given by the
		// original preference.
		assertTrue(read(new File(work, "data/installed.xml")).contains("<property name='cacheLocation' value='" + new File(work, "shared") + "'/>"));
	}
}
