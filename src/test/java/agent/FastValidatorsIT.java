package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fast model validators (048_fast, registered on the common core's validators extension point)
 * run before an install started with -validate: the offering of src/test/resources/agent/fastrepo,
 * whose assembly includes one shareable unit twice, is refused and nothing is installed.
 */
class FastValidatorsIT {

	private static final String REPO = new File("src/test/resources/agent/fastrepo").getAbsolutePath();

	@TempDir
	File work;

	@Test
	void installWithValidateRefusesAnAssemblyIncludingAUnitTwice() throws Exception {
		File dir = new File(work, "dup");
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "install", "com.example.dup_1.0.0",
				"-repositories", REPO, "-installationDirectory", dir.getPath(), "-sharedResourcesDirectory",
				new File(work, "shared").getPath(), "-acceptLicense", "-validate", "-dataLocation", new File(work, "data").getPath())
				.redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(1, p.exitValue(), output);
		assertTrue(output.contains("Error 5: The assembly com.example.dup.main 1.0.0 includes the shareable entity com.example.dup.su 1.0.0 more than once."), output);
		assertFalse(new File(dir, "bin").exists(), output);
	}
}
