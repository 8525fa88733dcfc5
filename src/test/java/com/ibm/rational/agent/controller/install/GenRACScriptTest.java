/*
 * Checks, on Linux only, that GenRACScript.main fills the empty RASERVER_HOME= and JAVA= lines of
 * bin/RAStart.sh and bin/RAStop.sh under the home given as first argument, using that home and the
 * Java path given second, and leaves every other line of both scripts as it was.
 */
package com.ibm.rational.agent.controller.install;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

@EnabledOnOs(OS.LINUX)
class GenRACScriptTest {

	@Test
	void setsHomeAndJavaInTheLinuxScripts(@TempDir Path home) throws Exception {
		Path bin = Files.createDirectory(home.resolve("bin"));
		// Both assignments start empty and a later line uses $JAVA, so the expected text shows
		// that only the two assignment lines change.
		String template = "#!/bin/sh\nRASERVER_HOME=\nJAVA=\n$JAVA -version\n";
		Files.writeString(bin.resolve("RAStart.sh"), template);
		Files.writeString(bin.resolve("RAStop.sh"), template);
		GenRACScript.main(new String[] { home.toString(), "/usr/bin/java" });
		String expected = "#!/bin/sh\nRASERVER_HOME=" + home + "\nJAVA=/usr/bin/java\n$JAVA -version\n";
		assertEquals(expected, Files.readString(bin.resolve("RAStart.sh")));
		assertEquals(expected, Files.readString(bin.resolve("RAStop.sh")));
	}
}
