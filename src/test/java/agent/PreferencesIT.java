package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
 * -preferences key=value,... on the agent's command line (A12).
 */
class PreferencesIT {

	private static final String REPO = new File("src/test/resources/agent/repo").getAbsolutePath();

	@TempDir
	File work;

	private String[] agent(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.add("-dataLocation");
		cmd.add(new File(work, "data").getPath());
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	@Test
	void anInstallUsesTheSharedResourcesDirectoryGivenAsPreference() throws Exception {
		File shared = new File(work, "shared");
		String[] r = agent("install", "com.example.tool_1.0.0", "-repositories", REPO, "-installationDirectory", new File(work, "tool").getPath(),
				"-preferences", "com.ibm.cic.common.core.preferences.eclipseCache=" + shared.getPath() + ",com.ibm.cic.common.core.preferences.searchForUpdates=false",
				"-acceptLicense");
		assertEquals("0", r[0], r[1]);
		String installed = new String(Files.readAllBytes(new File(work, "data/installed.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(installed.contains("<property name='cacheLocation' value='" + shared.getPath() + "'/>"), installed);
	}

	@Test
	void anUnknownPreferenceIsRefused() throws Exception {
		String[] r = agent("listAvailablePackages", "-repositories", REPO, "-preferences", "no.such.preference=1");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("These preferences are not known: [no.such.preference]"), r[1]);
	}
}
