/*
 * Runs the laid-out runtime's bin/app launcher as a separate process, with its output captured to
 * a file and its work area placed in a temp dir, then checks the exit code and the output. One
 * test runs an Ant build that resolves ${im_target}. The other writes an agent response file with
 * ResponseFileFactory and has the headless agent read it and record what it took.
 */
package dev;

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

import com.ibm.cic.dev.core.im.IResponseFile;
import com.ibm.cic.dev.core.im.ResponseFileFactory;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dev core (com.ibm.cic.dev.core) in the laid-out runtime, through bin/app.
 */
class DevCoreIT {

	@TempDir
	File work;

	/**
	 * Returns the exit value as a string plus the combined output. stdout and stderr go to one
	 * file, and a run that takes longer than 180 seconds fails the test.
	 */
	private String[] app(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File("bin/app").getAbsolutePath()));
		cmd.addAll(Arrays.asList(args));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		// CIC_WORK_AREA places the runtime's work area inside the temp dir.
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the program did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	/** ${im_target} resolves to the IM home of the target platform (the running one: target/eclipse, so target). */
	@Test
	void imTargetResolves() throws Exception {
		String[] r = app("org.eclipse.ant.core.antRunner", "-buildfile", new File("src/test/resources/dev/imtarget.xml").getAbsolutePath(),
				"-pluginCustomization", new File("src/test/resources/dev/imtarget.ini").getAbsolutePath());
		// The output serves as the assertion message, so a failure shows what the program printed.
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("IM target: " + new File("target").getAbsolutePath() + "\n"), r[1]);
	}

	/** A response file of the dev core's writer (a repository, temporary) is one the agent's -input takes: it records the repository. */
	@Test
	void agentTakesTheWrittenResponseFile() throws Exception {
		String repo = new File("src/test/resources/agent/repo").getAbsolutePath();
		IResponseFile rf = ResponseFileFactory.getResponseFile(null);
		rf.addRepository(repo);
		// Adding the same repository twice checks that the recorded file lists it only once.
		rf.addRepository(repo);
		rf.setTemp(true);
		File input = new File(work, "input.xml");
		rf.write(input);
		File recorded = new File(work, "recorded.xml");
		String[] r = app("com.ibm.cic.agent.core.headless", "-input", input.getPath(), "-record", recorded.getPath(),
				"-skipInstall", new File(work, "skip").getPath(), "-dataLocation", new File(work, "data").getPath());
		assertEquals("0", r[0], r[1]);
		String rec = new String(Files.readAllBytes(recorded.toPath()), StandardCharsets.UTF_8);
		// Splitting on "<repository " yields one more piece than there are occurrences, so 1 means
		// exactly one repository element.
		assertEquals(1, rec.split("<repository ").length - 1, rec);
		assertTrue(rec.contains("location='" + repo + "'"), rec);
	}
}
