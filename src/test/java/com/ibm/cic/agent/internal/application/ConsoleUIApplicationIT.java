package com.ibm.cic.agent.internal.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 001's old console application, started by its application id through bin/app. */
class ConsoleUIApplicationIT {

	@Test
	void answersHelpAndExits(@TempDir File work) throws Exception {
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/app").getAbsolutePath(), "com.ibm.cic.agent.core.consoleUI",
				"-dataLocation", new File(work, "data").getPath()).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.eclipse.configuration=" + work.getPath() + " -Dcic.repositories="
				+ new File("src/test/resources/agent/repo").getAbsolutePath());
		Process p = pb.start();
		try (OutputStream in = p.getOutputStream()) {
			in.write("help\nexit\n".getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the application did not end");
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Valid commands:") && text.contains("installed - list the offerings that have been installed"), text);
	}
}
