/*
 * Starts bin/agent in console mode with group access rights and no -dataLocation, and answers the
 * data location prompt from a script. The prompt first shows the location given by
 * cic.appDataLocation. m then offers a change: a relative path is refused, and an absolute one is
 * accepted. The test checks that the agent then writes its logs under the accepted path.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In group mode without -dataLocation the console asks for the data location first. */
class ConsoleDataLocationIT {

	@TempDir
	File area;

	@Test
	void dataLocationIsAskedCheckedAndUsed() throws Exception {
		File chosen = new File(area, "chosen");
		File out = new File(area, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "-c", "-accessRights", "group")
				.redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", new File(area, "work").getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(area, "first").getPath());
		Process p = pb.start();
		OutputStream in = p.getOutputStream();
		// The trailing empty element makes the joined input end with a newline after x. The stream
		// is closed so the console then reaches end of input.
		in.write(String.join("\n", "m", "relative", chosen.getPath(), "o", "x", "").getBytes(StandardCharsets.UTF_8));
		in.close();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the console did not end");
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Data location:\n        " + new File(area, "first").getPath()), text);
		assertTrue(text.contains("Error: The data location must be an absolute path."), text);
		assertTrue(text.contains("Data location:\n        " + chosen.getPath()), text);
		assertTrue(text.contains("1. Install - Install software packages"), text);
		// The logs directory under the chosen path shows that the answer was used, not merely
		// displayed.
		assertTrue(new File(chosen, "logs").isDirectory(), "the agent did not work in the chosen location");
	}
}
