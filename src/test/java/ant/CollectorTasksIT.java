/*
 * Runs three collector build files through AntRun.antRunner, whose result the tests read as a code
 * compared with "0" plus the run's output text. CollectP2Components gathers features from a p2
 * repository into per-build component folders and writes composite repositories, a report and a
 * known-builds file; CheckIESComponents compares the feature versions of two build sets;
 * GenerateFameTemplates writes parameter files for an offering. Each test works in its own
 * temporary folder, and the helpers collect, check and fame fix the properties each build file
 * needs, so a test varies only the inputs it studies.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The collector tasks of 030 under AntRunner: CollectP2Components, CheckIESComponents and GenerateFameTemplates. */
class CollectorTasksIT {

	/**
	 * Holds the build sets the check tests pass as roots: ies, eclipse and eclipse2.
	 */
	private static final String CHECK = "src/test/resources/ant/ies/check/";

	@TempDir
	File work;

	/**
	 * Holds the root build file, the example.xml contribution it reads and the p2 repository named
	 * repo.
	 */
	private static final String COLLECT = "src/test/resources/ant/ies/collect/";

	/**
	 * Resolves root under COLLECT, passes the repository as a file URI and points known at
	 * work/known; the tests that expect success create that folder first. Results land in
	 * out/<buildId>.
	 */
	private String[] collect(File out, String root, String buildId) throws Exception {
		return AntRun.antRunner(work, "src/test/resources/ant/CollectP2Components.xml", "-Droot=" + new File(COLLECT + root).getAbsolutePath(),
				"-Dout=" + out, "-DbuildId=" + buildId, "-Drepository=" + new File(COLLECT + "repo").toURI(), "-Dknown=" + new File(work, "known"));
	}

	/**
	 * The feature of the contribution is collected from the repository its alias names, with the plug-in it includes; the plug-in
	 * it only requires stays behind (the slicer's barrier), and the build's composite repositories and report list the component.
	 * Each build is added to the known builds file.
	 */
	@Test
	void collectP2ComponentsCollectsTheFeaturesOfEachContribution() throws Exception {
		File out = new File(work, "collect");
		new File(work, "known").mkdirs();
		String[] r = collect(out, "build.xml", "I1");
		assertEquals("0", r[0], r[1]);
		// The component folder for this contribution is Components/IES_example under out/I1.
		File comp = new File(out, "I1/Components/IES_example");
		assertTrue(new File(comp, "features/com.example.ies_1.0.0.jar").isFile(), r[1]);
		assertTrue(new File(comp, "plugins/com.example.ies.core_1.0.0.jar").isFile(), r[1]);
		// The base plug-in is only required by the feature, so neither its jar nor its unit may
		// appear in the component.
		assertFalse(new File(comp, "plugins/com.example.ies.base_1.0.0.jar").exists(), r[1]);
		// The metadata is checked inside content.jar, whose content.xml entry lists the collected
		// units; try-with-resources closes the zip even when an assertion fails.
		try (ZipFile content = new ZipFile(new File(comp, "content.jar"))) {
			String xml = new String(content.getInputStream(content.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml.contains("<unit id='com.example.ies.feature.group' version='1.0.0'"), xml);
			assertTrue(xml.contains("<unit id='com.example.ies.core' version='1.0.0'"), xml);
			assertFalse(xml.contains("<unit id='com.example.ies.base'"), xml);
		}
		// The build's composite repository refers to the component folder by a relative location.
		assertTrue(read(new File(out, "I1/compositeContent.xml")).contains("<child location='Components/IES_example/'/>"));
		String report = read(new File(out, "I1/report.xml"));
		assertTrue(report.contains("<feature id='com.example.ies' version='1.0.0'/>"), report);

		// A second build into the same out and known folders checks that builds.xml keeps I1 and
		// adds I2 rather than replacing the file.
		r = collect(out, "build.xml", "I2");
		assertEquals("0", r[0], r[1]);
		String known = read(new File(work, "known/builds.xml"));
		// Each location is written as the file URI of its build folder, so the expected text is
		// built with toURI.
		assertTrue(known.contains("<Build id='I1' location='" + new File(out, "I1").toURI() + "' status='OK'"), known);
		assertTrue(known.contains("<Build id='I2' location='" + new File(out, "I2").toURI() + "' status='OK'"), known);
	}

	/** A feature version the repository lacks fails the collection; the final report gives the component's error. */
	@Test
	void collectP2ComponentsReportsTheComponentThatFails() throws Exception {
		File root = new File(work, "root");
		root.mkdirs();
		// The root build file is copied so that it reads the edited example.xml beside it rather
		// than the shared one.
		Files.copy(new File(COLLECT + "build.xml").toPath(), new File(root, "build.xml").toPath());
		// Raising the feature version to 9.0.0 asks for a version the repository does not hold.
		Files.write(new File(root, "example.xml").toPath(), read(new File(COLLECT + "example.xml")).replace("version=\"1.0.0\"", "version=\"9.0.0\"")
				.getBytes(StandardCharsets.UTF_8));
		new File(work, "known").mkdirs();
		File out = new File(work, "collect");
		// Only the root copy differs from the passing run; the repository and the known folder are
		// the same.
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CollectP2Components.xml", "-Droot=" + new File(root, "build.xml"), "-Dout=" + out,
				"-DbuildId=I1", "-Drepository=" + new File(COLLECT + "repo").toURI(), "-Dknown=" + new File(work, "known"));
		assertNotEquals("0", r[0], r[1]);
		String report = read(new File(out, "I1/report.xml"));
		// (?s) lets the pattern span lines, and [^>]* keeps status='ERROR' inside a component
		// tag's own attributes.
		assertTrue(report.matches("(?s).*<component [^>]*status='ERROR'.*"), report);
	}

	/** An alias pattern that matches the contribution's repository is taken after one that does not match. */
	@Test
	void collectP2ComponentsTakesTheAliasPatternThatMatches() throws Exception {
		File build = new File(work, "collect.xml");
		Files.write(build.toPath(), read(new File("src/test/resources/ant/CollectP2Components.xml")).replace("<alias target=\"http://builds.example.com/ies/repo\"",
				"<alias regex=\"http://other\\.example\\.com/.*\" alias=\"file:/none/\"/><alias regex=\"http://builds\\.example\\.com/ies/repo\"")
				.getBytes(StandardCharsets.UTF_8));
		new File(work, "known").mkdirs();
		File out = new File(work, "collect");
		String[] r = AntRun.antRunner(work, build.getPath(), "-Droot=" + new File(COLLECT + "build.xml").getAbsolutePath(), "-Dout=" + out,
				"-DbuildId=I1", "-Drepository=" + new File(COLLECT + "repo").toURI(), "-Dknown=" + new File(work, "known"));
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(out, "I1/Components/IES_example/features/com.example.ies_1.0.0.jar").isFile(), r[1]);
	}

	@Test
	void collectP2ComponentsRefusesAMissingRootBuildFile() throws Exception {
		// missing.xml does not exist under COLLECT, so the task rejects the root before collecting
		// anything.
		String[] r = collect(new File(work, "collect"), "missing.xml", "I1");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Invalid rootbuildfile specified."), r[1]);
	}

	/**
	 * Both roots are resolved under CHECK; the ies set is checked against the eclipse set.
	 */
	private String[] check(String ies, String eclipse) throws Exception {
		return AntRun.antRunner(work, "src/test/resources/ant/CheckIESComponents.xml", "-Dies=" + new File(CHECK + ies).getAbsolutePath(),
				"-Declipse=" + new File(CHECK + eclipse).getAbsolutePath());
	}

	@Test
	void checkIESComponentsWarnsOfAFeatureTheEclipseBuildLacks() throws Exception {
		// A feature that only the ies set has is reported as a warning, and the build still ends
		// with "0".
		String[] r = check("ies/build.xml", "eclipse/build.xml");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The feature com.example.extra:2.0.0 was not found in the eclipse build set."), r[1]);
	}

	/** A build file that begins with a comment (a licence header) is read as the build root. */
	@Test
	void checkIESComponentsReadsABuildFileWithALeadingComment() throws Exception {
		File ies = new File(work, "ies");
		ies.mkdirs();
		// platform.xml is copied next to the edited build.xml, so the new set differs from the
		// original only by the comment.
		Files.copy(new File(CHECK + "ies/platform.xml").toPath(), new File(ies, "platform.xml").toPath());
		// replace puts the comment right after "?>", so it follows the XML declaration and comes
		// before the root element.
		Files.write(new File(ies, "build.xml").toPath(), read(new File(CHECK + "ies/build.xml")).replace("?>", "?>\n<!-- licence header -->")
				.getBytes(StandardCharsets.UTF_8));
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CheckIESComponents.xml", "-Dies=" + new File(ies, "build.xml"),
				"-Declipse=" + new File(CHECK + "eclipse/build.xml").getAbsolutePath());
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The feature com.example.extra:2.0.0 was not found in the eclipse build set."), r[1]);
	}

	@Test
	void checkIESComponentsFailsOnAnotherFeatureVersion() throws Exception {
		// eclipse2 gives com.example.platform version 1.0.0.v2, while the ies set has 1.0.0.v1;
		// the mismatch fails the build, and both the feature message and the file message are
		// expected.
		String[] r = check("ies/build.xml", "eclipse2/build.xml");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The feature com.example.platform has version 1.0.0.v1 for IES but version 1.0.0.v2 for eclipse."), r[1]);
		assertTrue(r[1].contains("The component file platform.xml is out of synch."), r[1]);
	}

	@Test
	void checkIESComponentsRefusesAContributionAsTheBuildRoot() throws Exception {
		// platform.xml is a contribution file, not a build description, so the task refuses it as
		// the root.
		String[] r = check("ies/platform.xml", "eclipse/build.xml");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The IESBuildRoot was not a build description file."), r[1]);
	}

	/**
	 * Unlike in collect, the repository is passed as a plain folder path; fixType goes in as a
	 * single argument even when it holds a space.
	 */
	private String[] fame(File out, String fixType) throws Exception {
		return AntRun.antRunner(work, "src/test/resources/ant/GenerateFameTemplates.xml", "-Dout=" + out,
				"-Drepository=" + new File("src/test/resources/agent/otherrepo").getAbsolutePath(), "-DfixType=" + fixType);
	}

	/**
	 * Reads a whole file as UTF-8.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void generateFameTemplatesWritesTheParameterFilesOfTheOffering() throws Exception {
		File out = new File(work, "fame");
		// "refresh pack" is a fix type the task accepts; "hot fix" in a later test is not.
		String[] r = fame(out, "refresh pack");
		assertEquals("0", r[0], r[1]);
		// Each output file is named after the offering id com.example.other, with a suffix for
		// each kind of file.
		String rel = read(new File(out, "com.example.other_fmtrelcreate.paramFile"));
		assertTrue(rel.contains("-productName \"Other Tool\""), rel);
		// each info type takes its own value
		assertTrue(rel.contains("infoType=\"capilano.majorUpdate\" infoValue=\"F\""), rel);
		assertTrue(rel.contains("infoType=\"capilano.productReleaseCollection\" infoValue=\"collection1\""), rel);
		assertTrue(rel.contains("-platform platformName=\"Linux\" supported=\"T\""), rel);
		String create = read(new File(out, "com.example.other_fmtcreate.paramFile"));
		assertTrue(create.contains("-fixID \"1.0.0.0-example-com.example.other-Linux-fp\""), create);
		assertTrue(create.contains("-targetInfo opSys=\"Linux\" opSysRelease=\"0\""), create);
		// The expected text keeps a leading '#' before -exportID, exactly as the task writes it.
		assertTrue(create.contains("#-exportID"), create);
		assertTrue(create.contains("externalFileName=\"otherrepo\""), create);
		String prod = read(new File(out, "com.example.other_fmtprodcreate.paramFile"));
		assertTrue(prod.contains("infoType=\"capilano.offeringID\" infoValue=\"com.example.other\""), prod);
		assertTrue(prod.contains("#-productInfo infoType=\"licenseID\""), prod);
		// The readme's summary line must count zero errors; its tab characters are matched as
		// written.
		assertTrue(read(new File(out, "com.example.other_readme.txt")).contains("Total ERRORS: \t\t0"));
	}

	/** A parameter file that cannot be written (a folder in its place) fails the task. */
	@Test
	void generateFameTemplatesFailsWhenAFileCannotBeWritten() throws Exception {
		File out = new File(work, "fame");
		// A folder at the create parameter file's path makes writing that file fail, and the error
		// message must name it.
		new File(out, "com.example.other_fmtcreate.paramFile").mkdirs();
		String[] r = fame(out, "refresh pack");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.other_fmtcreate.paramFile"), r[1]);
	}

	@Test
	void generateFameTemplatesRefusesAnUnknownFixType() throws Exception {
		File out = new File(work, "fame");
		// The fix type is checked before any file is written, so no create parameter file exists
		// afterwards.
		String[] r = fame(out, "hot fix");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Parameter -fixType must be one of the following values"), r[1]);
		assertFalse(new File(out, "com.example.other_fmtcreate.paramFile").exists());
	}
}
