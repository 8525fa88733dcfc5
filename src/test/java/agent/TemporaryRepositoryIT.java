package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-dataLocation", new File(work, "data").getPath()));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).redirectInput(new File("/dev/null"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), read(out) };
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void temporaryRepositoryIsUsedButNotKept() throws Exception {
		File dir = new File(work, "tool");
		File input = new File(work, "input.xml");
		Files.write(input.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<agent-input>\n"
				+ "  <server><repository location='" + REPO + "' temporary='true'/><repository location='" + KEPT + "'/></server>\n"
				+ "  <install><offering id='com.example.tool' version='1.0.0' installLocation='" + dir + "'/></install>\n"
				+ "</agent-input>\n").getBytes(StandardCharsets.UTF_8));
		String[] r = agent("-input", input.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory(), r[1]);

		String prefs = read(new File(work, "data/.settings/com.ibm.cic.agent.core.prefs"));
		assertFalse(prefs.contains(REPO), prefs);
		assertTrue(prefs.contains("repositoryLocations=" + KEPT + "\n"), prefs);
	}
}
