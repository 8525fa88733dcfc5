package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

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
		String[] r = run(builder(work, "install", "com.example.dup_1.0.0", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense", "-validate"));
		assertEquals("1", r[0], r[1]);
		assertTrue(r[1].contains("Error 5: The assembly com.example.dup.main 1.0.0 includes the shareable entity com.example.dup.su 1.0.0 more than once."), r[1]);
		assertFalse(new File(dir, "bin").exists(), r[1]);
	}

	/**
	 * An offering whose assembly is written inside it includes a unit stored apart (surepo), itself or through a second
	 * assembly written in the same file (com.example.nest): it is valid and installs.
	 */
	@Test
	void installWithValidateTakesAUnitStoredApartFromAnInlineAssembly() throws Exception {
		for (String offering : new String[] { "com.example.zip", "com.example.nest" }) {
			File dir = new File(work, offering);
			String[] r = run(builder(work, "install", offering + "_1.0.0", "-repositories", new File("src/test/resources/agent/surepo").getAbsolutePath(),
					"-installationDirectory", dir.getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense", "-validate"));
			assertEquals("0", r[0], r[1]);
			assertTrue(new File(dir, "app/readme.txt").isFile(), r[1]);
		}
	}
}
