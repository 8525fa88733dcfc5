package ant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a build file with AntRunner in the laid-out install: bin/app org.eclipse.ant.core.antRunner -buildfile …. */
final class AntRun {

	private AntRun() {
	}

	/** Returns the exit code and the output. */
	static String[] antRunner(File work, String buildFile, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File("bin/app").getAbsolutePath(), "org.eclipse.ant.core.antRunner",
				"-buildfile", new File(buildFile).getAbsolutePath()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		// the agent's data location (also of the agent a task starts) stays in the test's folder
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "data"));
		Process p = pb.start();
		assertTrue(p.waitFor(300, TimeUnit.SECONDS), "AntRunner did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}
}
