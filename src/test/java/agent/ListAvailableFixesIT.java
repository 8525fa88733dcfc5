/*
 * Runs listAvailableFixes with -long against one repository and checks that the output holds the
 * fix's "id_version : name : version" line and does not list the base offering that the fix
 * applies to.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * listAvailableFixes on src/test/resources/agent/credrepo, whose Fixes folder holds one fix of
 * the example tool.
 */
class ListAvailableFixesIT {

	@TempDir
	File work;

	@Test
	void listsTheFixOfTheRepository() throws Exception {
		String[] r = run(builder(work, "listAvailableFixes", "-repositories", new File("src/test/resources/agent/credrepo").getAbsolutePath(), "-long"));
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool.fix1_1.0.1 : Example Tool fix 1 : 1.0.1"), r[1]);
		assertTrue(!r[1].contains("com.example.tool_1.0.0"), r[1]);
	}
}
