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
 * Started as by Java Web Start (jnlpx.jvm set), the agent finds the AppFinder of 022 by name at its
 * start and records a JNLP launch command from its code base; outside Web Start the base is empty.
 */
class AppFinderIT {

	@TempDir
	File work;

	@Test
	void agentStartedByWebStartRecordsAJnlpLaunchCommand() throws Exception {
		File data = new File(work, "data");
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "install", "com.example.settings_1.0.0",
				"-repositories", new File("src/test/resources/agent/eclipserepo2").getAbsolutePath(), "-installationDirectory",
				new File(work, "product").getPath(), "-acceptLicense", "-dataLocation", data.getPath())
				.redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Djnlpx.jvm=/usr/bin/java -Djnlpx.home=/opt/jnlp");
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue(), output);
		assertTrue(output.contains("at com.ibm.cic.agent.internal.appfinder.AppFinder.getBase"), output);
		String registry = new String(Files.readAllBytes(new File(data, "installRegistry.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(registry.contains("<property name='agent.launch.command' value='JNLP\n/opt/jnlp\n/agentUI.jnlp'/>"), registry);
	}
}
