/*
 * Runs LaunchIM.xml through antRunner twice and checks the result code and the log text each time:
 * once with an install response file, and once with a folder that lacks the launcher.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LaunchIM runs the agent silently with a response file through the launcher at &lt;IMDir&gt;/eclipse (the laid-out
 * install and the launcher's stand-in); the build file also declares the response data types.
 */
class LaunchIMIT {

	@TempDir
	File work;

	private static final String BUILD = "src/test/resources/ant/LaunchIM.xml";

	@Test
	void theAgentInstallsFromTheResponseFile() throws Exception {
		File tool = new File(work, "tool");
		File response = new File(work, "install.xml");
		// The response file names the test repository and an install location under work, and it
		// accepts the licence so the silent run needs no input.
		Files.write(response.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<agent-input acceptLicense='true'>\n  <server><repository location='"
				+ new File("src/test/resources/agent/repo").getAbsolutePath() + "'/></server>\n  <install><offering id='com.example.tool' version='1.0.0' installLocation='"
				+ tool + "'/></install>\n</agent-input>\n").getBytes(StandardCharsets.UTF_8));
		File log = new File(work, "log.xml");
		// imdir points at target, and the launcher is looked for in its eclipse folder.
		String[] r = AntRun.antRunner(work, BUILD, "-Dimdir=" + new File("target").getAbsolutePath(), "-Dresponse=" + response, "-Dlog=" + log);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("IM return code=0"), r[1]);
		assertTrue(tool.isDirectory() && tool.list().length > 0, r[1]);
		assertTrue(log.isFile(), r[1]);
		// The run must also leave data/installed.xml under the work folder.
		assertTrue(new File(work, "data/installed.xml").isFile(), r[1]);
	}

	@Test
	void anIMDirWithoutTheLauncherFailsTheBuild() throws Exception {
		// work has no eclipse folder, so the launcher lookup fails. none.xml does not exist
		// either, but only the launcher message is checked.
		String[] r = AntRun.antRunner(work, BUILD, "-Dimdir=" + work, "-Dresponse=" + new File(work, "none.xml"), "-Dlog=" + new File(work, "log.xml"));
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Failed to locate launcher at " + new File(work, "eclipse/IBMIM")), r[1]);
	}
}
