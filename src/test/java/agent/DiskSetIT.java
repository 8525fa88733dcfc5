package agent;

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
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-dataLocation", new File(work, "data").getPath()));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).redirectInput(new File("/dev/null"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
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
