package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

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
		String[] r = run(builder(work, "install", "com.example.settings_1.0.0", "-repositories",
				new File("src/test/resources/agent/eclipserepo2").getAbsolutePath(), "-installationDirectory", new File(work, "product").getPath(),
				"-acceptLicense"), "-Djnlpx.jvm=/usr/bin/java -Djnlpx.home=/opt/jnlp");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("at com.ibm.cic.agent.internal.appfinder.AppFinder.getBase"), r[1]);
		String registry = read(new File(data, "installRegistry.xml"));
		assertTrue(registry.contains("<property name='agent.launch.command' value='JNLP\n/opt/jnlp\n/agentUI.jnlp'/>"), registry);
	}
}
