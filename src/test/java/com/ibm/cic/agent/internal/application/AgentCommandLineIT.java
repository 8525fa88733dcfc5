/*
 * Starts bin/agent as a separate process and checks the exit code and output of the version and
 * help commands. Each run sets CIC_WORK_AREA to the temporary directory, so the agent's work files
 * stay inside it.
 */
package com.ibm.cic.agent.internal.application;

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

/** The agent's command line, started the way its user starts it: bin/agent. */
class AgentCommandLineIT {

	@TempDir
	File work;

	/**
	 * Returns a pair of strings: the exit code at index 0, and everything written to stdout and
	 * stderr, read as UTF-8, at index 1. Output goes to a file rather than a pipe, so the process
	 * cannot stall on a full pipe. If the agent is still running after 120 seconds the test fails,
	 * but the process is not stopped.
	 */
	private String[] run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	@Test
	void versionReportsThatTheAgentIsNotInstalled() throws Exception {
		String[] r = run("version");
		// The output is passed as the assertion message, so a wrong exit code also shows what the
		// agent printed.
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The agent is not installed."), r[1]);
	}

	@Test
	void helpListsTheCommands() throws Exception {
		String[] r = run("help");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("install") && r[1].contains("listInstalledPackages") && r[1].contains("-repositories"), r[1]);
	}
}
