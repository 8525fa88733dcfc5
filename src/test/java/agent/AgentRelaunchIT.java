package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A temporary installer (an installer copy holding the marker .temporary-installer) asks at its
 * exit for the cleanup relaunch: bin/agent ends with the relaunch exit code 24 and prints the
 * command line (the script scripts/cleanup.sh, the directory to remove) that the native launcher
 * runs; here the test runs it in the launcher's place.
 */
class AgentRelaunchIT {

	@TempDir
	File work;

	private String agent(File kit) throws Exception {
		return run(builder(work, "listInstalledPackages", "-toolId", "installc").redirectErrorStream(false).redirectError(new File(work, "err.txt")),
				"-DAGENT_SELF_LOCATION=" + kit.getPath())[0];
	}

	@Test
	void temporaryInstallerIsRemovedByTheCleanupScriptOnlyWhenMarked() throws Exception {
		File kit = new File(work, "kit");
		assertTrue(new File(kit, "sub").mkdirs());
		Files.write(new File(kit, "sub/file").toPath(), new byte[1]);

		// an installer that is not a temporary copy exits normally and stays
		assertEquals("0", agent(kit));
		assertTrue(new File(kit, "sub/file").isFile());

		Files.write(new File(kit, ".temporary-installer").toPath(), new byte[0]);
		assertEquals("24", agent(kit));
		List<String> lines = Files.readAllLines(new File(work, "out.txt").toPath(), StandardCharsets.UTF_8);
		int i = lines.indexOf(kit.getCanonicalPath());
		assertTrue(i > 0 && lines.get(i - 1).endsWith(".sh"), lines.toString());
		File script = new File(lines.get(i - 1));
		Process cleanup = new ProcessBuilder(script.getPath(), lines.get(i)).inheritIO().start();
		assertTrue(cleanup.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, cleanup.exitValue());
		assertFalse(kit.exists());
		assertFalse(script.getParentFile().exists());
	}
}
