package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * listAvailableFixes (A4) on src/test/resources/agent/credrepo, whose Fixes folder holds one fix of
 * the example tool.
 */
class ListAvailableFixesIT {

	@TempDir
	File work;

	@Test
	void listsTheFixOfTheRepository() throws Exception {
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "listAvailableFixes", "-repositories",
				new File("src/test/resources/agent/credrepo").getAbsolutePath(), "-long", "-dataLocation", new File(work, "data").getPath())
				.redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue(), output);
		assertTrue(output.contains("com.example.tool.fix1_1.0.1 : Example Tool fix 1 : 1.0.1"), output);
		assertTrue(!output.contains("com.example.tool_1.0.0"), output);
	}
}
