package dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The dev core (com.ibm.cic.dev.core) in the laid-out runtime, through bin/app.
 */
class DevCoreIT {

	@TempDir
	File work;

	private String[] app(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File("bin/app").getAbsolutePath()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the program did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	/** ${im_target} resolves to the IM home of the target platform (the running one: target/eclipse, so target). */
	@Test
	void imTargetResolves() throws Exception {
		String[] r = app("org.eclipse.ant.core.antRunner", "-buildfile", new File("src/test/resources/dev/imtarget.xml").getAbsolutePath(),
				"-pluginCustomization", new File("src/test/resources/dev/imtarget.ini").getAbsolutePath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("IM target: " + new File("target").getAbsolutePath() + "\n"), r[1]);
	}
}
