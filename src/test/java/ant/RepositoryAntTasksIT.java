package ant;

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
 * The repository Ant tasks that write repositories for the agent, run with AntRunner in the
 * laid-out Equinox install; the agent then reads what they wrote.
 */
class RepositoryAntTasksIT {

	private static final String RESOURCES = new File("src/test/resources/agent").getAbsolutePath();

	@TempDir
	File work;

	/** Runs the command in the laid-out install; returns the exit code and the output. */
	private String[] run(String... cmd) throws Exception {
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).redirectInput(new File("/dev/null"));
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the program did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	private String[] antRunner(String buildFile, String... properties) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File("bin/app").getAbsolutePath(), "org.eclipse.ant.core.antRunner",
				"-buildfile", new File(buildFile).getAbsolutePath()));
		cmd.addAll(Arrays.asList(properties));
		return run(cmd.toArray(new String[cmd.size()]));
	}

	private String[] agent(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-dataLocation", new File(work, "data").getPath()));
		return run(cmd.toArray(new String[cmd.size()]));
	}

	/** Installs com.example.zip from the repository; its zip artifact must be unpacked. */
	private void installZip(String repository) throws Exception {
		File dir = new File(work, "zip");
		String[] r = agent("install", "com.example.zip_1.0.0", "-repositories", repository, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "app/readme.txt").isFile(), r[1]);
	}

	/** Offerings from two repositories and a fix are copied into one repository the agent lists and installs from. */
	@Test
	void copyOfferingWritesARepositoryTheAgentInstallsFrom() throws Exception {
		File out = new File(work, "copy");
		String[] r = antRunner("src/test/resources/ant/CopyOffering.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/nativerepo2",
				"-Drepository2=" + RESOURCES + "/credrepo", "-Doffering=com.example.zip", "-Dversion=1.0.0", "-Doffering2=com.example.tool",
				"-Dfix=com.example.tool.fix1");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		assertTrue(new File(out, "native/com.example.zip.payload.zip").isFile(), r[1]);
		assertTrue(new File(out, "Fixes/com.example.tool.fix1_1.0.1.fix").isFile(), r[1]);

		r = agent("listAvailablePackages", "-repositories", out.getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.zip_1.0.0") && r[1].contains("com.example.tool_1.0.0"), r[1]);
		assertTrue(!r[1].contains("com.example.createfile"), r[1]);
		r = agent("listAvailableFixes", "-repositories", out.getPath());
		assertTrue(r[1].contains("com.example.tool.fix1"), r[1]);
		installZip(out.getPath());
	}

	/** An offering that is in no source repository fails the task with the operation's message. */
	@Test
	void copyOfferingFailsForAMissingOffering() throws Exception {
		String[] r = antRunner("src/test/resources/ant/CopyOffering.xml", "-Dout=" + new File(work, "copy"),
				"-Drepository=" + RESOURCES + "/nativerepo2", "-Drepository2=" + RESOURCES + "/credrepo", "-Doffering=com.example.zip",
				"-Dversion=9.0.0", "-Doffering2=com.example.tool", "-Dfix=com.example.tool.fix1");
		assertTrue(r[1].contains("BUILD FAILED"), r[1]);
		assertTrue(r[1].contains("Cannot find id=com.example.zip version=9.0.0"), r[1]);
	}

	/** A disk too small for the metadata and the artifact together gives a two-disk set; the agent installs from disk 1. */
	@Test
	void createOfferingDisksWritesADiskSetTheAgentInstallsFrom() throws Exception {
		File out = new File(work, "disks");
		String[] r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/nativerepo2",
				"-Doffering=com.example.zip", "-Dversion=1.0.0", "-DdiskType=IDENTITY_DISK", "-DdiskCapacity=1700");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		String tag = new String(Files.readAllBytes(new File(out, "disk2/diskTag.inf").toPath()), StandardCharsets.UTF_8);
		assertTrue(tag.contains("diskNumber=2") && tag.contains("diskSetId=com.example.zip_1.0.0"), tag);
		assertTrue(new File(out, "disk2/ad/native/file000001").isFile(), r[1]);
		assertTrue(new File(out, "disk1/md/Offerings/com.example.zip_1.0.0.jar").isFile(), r[1]);
		String datoc = new String(Files.readAllBytes(new File(out, "disk1/toc/datoc.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(datoc.contains("disk=\"2\""), datoc);

		installZip(new File(out, "disk1").getPath());
	}

	/** A disk type the writer does not know fails the task with its message. */
	@Test
	void createOfferingDisksFailsForAnUnknownDiskType() throws Exception {
		String[] r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + new File(work, "disks"),
				"-Drepository=" + RESOURCES + "/nativerepo2", "-Doffering=com.example.zip", "-Dversion=1.0.0", "-DdiskType=FLOPPY",
				"-DdiskCapacity=1700");
		assertTrue(r[1].contains("BUILD FAILED"), r[1]);
		assertTrue(r[1].contains("DiskType FLOPPY is unknown"), r[1]);
	}
}
