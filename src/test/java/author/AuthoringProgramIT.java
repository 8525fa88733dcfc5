package author;

import static author.AuthorProgram.builder;
import static author.AuthorProgram.read;
import static author.AuthorProgram.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * 002_cic's ROSApplication started with bin/author: headless (-toolId pucl) it copies an offering into a
 * repository that the agent reads; without it, its workbench window opens on a display (and leaves a repository
 * that only its source list still names on disk).
 */
class AuthoringProgramIT {

	@TempDir
	File work;

	private String output() throws Exception {
		return read(new File(work, "out.txt"));
	}

	@Test
	void headlessCopyWritesARepositoryTheAgentReads() throws Exception {
		File target = new File(work, "copy");
		String[] r = run(work, "bin/author", "-toolId", "pucl", "copy", "com.example.tool_1.0.0", "-repositories",
				new File("src/test/resources/agent/repo").getAbsolutePath(), "-target", target.getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Copied [id=com.example.tool version=1.0.0"), r[1]);
		assertFalse(r[1].contains("FrameworkEvent ERROR"), r[1]);
		assertTrue(new File(target, "repository.config").isFile(), r[1]);

		r = run(work, "bin/agent", "listAvailablePackages", "-repositories", target.getPath(), "-dataLocation", new File(work, "data").getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool_1.0.0"), r[1]);
	}

	/** An update offering (with the offering it updates) and a fix are copied by their ids; the agent lists them. */
	@Test
	void headlessCopyCopiesAnUpdateOfferingAndAFix() throws Exception {
		File source = new File(work, "source");
		new File(source, "Offerings").mkdirs();
		for (String name : new String[] { "com.example.tool_1.0.0.offering", "com.example.tool_2.0.0.offering" })
			Files.copy(new File("src/test/resources/agent/repo/Offerings/" + name).toPath(), new File(source, "Offerings/" + name).toPath());
		Files.write(new File(source, "repository.config").toPath(), ("LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n"
				+ "UPDATE_OFFERING_com.example.tool_2.0.0=com.example.tool|1.0.0|1.0.0\n").getBytes(StandardCharsets.UTF_8));
		File target = new File(work, "copy");
		String[] r = run(work, "bin/author", "-toolId", "pucl", "copy", "com.example.tool_1.0.0", "com.example.tool_2.0.0",
				"com.example.tool.fix1_1.0.1", "-repositories", source + "," + new File("src/test/resources/agent/credrepo").getAbsolutePath(),
				"-target", target.getPath());
		assertEquals("0", r[0], r[1]);

		String data = new File(work, "data").getPath();
		r = run(work, "bin/agent", "listAvailablePackages", "-repositories", target.getPath(), "-dataLocation", data);
		assertTrue(r[1].contains("com.example.tool_1.0.0") && r[1].contains("com.example.tool_2.0.0"), r[1]);
		r = run(work, "bin/agent", "listAvailableFixes", "-repositories", target.getPath(), "-dataLocation", data);
		assertTrue(r[1].contains("com.example.tool.fix1_1.0.1"), r[1]);
	}

	@Test
	void headlessCopyFailsForAWrongRepositoryLocation() throws Exception {
		File target = new File(work, "copy");
		String[] r = run(work, "bin/author", "-toolId", "pucl", "copy", "com.example.tool_1.0.0", "-repositories",
				new File(work, "no-such-repository").getPath(), "-target", target.getPath());
		assertEquals("1", r[0], r[1]);
		assertTrue(r[1].contains("Cannot open the source repository " + new File(work, "no-such-repository").getPath()), r[1]);
		assertFalse(new File(target, "Offerings").exists(), r[1]);
	}

	/** The window advisor takes the instance lock once the window is open. */
	@Test
	@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
	void workbenchWindowOpens() throws Exception {
		// a temporary folder of its own: the start-up log names of a minute are shared by every program run in it
		Process p = startUntilLocked("-Djava.io.tmpdir=" + work);
		try {
			assertTrue(new File(work, "author-workspace/.pulock").exists(), output());
			Thread.sleep(2000);
			assertTrue(p.isAlive(), output());
			assertFalse(output().contains("Exception"), output());
		} finally {
			p.destroy();
			p.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** A repository that sourceRepositories.txt names but repositories.txt no longer does leaves that list, not the disk. */
	@Test
	@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
	void aSourceRepositoryNoLongerListedStaysOnDisk() throws Exception {
		File a = new File(work, "a"), b = new File(work, "b");
		for (File repo : new File[] { a, b }) {
			repo.mkdirs();
			Files.copy(new File("src/test/resources/agent/otherrepo/repository.config").toPath(), new File(repo, "repository.config").toPath());
		}
		File state = new File(work, "author-workspace/.metadata/.plugins/com.ibm.cic.author.ros.ui");
		state.mkdirs();
		String line = "Name=" + a + ",Path=" + a + ",Opened=true\n";
		Files.write(new File(state, "repositories.txt").toPath(), line.getBytes(StandardCharsets.UTF_8));
		line += "Name=" + b + ",Path=" + b + ",Opened=true\n";
		Files.write(new File(state, "sourceRepositories.txt").toPath(), line.getBytes(StandardCharsets.UTF_8));
		Process p = startUntilLocked("-Djava.io.tmpdir=" + work + " -Duser.home=" + work);
		try {
			assertTrue(new File(work, "author-workspace/.pulock").exists(), output());
			assertTrue(new File(b, "repository.config").isFile(), output());
		} finally {
			p.destroy();
			p.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** Starts bin/author with the JAVA_OPTS given and waits for the instance lock (taken after the start-up load). */
	private Process startUntilLocked(String javaOpts) throws Exception {
		ProcessBuilder pb = builder(work, "bin/author");
		pb.environment().put("JAVA_OPTS", javaOpts);
		Process p = pb.start();
		File lock = new File(work, "author-workspace/.pulock");
		for (int i = 0; i < 240 && !lock.exists() && p.isAlive(); i++)
			Thread.sleep(500);
		return p;
	}
}
