package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts bin/agent -c on its own work and data areas, writes the answers to it and reads what it printed. */
class ConsoleSession {

	private final File area;

	/** Rollback is refused unless the agent runs with -Dcic.agent.enableRollback=true. */
	boolean rollbackEnabled;

	/** Further agent options after the data location (e.g. -keyring and -password). */
	String[] options = {};

	ConsoleSession(File area) {
		this.area = area;
	}

	/** Runs one console session; the answers are lines. Returns the output from the welcome menu on. */
	String run(String... answers) throws Exception {
		File out = new File(area, "out.txt");
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File("bin/agent").getAbsolutePath(), "-c", "-dataLocation",
				new File(area, "data").getPath()));
		cmd.addAll(Arrays.asList(options));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", new File(area, "work").getPath());
		if (rollbackEnabled)
			pb.environment().put("JAVA_OPTS", "-Dcic.agent.enableRollback=true");
		Process p = pb.start();
		OutputStream in = p.getOutputStream();
		in.write((String.join("\n", answers) + "\n").getBytes(StandardCharsets.UTF_8));
		in.close();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the console did not end");
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		int start = text.indexOf("Select:");
		return start < 0 ? text : text.substring(start);
	}
}
