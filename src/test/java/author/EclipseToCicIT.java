/*
 * Builds a small Eclipse folder with eclipse(), converts it with bin/app and checks the result on
 * disk and through bin/agent. Each run() call yields the exit code as text in r[0] and the
 * program's output in r[1], which also serves as the assertion message. The main test chains three
 * runs: the conversion, then a listing and an install from the written repository. The other tests
 * cover the Ant tasks on that repository, an analysis-only run and a failing run. Because @TempDir
 * gives each test a fresh work folder, the exact folder contents can be asserted.
 */
package author;

import static author.AuthorProgram.read;
import static author.AuthorProgram.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 040_reader's EclipseToCicApplication, started with bin/app on a small Eclipse folder (two plug-ins
 * and a feature): it writes a repository that the agent reads and installs; with -analyzeOnly it only reports.
 */
class EclipseToCicIT {

	/**
	 * Application id passed to bin/app ahead of its own options; the Ant tests pass antRunner in
	 * its place.
	 */
	private static final String APP = "com.ibm.cic.author.eclipse.reader.EclipseToCic";

	@TempDir
	File work;

	/**
	 * Parent folders are created first, so callers can name nested paths such as
	 * features/.../feature.xml directly.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The feature lists each given id at 1.0.0, but only plug-ins a and b (b requiring a) are
	 * written. An id such as com.example.c therefore becomes a reference to a plug-in absent from
	 * disk, which the analyze test relies on.
	 */
	private File eclipse(String... pluginIds) throws Exception {
		File eclipse = new File(work, "eclipse");
		StringBuilder feature = new StringBuilder("<feature id='com.example.feature' label='Example Feature' version='1.0.0'>\n");
		for (int i = 0; i < pluginIds.length; i++)
			feature.append("<plugin id='").append(pluginIds[i]).append("' version='1.0.0' unpack='true'/>\n");
		write(new File(eclipse, "features/com.example.feature_1.0.0/feature.xml"), feature.append("</feature>\n").toString());
		write(new File(eclipse, "plugins/com.example.a_1.0.0/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: com.example.a\nBundle-Version: 1.0.0\n");
		write(new File(eclipse, "plugins/com.example.b_1.0.0/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: com.example.b\nBundle-Version: 1.0.0\nRequire-Bundle: com.example.a\n");
		return eclipse;
	}

	@Test
	void writesARepositoryThatTheAgentReads() throws Exception {
		File output = new File(work, "repo");
		// -generateOfferings is what makes the feature an offering, so the agent can list and
		// install it as com.example.feature_1.0.0.
		String[] r = run(work, "bin/app", APP, "-eclipse", eclipse("com.example.a", "com.example.b").getPath(), "-output", output.getPath(),
				"-generateOfferings");
		assertEquals("0", r[0], r[1]);
		assertFalse(r[1].contains("FrameworkEvent ERROR"), r[1]);
		assertTrue(new File(output, "plugins/com.example.a_1.0.0.jar").isFile());
		assertTrue(new File(output, "features/com.example.feature_1.0.0.jar").isFile());
		assertTrue(new File(output, "ShareableEntities/com.example.feature.feature_1.0.0.su").isFile());
		// The digest is matched as literal text, including the single-quoted attribute form.
		String digest = read(new File(output, "repository.xml"));
		assertTrue(digest.contains("<offering id='com.example.feature' version='1.0.0'/>"), digest);

		r = run(work, "bin/agent", "listAvailablePackages", "-repositories", output.getPath(), "-dataLocation", new File(work, "data").getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.feature_1.0.0"), r[1]);

		// the generated offering installs its feature's plug-ins
		File inst = new File(work, "inst");
		// Uses the same data location as the listing run above.
		r = run(work, "bin/agent", "install", "com.example.feature_1.0.0", "-repositories", output.getPath(), "-installationDirectory", inst.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense", "-dataLocation", new File(work, "data").getPath());
		assertEquals("0", r[0], r[1]);
		String config = read(new File(inst, "configuration/config.ini"));
		assertTrue(config.contains("plugins/com.example.a_1.0.0/@5") && config.contains("plugins/com.example.b_1.0.0/@5"), config);
	}

	/** Gc keeps, and Export copies, the feature jar that the repository's feature unit references. */
	@Test
	void gcAndExportKeepTheFeatureJar() throws Exception {
		File output = new File(work, "repo");
		// The Ant runs are judged by "BUILD SUCCESSFUL" in the output rather than by their exit
		// code.
		assertEquals("0", run(work, "bin/app", APP, "-eclipse", eclipse("com.example.a").getPath(), "-output", output.getPath(), "-generateOfferings")[0]);
		String[] r = run(work, "bin/app", "org.eclipse.ant.core.antRunner", "-buildfile", "src/test/resources/ant/GarbageCollect.xml",
				"-Drepository=" + output);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		assertTrue(new File(output, "features/com.example.feature_1.0.0.jar").isFile(), r[1]);
		File exported = new File(work, "exported");
		r = run(work, "bin/app", "org.eclipse.ant.core.antRunner", "-buildfile", "src/test/resources/ant/Export.xml", "-Dout=" + exported,
				"-Drepository=" + output, "-Doffering=com.example.feature", "-Dversion=1.0.0");
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		assertTrue(new File(exported, "features/com.example.feature_1.0.0.jar").isFile(), r[1]);
	}

	@Test
	void analyzeOnlyReportsAMissingPluginAndWritesNothing() throws Exception {
		File eclipse = eclipse("com.example.a", "com.example.c");
		String[] r = run(work, "bin/app", APP, "-eclipse", eclipse.getPath(), "-analyzeOnly");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Installable unit com.example.c version 1.0.0 referenced by com.example.feature.feature version 1.0.0 was not found."), r[1]);
		// Only the generated eclipse folder and out.txt may exist afterwards, so any file written
		// by the analysis would fail this check.
		assertEquals(Arrays.asList("eclipse", "out.txt"), sortedNames(work));
	}

	/** A run that fails (here: its digest list is missing) ends with an error code. */
	@Test
	void aFailedRunExitsWithAnError() throws Exception {
		String[] r = run(work, "bin/app", APP, "-eclipse", eclipse("com.example.a").getPath(), "-output", new File(work, "repo").getPath(),
				"-addDigests", new File(work, "missing.xml").getPath());
		// missing.xml is never created, so the digest list cannot be read and the run must exit
		// with 1.
		assertEquals("1", r[0], r[1]);
	}

	/**
	 * File.list returns names in no set order, so they are sorted before being compared with a
	 * fixed list.
	 */
	private static List<String> sortedNames(File dir) {
		List<String> names = new ArrayList<String>(Arrays.asList(dir.list()));
		java.util.Collections.sort(names);
		return names;
	}
}
