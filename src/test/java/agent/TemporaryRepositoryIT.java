package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A repository marked temporary in a response file's server element is used for the run and not
 * kept in the preferences; a repository of the same element that is not temporary is kept.
 */
class TemporaryRepositoryIT {

	private static final String REPO = new File("src/test/resources/agent/repo").getAbsolutePath();
	private static final String KEPT = new File("src/test/resources/agent/invokerepo").getAbsolutePath();

	@TempDir
	File work;

	/** Runs bin/agent with a data location of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		return run(builder(work, args).redirectInput(new File("/dev/null")));
	}

	@Test
	void temporaryRepositoryIsUsedButNotKept() throws Exception {
		File dir = new File(work, "tool");
		File input = new File(work, "input.xml");
		write(input, "<?xml version='1.0' encoding='UTF-8'?>\n<agent-input>\n"
				+ "  <server><repository location='" + REPO + "' temporary='true'/><repository location='" + KEPT + "'/></server>\n"
				+ "  <install><offering id='com.example.tool' version='1.0.0' installLocation='" + dir + "'/></install>\n"
				+ "</agent-input>\n");
		String[] r = agent("-input", input.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory(), r[1]);

		String prefs = read(new File(work, "data/.settings/com.ibm.cic.agent.core.prefs"));
		assertFalse(prefs.contains(REPO), prefs);
		assertTrue(prefs.contains("repositoryLocations=" + KEPT + "\n"), prefs);
	}
}
