/*
 * Runs Loggers.xml through AntRunner, first with the default logger and then once with each of
 * three loggers, and checks whether the build's line reaches the output; a failing build must
 * still report its message.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The loggers of 030 given to AntRunner with -logger: they keep the build's messages (for the dev core) instead of printing them. */
class AntLoggersIT {

	@TempDir
	File work;

	private static final String BUILD = "src/test/resources/ant/Loggers.xml";

	@Test
	void loggersKeepTheMessages() throws Exception {
		// The baseline shows the line is printed at all, so the later checks that it is absent
		// mean something.
		String[] plain = AntRun.antRunner(work, BUILD);
		assertEquals("0", plain[0], plain[1]);
		assertTrue(plain[1].contains("a line for the logger"), plain[1]);
		for (String logger : new String[] { "TestANTLogger", "TestANTLoggerNoVerbose", "StringArrayAntLogger" }) {
			// Each run overwrites the same out.txt in work, so the output always belongs to the
			// current logger.
			String[] r = AntRun.antRunner(work, BUILD, "-logger", "com.ibm.cic.ant." + logger);
			assertEquals("0", r[0], logger + ": " + r[1]);
			assertTrue(!r[1].contains("a line for the logger"), logger + ": " + r[1]);
		}
	}

	@Test
	void aFailingBuildFailsWithItsMessage() throws Exception {
		// Even with a logger that keeps messages, the failure text must still reach the output.
		String[] r = AntRun.antRunner(work, BUILD, "-logger", "com.ibm.cic.ant.StringArrayAntLogger", "-Dfail=true");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("the build was told to fail"), r[1]);
	}
}
