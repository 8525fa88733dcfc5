/*
 * Runs several bin/agent commands per test against one data location under the temp directory, so
 * that installs made by one command are seen by the later listInstalledPackages, modify or
 * generateResponseFile commands. Tests that need a separate record of installs pass their own data
 * location through agentIn. The install helper builds the common argument list and returns the
 * exit code and output without asserting, which leaves each test to decide what to check.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's install path beyond one offering in one directory, started from bin/agent: a second
 * offering (src/test/resources/agent/otherrepo) beside com.example.tool, a fix of it
 * (src/test/resources/agent/fixrepo, which makes the directory fix1), -skipInstall,
 * generateResponseFile of what is installed, and -validate of valid input.
 */
class InstallPathIT {

	/**
	 * Base path of the test repositories; BOTH joins two of them with a comma into a single
	 * -repositories value.
	 */
	private static final String R = new File("src/test/resources/agent").getAbsolutePath();
	private static final String REPO = R + "/repo";
	private static final String BOTH = REPO + "," + R + "/otherrepo";

	@TempDir
	File work;

	/** Runs bin/agent with the data location given; returns the exit code and the output. */
	private String[] agentIn(File data, String... args) throws Exception {
		return run(builder(work, data, args));
	}

	private String[] agent(String... args) throws Exception {
		return agentIn(new File(work, "data"), args);
	}

	/**
	 * ids is split on single spaces so that several offerings can go into one command:
	 * "com.example.tool_1.0.0 com.example.other_1.0.0" becomes two arguments after "install". The
	 * extra options in more are appended last, after -acceptLicense.
	 */
	private String[] install(String ids, String repos, File dir, String... more) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("install"));
		args.addAll(Arrays.asList(ids.split(" ")));
		args.addAll(Arrays.asList("-repositories", repos, "-installationDirectory", dir.getPath(), "-sharedResourcesDirectory",
				new File(work, "shared").getPath(), "-acceptLicense"));
		args.addAll(Arrays.asList(more));
		return agent(args.toArray(new String[0]));
	}

	@Test
	void aSecondOfferingInstallsBesideTheFirst() throws Exception {
		File dir = new File(work, "one");
		assertEquals("0", install("com.example.tool_1.0.0", REPO, dir)[0]);
		String[] r = install("com.example.other_1.0.0", R + "/otherrepo", dir);
		assertEquals("0", r[0], r[1]);
		// bin comes from the tool and other from the second offering, so finding both in one
		// directory shows that the second install did not replace the first.
		assertTrue(new File(dir, "bin").isDirectory() && new File(dir, "other").isDirectory());
		r = agent("listInstalledPackages");
		assertTrue(r[1].contains("com.example.tool_1.0.0") && r[1].contains("com.example.other_1.0.0"), r[1]);
	}

	@Test
	void twoOfferingsInstallTogetherAndByInstallAll() throws Exception {
		File two = new File(work, "two");
		String[] r = install("com.example.tool_1.0.0 com.example.other_1.0.0", BOTH, two);
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(two, "bin").isDirectory() && new File(two, "other").isDirectory());
		File all = new File(work, "all");
		// Runs under data2, so this install is recorded apart from the earlier one in data.
		r = agentIn(new File(work, "data2"), "installAll", "-toolId", "imcl", "-repositories", BOTH, "-installationDirectory",
				all.getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(all, "lib").isDirectory() && new File(all, "other").isDirectory());
	}

	/** The fix names its offering by offeringId and offeringVersion; later jobs of the profile still work. */
	@Test
	void aFixInstallsOnItsOfferingAndTheProfileStaysUsable() throws Exception {
		File dir = new File(work, "tool");
		assertEquals("0", install("com.example.tool_1.0.0", REPO, dir)[0]);
		// The fix goes into the same directory as the offering it fixes, and fix1 is what its
		// install creates there.
		String[] r = install("com.example.tool.fix1_1.0.1", R + "/fixrepo", dir);
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "fix1").isDirectory());
		// Modify names the offering without a version and finds the profile through the directory;
		// its success after the fix shows that the profile still takes jobs.
		r = agent("modify", "com.example.tool", "-addFeatures", "docs", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "doc").isDirectory());
		r = agent("listInstalledPackages");
		assertTrue(r[1].contains("com.example.tool.fix1_1.0.1"), r[1]);
	}

	@Test
	void recordWithSkipInstallWritesNothingIntoTheInstallationDirectory() throws Exception {
		File dir = new File(work, "tool");
		File in = new File(work, "in.xml");
		// The response file sets the shared resources directory through the eclipseCache
		// preference, not a command-line option, and gives the install location on the offering
		// element.
		write(in, "<?xml version='1.0' encoding='UTF-8'?>\n<agent-input>\n  <server><repository location='" + REPO
				+ "'/></server>\n  <preference name='com.ibm.cic.common.core.preferences.eclipseCache' value='" + new File(work, "shared")
				+ "'/>\n  <install><offering id='com.example.tool' version='1.0.0' installLocation='" + dir + "'/></install>\n</agent-input>\n");
		File record = new File(work, "recorded.xml");
		File skip = new File(work, "skip");
		// -record writes the response file and -skipInstall sends the agent data to skip, so the
		// installation directory must stay empty of bin.
		String[] r = agent("-input", in.getPath(), "-record", record.getPath(), "-skipInstall", skip.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertFalse(new File(dir, "bin").exists(), r[1]);
		assertTrue(read(record).contains("<offering id='com.example.tool' version='1.0.0'"), read(record));
		// the skip-install directory holds the agent data that records the install
		assertTrue(agentIn(skip, "listInstalledPackages")[1].contains("com.example.tool_1.0.0"));
	}

	@Test
	void generateResponseFileWritesTheInstalledPackages() throws Exception {
		assertEquals("0", install("com.example.tool_1.0.0", REPO, new File(work, "tool"))[0]);
		File out = new File(work, "generated.xml");
		String[] r = agent("generateResponseFile", "-output", out.getPath());
		assertEquals("0", r[0], r[1]);
		// profile='Example Tool' and features='core' are not in the install arguments, so they
		// must come from what the agent recorded at install time.
		assertTrue(read(out).contains("<offering id='com.example.tool' version='1.0.0' profile='Example Tool' features='core'/>"), read(out));
	}

	/** -validate validates the packages before they are installed (FastValidatorsIT: invalid ones are refused). */
	@Test
	void validateInstallsValidInput() throws Exception {
		File dir = new File(work, "tool");
		String[] r = install("com.example.tool_1.0.0", REPO, dir, "-validate");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory());
	}
}
