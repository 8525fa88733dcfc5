package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build tasks of 030/032 under AntRunner: Build (the dev core's CicBuild) turns an authoring project into a
 * repository the agent installs from, Report writes a build report.
 */
class BuildTasksIT {

	@TempDir
	File work;

	private static final String PROJECT = "-Dproject=" + new File("src/test/resources/ant/build/project").getAbsolutePath();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Build writes the offering (qualified), its shareable entities and its artifact; the agent installs it. */
	@Test
	void buildWritesARepositoryTheAgentInstalls() throws Exception {
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/Build.xml", "-Dout=" + work, PROJECT);
		assertEquals("0", r[0], r[1]);
		File repo = new File(work, "repo");
		assertTrue(new File(repo, "Offerings/com.example.built_1.0.0.v20261215.jar").isFile(), r[1]);
		assertTrue(new File(repo, "native/com.example.built.payload_1.0.0.zip").isFile(), r[1]);
		String report = read(new File(work, "report.xml"));
		assertTrue(report.contains("success='true'") && report.contains("<export id='com.example.built' type='2' version='1.0.0.v20261215'>"), report);

		File dir = new File(work, "inst");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "install", "com.example.built", "-repositories",
				repo.getPath(), "-installationDirectory", dir.getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(),
				"-acceptLicense", "-dataLocation", new File(work, "data").getPath());
		File out = new File(work, "agent.txt");
		pb.redirectErrorStream(true).redirectOutput(out).redirectInput(new File("/dev/null"));
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		assertEquals(0, p.exitValue(), read(out));
		assertTrue(new File(dir, "app/readme.txt").isFile(), read(out));
	}

	/**
	 * An offering whose own unit carries a plug-in: the build scans the plug-in's classes (JDT core at run time) and
	 * warns of its use of a class that is not public API; the agent lists the offering written.
	 */
	@Test
	void buildChecksTheOfferingBundle() throws Exception {
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/Build.xml", "-Dout=" + work,
				"-Dproject=" + new File("src/test/resources/ant/build/bundleproject").getAbsolutePath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.built.panel_1.0.0.jar: the class com.example.built.panel.Panel uses "
				+ "com.ibm.cic.agent.core.ExtensionCategory, which is not public API."), r[1]);
		File repo = new File(work, "repo");
		assertTrue(new File(repo, "plugins/com.example.built.panel_1.0.0.jar").isFile(), r[1]);

		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "listAvailablePackages", "-repositories",
				repo.getPath(), "-dataLocation", new File(work, "data").getPath());
		File out = new File(work, "agent.txt");
		pb.redirectErrorStream(true).redirectOutput(out).redirectInput(new File("/dev/null"));
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		assertTrue(read(out).contains("com.example.bundled_1.0.0.v20261215"), read(out));
	}

	/** NewBuildFile writes a build file for the project's offering (cic.build); that build file runs and writes the offering. */
	@Test
	void newBuildFileWritesABuildFileThatRuns() throws Exception {
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/NewBuildFile.xml", "-Dout=" + work, PROJECT, "-Doffering=com.example.built");
		assertEquals("0", r[0], r[1]);
		File buildFile = new File(work, "project/build.xml");
		assertTrue(read(buildFile).contains("<cic.build"), read(buildFile));
		r = AntRun.antRunner(work, buildFile.getPath());
		assertEquals("0", r[0], r[1]);
		String[] offerings = new File(work, "project/output/Offerings").list();
		assertTrue(offerings != null && String.join(" ", offerings).matches(".*com\\.example\\.built_1\\.0\\.0\\.v\\d+_\\d+\\.jar.*"), r[1]);
	}

	/** A missing input artifact folder fails the build with the task's message. */
	@Test
	void aMissingArtifactPathFailsTheBuild() throws Exception {
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/Build.xml", "-Dout=" + work, "-Dproject=" + new File(work, "none"));
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The input artifact path " + new File(work, "none/artifacts") + " does not exist."), r[1]);
	}

	/** The dev core checks the project's metadata with its schemas: an attribute the nativeLinux adapter data has not fails the build. */
	@Test
	void anUnknownAdapterDataAttributeFailsTheBuild() throws Exception {
		File project = new File(work, "bad");
		File source = new File("src/test/resources/ant/build/project");
		for (String name : new String[] {"com.example.built.offering", "com.example.built.main.assembly", "artifacts/native/com.example.built.payload_1.0.0.zip"}) {
			new File(project, name).getParentFile().mkdirs();
			Files.copy(new File(source, name).toPath(), new File(project, name).toPath());
		}
		Files.write(new File(project, "com.example.built.su.su").toPath(),
				read(new File(source, "com.example.built.su.su")).replace("destination='app'", "dest='app'").getBytes(StandardCharsets.UTF_8));
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/Build.xml", "-Dout=" + work, "-Dproject=" + project);
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The attribute dest is not expected on the element zip."), r[1]);
	}

	/** For a 1.4.2 target, an offering version whose qualifier is a timestamp (past the int range) needs no offering.efdVersion. */
	@Test
	void aTimestampQualifierNeedsNoEfdVersion() throws Exception {
		File project = new File(work, "efd");
		File source = new File("src/test/resources/ant/build/project");
		for (String name : new String[] {"com.example.built.su.su", "com.example.built.main.assembly", "artifacts/native/com.example.built.payload_1.0.0.zip"}) {
			new File(project, name).getParentFile().mkdirs();
			Files.copy(new File(source, name).toPath(), new File(project, name).toPath());
		}
		Files.write(new File(project, "com.example.built.offering").toPath(), read(new File(source, "com.example.built.offering"))
				.replace("version='1.0.0.20261215'", "version='1.0.0.1290976837489'").getBytes(StandardCharsets.UTF_8));
		File buildFile = new File(work, "build.xml");
		Files.write(buildFile.toPath(), read(new File("src/test/resources/ant/Build.xml")).replace("IMTarget=\"1.4.0\"", "IMTarget=\"1.4.2\"")
				.getBytes(StandardCharsets.UTF_8));
		String[] r = AntRun.antRunner(work, buildFile.getPath(), "-Dout=" + work, "-Dproject=" + project);
		assertEquals("0", r[0], r[1]);
		assertTrue(!r[1].contains("offering.efdVersion"), r[1]);
	}

	/** Report writes the output locations, the qualifier, the repositories and the project's properties. */
	@Test
	void reportWritesTheReport() throws Exception {
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/Report.xml", "-Dout=" + work);
		assertEquals("0", r[0], r[1]);
		String report = read(new File(work, "report.xml"));
		assertTrue(report.contains("metadataOutput='" + work + "/repo'"), report);
		assertTrue(report.contains("<qualifier value='v1'/>"), report);
		assertTrue(report.contains("<repository location='" + work + "/base' name='base'/>"), report);
		assertTrue(report.contains("<property name='out' value='" + work + "'/>"), report);
	}
}
