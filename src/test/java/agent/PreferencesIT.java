/*
 * Runs bin/agent as a child process with its data folder in the JUnit temporary folder and checks
 * -preferences on the command line: a known cache preference ends up as the cacheLocation property
 * in installed.xml, and an unknown key makes the command fail with a message naming it.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * -preferences key=value,... on the agent's command line.
 */
class PreferencesIT {

	private static final String REPO = new File("src/test/resources/agent/repo").getAbsolutePath();

	@TempDir
	File work;

	private String[] agent(String... args) throws Exception {
		return run(builder(work, args));
	}

	@Test
	void anInstallUsesTheSharedResourcesDirectoryGivenAsPreference() throws Exception {
		File shared = new File(work, "shared");
		// Two key=value pairs share one argument, split at the comma; only the cache preference is
		// checked afterwards.
		String[] r = agent("install", "com.example.tool_1.0.0", "-repositories", REPO, "-installationDirectory", new File(work, "tool").getPath(),
				"-preferences", "com.ibm.cic.common.core.preferences.eclipseCache=" + shared.getPath() + ",com.ibm.cic.common.core.preferences.searchForUpdates=false",
				"-acceptLicense");
		assertEquals("0", r[0], r[1]);
		String installed = read(new File(work, "data/installed.xml"));
		assertTrue(installed.contains("<property name='cacheLocation' value='" + shared.getPath() + "'/>"), installed);
	}

	@Test
	void anUnknownPreferenceIsRefused() throws Exception {
		// The repository is the same valid one as above, so the unknown key is the one thing that
		// differs from a working call.
		String[] r = agent("listAvailablePackages", "-repositories", REPO, "-preferences", "no.such.preference=1");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("These preferences are not known: [no.such.preference]"), r[1]);
	}
}
