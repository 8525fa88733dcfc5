package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first disk of a disk set (diskTag.inf, md/, toc/, ad/) opens as a volume repository: the
 * agent lists its offering and installs it.
 */
class DiskSetIT {

	private static final String DISK1 = new File("src/test/resources/agent/diskset/disk1").getAbsolutePath();

	/** A disk set whose offering installs a zip artifact listed in toc/datoc.xml and kept in ad/. */
	private static final String ZIP_DISK1 = new File("src/test/resources/agent/diskset2/disk1").getAbsolutePath();

	@TempDir
	File work;

	/** Runs bin/agent with a data location of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		return run(builder(work, args).redirectInput(new File("/dev/null")));
	}

	@Test
	void listsAndInstallsFromDisk1() throws Exception {
		String[] r = agent("listAvailablePackages", "-repositories", DISK1);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool_1.0.0"), r[1]);

		File dir = new File(work, "tool");
		r = agent("install", "com.example.tool_1.0.0", "-repositories", DISK1, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory(), r[1]);
	}

	@Test
	void installsAnArtifactFromDisk1() throws Exception {
		File dir = new File(work, "zip");
		String[] r = agent("install", "com.example.zip_1.0.0", "-repositories", ZIP_DISK1, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "app/readme.txt").isFile(), r[1]);
		assertTrue(new File(dir, "app/lib/a.txt").isFile(), r[1]);
	}
}
