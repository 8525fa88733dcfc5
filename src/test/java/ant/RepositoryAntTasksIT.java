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
		installZip(repository, "com.example.zip");
	}

	/** Installs the offering (1.0.0, com.example.zip's unit) from the repository; its zip artifact must be unpacked. */
	private void installZip(String repository, String offering) throws Exception {
		File dir = new File(work, offering);
		String[] r = agent("install", offering + "_1.0.0", "-repositories", repository, "-installationDirectory", dir.getPath(),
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
		assertTrue(!new File(out, "tmp").exists(), "the download folders are removed again");

		r = agent("listAvailablePackages", "-repositories", out.getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.zip_1.0.0") && r[1].contains("com.example.tool_1.0.0"), r[1]);
		assertTrue(!r[1].contains("com.example.createfile"), r[1]);
		r = agent("listAvailableFixes", "-repositories", out.getPath());
		assertTrue(r[1].contains("com.example.tool.fix1"), r[1]);
		installZip(out.getPath());
	}

	/**
	 * An offering whose assembly is written inside it includes a unit stored apart (surepo), itself
	 * or through a second assembly written in the same file (com.example.nest): the copy holds the
	 * unit and its artifact too, and the agent installs from it.
	 */
	@Test
	void copyOfferingCopiesAUnitStoredApartFromAnInlineAssembly() throws Exception {
		for (String offering : new String[] { "com.example.zip", "com.example.nest" }) {
			File out = new File(work, "copy-" + offering);
			String[] r = antRunner("src/test/resources/ant/CopyOffering.xml", "offering", "-Dout=" + out, "-Drepository=" + RESOURCES + "/surepo",
					"-Doffering=" + offering);
			assertEquals("0", r[0], r[1]);
			installZip(out.getPath(), offering);
		}
	}

	/**
	 * CheckRepository lists an artifact whose file has the digest the repository records as
	 * matched, and one whose file was changed as mismatched; ArtifactCompare lists it as
	 * mismatched between the two repositories.
	 */
	@Test
	void checkRepositoryAndArtifactCompareListMatchedAndMismatchedArtifacts() throws Exception {
		File good = new File(work, "good");
		String[] r = antRunner("src/test/resources/ant/Export.xml", "-Dout=" + good, "-Drepository=" + RESOURCES + "/nativerepo2",
				"-Doffering=com.example.zip", "-Dversion=1.0.0");
		assertEquals("0", r[0], r[1]);
		File bad = new File(work, "bad");
		r = antRunner("src/test/resources/ant/Export.xml", "-Dout=" + bad, "-Drepository=" + RESOURCES + "/nativerepo2",
				"-Doffering=com.example.zip", "-Dversion=1.0.0");
		assertEquals("0", r[0], r[1]);
		byte[] changed = Files.readAllBytes(new File(bad, "native/com.example.zip.payload.zip").toPath());
		changed[changed.length - 1] ^= 1;
		Files.write(new File(bad, "native/com.example.zip.payload.zip").toPath(), changed);
		String entry = "id='com.example.zip.iu' v='1.0.0'";

		File lists = new File(work, "good-lists");
		lists.mkdirs();
		r = antRunner("src/test/resources/ant/CheckRepository.xml", "-Dout=" + lists, "-Drepository=" + good);
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(lists, "matched.xml")).contains(entry), r[1]);
		assertTrue(!read(new File(lists, "mismatched.xml")).contains(entry), r[1]);

		lists = new File(work, "bad-lists");
		lists.mkdirs();
		r = antRunner("src/test/resources/ant/CheckRepository.xml", "-Dout=" + lists, "-Drepository=" + bad);
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(lists, "mismatched.xml")).contains(entry), r[1]);
		assertTrue(!read(new File(lists, "matched.xml")).contains(entry), r[1]);

		lists = new File(work, "compare-lists");
		lists.mkdirs();
		r = antRunner("src/test/resources/ant/ArtifactCompare.xml", "-Dout=" + lists, "-Drepository=" + good, "-Drepository2=" + bad);
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(lists, "mismatched.xml")).contains(entry), r[1]);
		assertTrue(!read(new File(lists, "matched.xml")).contains(entry), r[1]);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** A zip of another size than the recorded one is listed as mismatched by CheckRepository and ArtifactCompare. */
	@Test
	void checkRepositoryAndArtifactCompareListATruncatedArtifact() throws Exception {
		File good = new File(work, "good"), bad = new File(work, "bad");
		for (File out : new File[] { good, bad })
			assertEquals("0", antRunner("src/test/resources/ant/Export.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/nativerepo2",
					"-Doffering=com.example.zip", "-Dversion=1.0.0")[0]);
		File zip = new File(bad, "native/com.example.zip.payload.zip");
		Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), (int) zip.length() - 10));
		File lists = new File(work, "lists");
		lists.mkdirs();
		String[] r = antRunner("src/test/resources/ant/CheckRepository.xml", "-Dout=" + lists, "-Drepository=" + bad);
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(lists, "mismatched.xml")).contains("id='com.example.zip.iu'"), r[1]);
		r = antRunner("src/test/resources/ant/ArtifactCompare.xml", "-Dout=" + lists, "-Drepository=" + good, "-Drepository2=" + bad);
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(lists, "mismatched.xml")).contains("id='com.example.zip.iu'"), r[1]);
	}

	/** Export from a folder that is no repository fails the build. */
	@Test
	void exportFailsForASourceItCannotOpen() throws Exception {
		String[] r = antRunner("src/test/resources/ant/Export.xml", "-Dout=" + new File(work, "out"), "-Drepository=" + new File(work, "none"),
				"-Doffering=com.example.zip", "-Dversion=1.0.0");
		assertTrue(r[1].contains("Cannot access the repository at " + new File(work, "none")) && r[1].contains("BUILD FAILED"), r[1]);
	}

	/** A repository of com.example.tool 1.0.0 and its update offering 2.0.0. */
	private File updateSource() throws Exception {
		File source = new File(work, "source");
		new File(source, "Offerings").mkdirs();
		for (String name : new String[] { "com.example.tool_1.0.0.offering", "com.example.tool_2.0.0.offering" })
			Files.copy(new File(RESOURCES, "repo/Offerings/" + name).toPath(), new File(source, "Offerings/" + name).toPath());
		Files.write(new File(source, "repository.config").toPath(), ("LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n"
				+ "UPDATE_OFFERING_com.example.tool_2.0.0=com.example.tool|1.0.0|1.0.0\n").getBytes(StandardCharsets.UTF_8));
		return source;
	}

	/**
	 * An update offering, found by the version of the offering it updates, is copied with that
	 * offering and stays recorded as its update; the agent lists both and updates the installed
	 * offering from the copy.
	 */
	@Test
	void copyOfferingCopiesAnUpdateOffering() throws Exception {
		File source = updateSource();
		File out = new File(work, "copy");
		String[] r = antRunner("src/test/resources/ant/CopyUpdateOffering.xml", "-Dout=" + out, "-Drepository=" + source,
				"-Doffering=com.example.tool", "-DbaseVersion=1.0.0");
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(out, "repository.config")).contains("UPDATE_OFFERING_com.example.tool_2.0.0=com.example.tool|1.0.0"), r[1]);
		r = agent("listAvailablePackages", "-repositories", out.getPath());
		assertTrue(r[1].contains("com.example.tool_1.0.0") && r[1].contains("com.example.tool_2.0.0"), r[1]);

		File dir = new File(work, "tool");
		r = agent("install", "com.example.tool_1.0.0", "-repositories", out.getPath(), "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		r = agent("updateAll", "-toolId", "imcl", "-repositories", out.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "lib").isDirectory(), r[1]);
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.tool_2.0.0"));
	}

	/**
	 * Patch 1.0.1, an update of 1.0.0, copied alone by the method "delta", brings only the artifact
	 * 1.0.0 lacks; the agent updates 1.0.0 from the copy. A method the collectors do not know fails
	 * the task with its message.
	 */
	@Test
	void copyOfferingCopiesTheArtifactsAnUpdateAdds() throws Exception {
		File source = new File(work, "source");
		new File(source, "Offerings").mkdirs();
		new File(source, "native").mkdirs();
		String patchrepo = new File("src/test/resources/ant/patchrepo").getAbsolutePath();
		for (String name : new String[] { "Offerings/com.example.patch_1.0.0.offering", "Offerings/com.example.patch_1.0.1.offering",
				"native/com.example.patch.a.zip", "native/com.example.patch.b.zip" })
			Files.copy(new File(patchrepo, name).toPath(), new File(source, name).toPath());
		Files.write(new File(source, "repository.config").toPath(), ("LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n"
				+ "UPDATE_OFFERING_com.example.patch_1.0.1=com.example.patch|1.0.0|1.0.0\n").getBytes(StandardCharsets.UTF_8));
		File out = new File(work, "copy");
		String[] r = antRunner("src/test/resources/ant/CopyUpdateOfferingDelta.xml", "-Dout=" + out, "-Drepository=" + source,
				"-Doffering=com.example.patch", "-DbaseVersion=1.0.0", "-Dmethod=delta");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(out, "native/com.example.patch.b.zip").isFile() && !new File(out, "native/com.example.patch.a.zip").exists(), r[1]);

		File dir = new File(work, "patch");
		r = agent("install", "com.example.patch_1.0.0", "-repositories", source.getPath(), "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		r = agent("updateAll", "-toolId", "imcl", "-repositories", out.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "app/a.txt").isFile() && new File(dir, "app/b.txt").isFile(), r[1]);
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.patch_1.0.1"));

		r = antRunner("src/test/resources/ant/CopyUpdateOfferingDelta.xml", "-Dout=" + new File(work, "copy2"), "-Drepository=" + source,
				"-Doffering=com.example.patch", "-DbaseVersion=1.0.0", "-Dmethod=bogus");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("Unknown method bogus to determine the artifacts of com.example.patch version 1.0.1"), r[1]);
	}

	/** DeleteMetadata removes one offering version from a repository; the agent lists only the other. */
	@Test
	void deleteMetadataRemovesTheOffering() throws Exception {
		File repo = new File(work, "repo");
		new File(repo, "Offerings").mkdirs();
		for (String name : new String[] { "repository.config", "Offerings/com.example.tool_1.0.0.offering", "Offerings/com.example.tool_2.0.0.offering" })
			Files.copy(new File(RESOURCES, "repo/" + name).toPath(), new File(repo, name).toPath());
		String[] r = antRunner("src/test/resources/ant/DeleteMetadata.xml", "-Drepository=" + repo, "-Doffering=com.example.tool", "-Dversion=2.0.0");
		assertEquals("0", r[0], r[1]);
		assertTrue(!new File(repo, "Offerings/com.example.tool_2.0.0.offering").exists(), r[1]);
		r = agent("listAvailablePackages", "-repositories", repo.getPath());
		assertTrue(r[1].contains("com.example.tool_1.0.0") && !r[1].contains("com.example.tool_2.0.0"), r[1]);
	}

	/** A disk set is read-only: DeleteMetadata fails on it with the repository's error and reports nothing deleted. */
	@Test
	void deleteMetadataFailsOnADiskSet() throws Exception {
		File out = new File(work, "disks");
		String[] r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/nativerepo2",
				"-Doffering=com.example.zip", "-Dversion=1.0.0", "-DdiskType=IDENTITY_DISK", "-DdiskCapacity=700000000");
		assertEquals("0", r[0], r[1]);
		r = antRunner("src/test/resources/ant/DeleteMetadata.xml", "-Drepository=" + new File(out, "disk1"), "-Doffering=com.example.zip", "-Dversion=1.0.0");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("Failed to remove Offering com.example.zip, 1.0.0"), r[1]);
		assertTrue(!r[1].contains("was deleted"), r[1]);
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

	/** Update offerings without a base version (plain and as UpdateOfferingSlice) are left out; the offering is copied. */
	@Test
	void copyOfferingIgnoresAnUpdateOfferingWithoutBaseVersion() throws Exception {
		File source = updateSource();
		File out = new File(work, "copy");
		String[] r = antRunner("src/test/resources/ant/CopyUpdateOffering.xml", "-Dout=" + out, "-Drepository=" + source,
				"-Doffering=com.example.tool", "-Dversion=1.0.0", "noBaseVersion");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		assertTrue(new File(out, "Offerings/com.example.tool_1.0.0.jar").isFile(), r[1]);
		assertTrue(!new File(out, "Offerings/com.example.tool_2.0.0.jar").exists(), r[1]);
	}

	/** CopyOffering run again into the same repository leaves the packages already there alone and succeeds. */
	@Test
	void copyOfferingAgainIntoTheSameRepositorySucceeds() throws Exception {
		File out = new File(work, "copy");
		for (int i = 0; i < 2; i++) {
			String[] r = antRunner("src/test/resources/ant/CopyOffering.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/nativerepo2",
					"-Drepository2=" + RESOURCES + "/credrepo", "-Doffering=com.example.zip", "-Dversion=1.0.0", "-Doffering2=com.example.tool",
					"-Dfix=com.example.tool.fix1");
			assertEquals("0", r[0], r[1]);
			assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		}
		installZip(out.getPath());
	}

	/**
	 * A disk too small for the metadata and the artifact together gives a two-disk set, written over
	 * the one-disk set an earlier run left in the same folder; the agent installs from disk 1.
	 */
	@Test
	void createOfferingDisksWritesADiskSetTheAgentInstallsFrom() throws Exception {
		File out = new File(work, "disks");
		String[] r = null;
		for (String capacity : new String[] { "700000000", "1700" }) {
			r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/nativerepo2",
					"-Doffering=com.example.zip", "-Dversion=1.0.0", "-DdiskType=IDENTITY_DISK", "-DdiskCapacity=" + capacity);
			assertEquals("0", r[0], r[1]);
			assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		}
		String tag = new String(Files.readAllBytes(new File(out, "disk2/diskTag.inf").toPath()), StandardCharsets.UTF_8);
		assertTrue(tag.contains("diskNumber=2") && tag.contains("diskSetId=com.example.zip_1.0.0"), tag);
		assertTrue(new File(out, "disk2/ad/native/file000001").isFile(), r[1]);
		assertTrue(new File(out, "disk1/md/Offerings/com.example.zip_1.0.0.jar").isFile(), r[1]);
		String datoc = new String(Files.readAllBytes(new File(out, "disk1/toc/datoc.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(datoc.contains("disk=\"2\""), datoc);

		installZip(new File(out, "disk1").getPath());
	}

	/** An offering named only by its metadata file goes onto the disk set; the agent installs it from disk 1. */
	@Test
	void createOfferingDisksTakesTheOfferingOfAMetadataFile() throws Exception {
		File out = new File(work, "disks");
		String[] r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "metadata", "-Dout=" + out, "-Drepository=" + RESOURCES + "/nativerepo2",
				"-Doffering=com.example.zip", "-Dversion=1.0.0", "-DdiskType=IDENTITY_DISK", "-DdiskCapacity=700000000");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(out, "disk1/md/Offerings/com.example.zip_1.0.0.jar").isFile(), r[1]);
		installZip(new File(out, "disk1").getPath());
	}

	/** A repository the Build task wrote (artifact at its key's path, assembly and SU apart) gives a disk set the agent installs from. */
	@Test
	void createOfferingDisksTakesTheArtifactsOfABuiltRepository() throws Exception {
		File built = new File(work, "built");
		String[] r = antRunner("src/test/resources/ant/Build.xml", "-Dout=" + built,
				"-Dproject=" + new File("src/test/resources/ant/build/project").getAbsolutePath());
		assertEquals("0", r[0], r[1]);
		File out = new File(work, "disks");
		r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + out, "-Drepository=" + new File(built, "repo"),
				"-Doffering=com.example.built", "-Dversion=1.0.0.v20261215", "-DdiskType=IDENTITY_DISK", "-DdiskCapacity=700000000");
		assertEquals("0", r[0], r[1]);
		File dir = new File(work, "inst");
		r = agent("install", "com.example.built", "-repositories", new File(out, "disk1").getPath(), "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "app/readme.txt").isFile(), r[1]);
	}

	/** A disk type the writer does not know, or an offering the repository does not hold, fails the task with its message. */
	@Test
	void createOfferingDisksFailsForAnUnknownDiskTypeOrOffering() throws Exception {
		String[] r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + new File(work, "disks"),
				"-Drepository=" + RESOURCES + "/nativerepo2", "-Doffering=com.example.zip", "-Dversion=1.0.0", "-DdiskType=FLOPPY",
				"-DdiskCapacity=1700");
		assertTrue(r[1].contains("BUILD FAILED"), r[1]);
		assertTrue(r[1].contains("DiskType FLOPPY is unknown"), r[1]);

		r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + new File(work, "disks"),
				"-Drepository=" + RESOURCES + "/nativerepo2", "-Doffering=com.example.zip", "-Dversion=2.0.0", "-DdiskType=IDENTITY_DISK",
				"-DdiskCapacity=1700");
		assertTrue(r[1].contains("BUILD FAILED"), r[1]);
		assertTrue(r[1].contains("Failed to find the offering id=com.example.zip version=2.0.0 "), r[1]);
	}

	/**
	 * A fix of patch 1.0.0 holds what 1.0.1 changed, with only the artifact 1.0.0 lacks ("minimal");
	 * CopyOffering copies it alone, with its shareable entities and artifacts kept apart from it, and
	 * the agent installs it from the copy on 1.0.0.
	 */
	@Test
	void createFixWritesAFixTheAgentInstalls() throws Exception {
		File out = new File(work, "fix");
		String repo = new File("src/test/resources/ant/patchrepo").getAbsolutePath();
		String[] r = antRunner("src/test/resources/ant/CreateFix.xml", "-Dout=" + out, "-Drepository=" + repo, "-Doffering=com.example.patch",
				"-DfixId=com.example.patch.fix1", "-DtargetVersion=1.0.1", "-Dmethod=minimal");
		assertEquals("0", r[0], r[1]);
		String fix = new String(Files.readAllBytes(new File(out, "Fixes/com.example.patch.fix1_1.0.2.fix").toPath()), StandardCharsets.UTF_8);
		assertTrue(fix.contains("offeringId='com.example.patch' offeringVersion='1.0.0'"), fix);
		assertTrue(new File(out, "ShareableEntities/com.example.patch.su_1.0.1.su").isFile());
		assertTrue(new File(out, "native/com.example.patch.b.zip").isFile() && !new File(out, "native/com.example.patch.a.zip").exists());
		File copy = new File(work, "copy");
		r = antRunner("src/test/resources/ant/CopyOffering.xml", "fix", "-Dout=" + copy, "-Drepository=" + out, "-Drepository2=" + repo,
				"-Dfix=com.example.patch.fix1");
		assertEquals("0", r[0], r[1]);

		File dir = new File(work, "patch");
		for (String[] job : new String[][] { { "com.example.patch_1.0.0", repo }, { "com.example.patch.fix1_1.0.2", copy.getPath() } }) {
			r = agent("install", job[0], "-repositories", job[1], "-installationDirectory", dir.getPath(), "-sharedResourcesDirectory",
					new File(work, "shared").getPath(), "-acceptLicense");
			assertEquals("0", r[0], r[1]);
		}
		assertTrue(new File(dir, "app/a.txt").isFile() && new File(dir, "app/b.txt").isFile());
		assertTrue(agent("listInstalledPackages")[1].contains("com.example.patch.fix1_1.0.2"));
	}

	/** A fix id that does not start with the offering's id fails the task with the validation message. */
	@Test
	void createFixFailsForAFixIdOutsideTheOffering() throws Exception {
		String[] r = antRunner("src/test/resources/ant/CreateFix.xml", "-Dout=" + new File(work, "fix"), "-Drepository=" + RESOURCES + "/repo",
				"-Doffering=com.example.tool", "-DfixId=other.fix", "-DtargetVersion=2.0.0", "-Dmethod=all");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("The base ID is not a prefix of the target ID."), r[1]);
	}

	/** The digest lists the repository's offerings, written in place; the agent still lists the repository. */
	@Test
	void createRepositoryDigestListsTheOfferings() throws Exception {
		File repo = new File(work, "repo");
		new File(repo, "Offerings").mkdirs();
		for (String name : new String[] { "repository.config", "Offerings/com.example.tool_1.0.0.offering", "Offerings/com.example.tool_2.0.0.offering" })
			Files.copy(new File(RESOURCES, "repo/" + name).toPath(), new File(repo, name).toPath());
		String[] r = antRunner("src/test/resources/ant/CreateRepositoryDigest.xml", "-Drepository=" + repo, "-Dout=" + repo);
		assertEquals("0", r[0], r[1]);
		String digest = new String(Files.readAllBytes(new File(repo, "repository.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(digest.contains("<offering id='com.example.tool' version='1.0.0'/>") && digest.contains("version='2.0.0'"), digest);
		r = agent("listAvailablePackages", "-repositories", repo.getPath());
		assertTrue(r[1].contains("com.example.tool_1.0.0") && r[1].contains("com.example.tool_2.0.0"), r[1]);

		r = antRunner("src/test/resources/ant/CreateRepositoryDigest.xml", "-Drepository=" + repo, "-Dout=http://localhost/digest");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("Can't create file at url: http://localhost/digest"), r[1]);
	}

	/** A slice for Linux holds only the Linux payload and names its platform; the agent installs it. */
	@Test
	void sliceOfferingKeepsOnePlatform() throws Exception {
		File out = new File(work, "slice");
		String[] r = antRunner("src/test/resources/ant/SliceOffering.xml", "-Dout=" + out, "-Drepository=" + new File("src/test/resources/ant/slicerepo").getAbsolutePath(),
				"-Doffering=com.example.slice", "-Dos=linux");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(out, "native/com.example.slice.linux.zip").isFile() && !new File(out, "native/com.example.slice.win32.zip").exists(), r[1]);

		File dir = new File(work, "sliced");
		r = agent("install", "com.example.slice_1.0.0", "-repositories", out.getPath(), "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "app/linux.txt").isFile() && !new File(dir, "app/win32.txt").exists(), r[1]);

		r = antRunner("src/test/resources/ant/SliceOffering.xml", "-Dout=" + out, "-Drepository=" + new File("src/test/resources/ant/slicerepo").getAbsolutePath(),
				"-Doffering=com.example.none", "-Dos=linux");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("offering not found: com.example.none"), r[1]);
	}

	/** The template names tool 1.0.0; the fix made from it for 2.0.0 gets the qualifier and the changed entities, and installs on 1.0.0. */
	@Test
	void createFixFromTemplateWritesAFixTheAgentInstalls() throws Exception {
		File out = new File(work, "fix");
		String templates = new File("src/test/resources/ant/fixtemplate").getAbsolutePath();
		String[] r = antRunner("src/test/resources/ant/CreateFixFromTemplate.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/repo",
				"-Dtemplates=" + templates, "-Dfix=com.example.tool.fix3", "-DtargetVersion=2.0.0");
		assertEquals("0", r[0], r[1]);
		String fix = new String(Files.readAllBytes(new File(out, "Fixes/com.example.tool.fix3_1.0.3.v1.fix").toPath()), StandardCharsets.UTF_8);
		assertTrue(fix.contains("offeringVersion='1.0.0'") && fix.contains("assemblyId='com.example.tool.fix3_asm'"), fix);
		assertTrue(new File(out, "ShareableEntities/com.example.tool.su_2.0.0.su").isFile());

		File dir = new File(work, "tool");
		for (String[] job : new String[][] { { "com.example.tool_1.0.0", RESOURCES + "/repo" }, { "com.example.tool.fix3_1.0.3.v1", out.getPath() } }) {
			r = agent("install", job[0], "-repositories", job[1], "-installationDirectory", dir.getPath(), "-sharedResourcesDirectory",
					new File(work, "shared").getPath(), "-acceptLicense");
			assertEquals("0", r[0], r[1]);
		}
		assertTrue(new File(dir, "lib").isDirectory());

		r = antRunner("src/test/resources/ant/CreateFixFromTemplate.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/repo",
				"-Dtemplates=" + templates, "-Dfix=com.example.nofix", "-DtargetVersion=2.0.0");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("Cannot resolve the fix com.example.nofix"), r[1]);
	}

	/**
	 * Export reads a repository behind Basic authentication with the credentials of the auth file
	 * that AuthStoreTask sets; the agent installs from what it wrote. A missing auth file fails the
	 * task with its message.
	 */
	@Test
	void authStoreSuppliesTheCredentialsOfARepository() throws Exception {
		File repo = new File(work, "authrepo");
		new File(repo, "Offerings").mkdirs();
		new File(repo, "native").mkdirs();
		for (String name : new String[] { "repository.config", "Offerings/com.example.zip_1.0.0.offering", "native/com.example.zip.payload.zip" })
			Files.copy(new File(RESOURCES, "nativerepo2/" + name).toPath(), new File(repo, name).toPath());
		Files.write(new File(repo, "Offerings/toc.xml").toPath(), "<toc><file name='com.example.zip_1.0.0.offering'/></toc>".getBytes(StandardCharsets.UTF_8));
		com.sun.net.httpserver.HttpServer server = agent.CredentialRepositoryServer.start(repo);
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			File out = new File(work, "exported");
			String authFile = new File("src/test/resources/ant/authstore/authstore.xml").getAbsolutePath();
			String[] r = antRunner("src/test/resources/ant/AuthStore.xml", "-DauthFile=" + authFile, "-Dout=" + out, "-Drepository=" + url,
					"-Doffering=com.example.zip", "-Dversion=1.0.0");
			assertEquals("0", r[0], r[1]);
			assertTrue(new File(out, "native/com.example.zip.payload.zip").isFile(), r[1]);
			installZip(out.getPath());

			r = antRunner("src/test/resources/ant/AuthStore.xml", "-DauthFile=" + new File(work, "none.xml"), "-Dout=" + new File(work, "none"),
					"-Drepository=" + url, "-Doffering=com.example.zip", "-Dversion=1.0.0");
			assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("Authorization file does not exist"), r[1]);
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Two repositories whose tables of contents give one artifact two sizes: sizes.xml lists both,
	 * and exceptions.properties keeps the smaller as the truncation exception. An unknown method
	 * is reported with the valid ones and nothing is checked.
	 */
	@Test
	void checkArtifactSizesWritesTheSizesOfEachRepository() throws Exception {
		File[] repos = { new File(work, "a"), new File(work, "b") };
		for (File repo : repos) {
			String[] r = antRunner("src/test/resources/ant/Export.xml", "-Dout=" + repo, "-Drepository=" + RESOURCES + "/nativerepo2",
					"-Doffering=com.example.zip", "-Dversion=1.0.0");
			assertEquals("0", r[0], r[1]);
		}
		File toc = new File(repos[1], "atoc/nq/native_zip.xml");
		Files.write(toc.toPath(), read(toc).replace("sz=\"222\"", "sz=\"5222\"").getBytes(StandardCharsets.UTF_8));
		File out = new File(work, "sizes");
		String[] r = antRunner("src/test/resources/ant/CheckArtifactSizes.xml", "-Dout=" + out, "-Drepository=" + repos[0], "-Drepository2=" + repos[1]);
		assertEquals("0", r[0], r[1]);
		String sizes = read(new File(out, "sizes.xml"));
		assertTrue(sizes.contains("<atocRef repo='" + repos[0] + "' size='222'") && sizes.contains("<atocRef repo='" + repos[1] + "' size='5222'"), sizes);
		assertTrue(read(new File(out, "exceptions.properties")).contains("com.example.zip.payload.zip=222"), r[1]);

		r = antRunner("src/test/resources/ant/CheckArtifactSizes.xml", "-Dout=" + new File(work, "sizes2"), "-Drepository=" + repos[0],
				"-Drepository2=" + repos[1], "-Dmethod=bogus");
		assertTrue(r[1].contains("Unknown method bogus. Valid methods are: [percent, absolute, any, IM1101]"), r[1]);
		assertTrue(!new File(work, "sizes2/sizes.xml").exists(), r[1]);
	}

	/**
	 * The packages of a two-disk set are copied into one repository with its digest; the agent
	 * installs from it. A source that is no disk set fails the task with its message.
	 */
	@Test
	void createMasterSetupDisksCopiesADiskSetTheAgentInstallsFrom() throws Exception {
		File disks = new File(work, "disks");
		String[] r = antRunner("src/test/resources/ant/CreateOfferingDisks.xml", "-Dout=" + disks, "-Drepository=" + RESOURCES + "/nativerepo2",
				"-Doffering=com.example.zip", "-Dversion=1.0.0", "-DdiskType=IDENTITY_DISK", "-DdiskCapacity=1700");
		assertEquals("0", r[0], r[1]);
		File out = new File(work, "master");
		r = antRunner("src/test/resources/ant/CreateMasterSetupDisks.xml", "-Dout=" + out, "-Drepository=" + new File(disks, "disk1"));
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(out, "repository.xml")).contains("<offering id='com.example.zip' version='1.0.0'/>"), r[1]);
		assertTrue(new File(out, "native/com.example.zip.payload.zip").isFile(), r[1]);
		installZip(out.getPath());

		r = antRunner("src/test/resources/ant/CreateMasterSetupDisks.xml", "-Dout=" + new File(work, "master2"), "-Drepository=" + RESOURCES + "/nativerepo2");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("is not a disk set: a repository of type disk set was expected"), r[1]);
	}

	/**
	 * An update offering and a fix given with their platform (UpdateOfferingSlice, FixSlice) are
	 * copied with the offering they update; the agent lists them from the copy. A fix with two
	 * platforms fails the task with the type's message.
	 */
	@Test
	void copyOfferingTakesAnUpdateOfferingAndAFixWithTheirPlatform() throws Exception {
		File source = new File(work, "source");
		new File(source, "Offerings").mkdirs();
		new File(source, "Fixes").mkdirs();
		for (String name : new String[] { "com.example.tool_1.0.0.offering", "com.example.tool_2.0.0.offering" })
			Files.copy(new File(RESOURCES, "repo/Offerings/" + name).toPath(), new File(source, "Offerings/" + name).toPath());
		Files.copy(new File(RESOURCES, "credrepo/Fixes/com.example.tool.fix1_1.0.1.fix").toPath(), new File(source, "Fixes/com.example.tool.fix1_1.0.1.fix").toPath());
		Files.write(new File(source, "repository.config").toPath(), ("LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n"
				+ "UPDATE_OFFERING_com.example.tool_2.0.0=com.example.tool|1.0.0|1.0.0\n").getBytes(StandardCharsets.UTF_8));
		File out = new File(work, "copy");
		String[] r = antRunner("src/test/resources/ant/CopySlices.xml", "-Dout=" + out, "-Drepository=" + source, "-Doffering=com.example.tool",
				"-DbaseVersion=1.0.0", "-Dfix=com.example.tool.fix1", "-Dos=linux");
		assertEquals("0", r[0], r[1]);
		assertTrue(read(new File(out, "repository.config")).contains("UPDATE_OFFERING_com.example.tool_2.0.0=com.example.tool|1.0.0"), r[1]);
		r = agent("listAvailablePackages", "-repositories", out.getPath());
		assertTrue(r[1].contains("com.example.tool_1.0.0") && r[1].contains("com.example.tool_2.0.0"), r[1]);
		r = agent("listAvailableFixes", "-repositories", out.getPath());
		assertTrue(r[1].contains("com.example.tool.fix1"), r[1]);

		r = antRunner("src/test/resources/ant/CopySlices.xml", "-Dout=" + new File(work, "copy2"), "-Drepository=" + source,
				"-Dfix=com.example.tool.fix1", "twoPlatforms");
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("Only one \"platform\" child is allowed for the \"fix\" element."), r[1]);
	}

	/**
	 * ImportOffering writes the shareable entities of tool 1.0.0 into a new repository; the agent
	 * installs the tool from a repository that holds only its offering, with the imported one.
	 */
	@Test
	void importOfferingWritesTheShareableEntitiesTheAgentInstallsWith() throws Exception {
		File out = new File(work, "imported");
		String[] r = antRunner("src/test/resources/ant/ImportOffering.xml", "-Dout=" + out, "-Drepository=" + RESOURCES + "/repo",
				"-Doffering=com.example.tool", "-Dversion=1.0.0");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Task Complete"), r[1]);
		assertTrue(new File(out, "ShareableEntities/com.example.tool.su_1.0.0.su").isFile(), r[1]);

		File dir = new File(work, "tool");
		r = agent("install", "com.example.tool_1.0.0", "-repositories", new File("src/test/resources/ant/importoffering").getAbsolutePath() + ","
				+ out, "-installationDirectory", dir.getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory(), r[1]);
	}
}
