package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The collector tasks of 030 under AntRunner: CheckIESComponents and GenerateFameTemplates. */
class CollectorTasksIT {

	private static final String CHECK = "src/test/resources/ant/ies/check/";

	@TempDir
	File work;

	private String[] check(String ies, String eclipse) throws Exception {
		return AntRun.antRunner(work, "src/test/resources/ant/CheckIESComponents.xml", "-Dies=" + new File(CHECK + ies).getAbsolutePath(),
				"-Declipse=" + new File(CHECK + eclipse).getAbsolutePath());
	}

	@Test
	void checkIESComponentsWarnsOfAFeatureTheEclipseBuildLacks() throws Exception {
		String[] r = check("ies/build.xml", "eclipse/build.xml");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The feature com.example.extra:2.0.0 was not found in the eclipse build set."), r[1]);
	}

	@Test
	void checkIESComponentsFailsOnAnotherFeatureVersion() throws Exception {
		String[] r = check("ies/build.xml", "eclipse2/build.xml");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The feature com.example.platform has version 1.0.0.v1 for IES but version 1.0.0.v2 for eclipse."), r[1]);
		assertTrue(r[1].contains("The component file platform.xml is out of synch."), r[1]);
	}

	@Test
	void checkIESComponentsRefusesAContributionAsTheBuildRoot() throws Exception {
		String[] r = check("ies/platform.xml", "eclipse/build.xml");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The IESBuildRoot was not a build description file."), r[1]);
	}

	private String[] fame(File out, String fixType) throws Exception {
		return AntRun.antRunner(work, "src/test/resources/ant/GenerateFameTemplates.xml", "-Dout=" + out,
				"-Drepository=" + new File("src/test/resources/agent/otherrepo").getAbsolutePath(), "-DfixType=" + fixType);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void generateFameTemplatesWritesTheParameterFilesOfTheOffering() throws Exception {
		File out = new File(work, "fame");
		String[] r = fame(out, "refresh pack");
		assertEquals("0", r[0], r[1]);
		String rel = read(new File(out, "com.example.other_fmtrelcreate.paramFile"));
		assertTrue(rel.contains("-productName \"Other Tool\""), rel);
		// each info type takes its own value
		assertTrue(rel.contains("infoType=\"capilano.majorUpdate\" infoValue=\"F\""), rel);
		assertTrue(rel.contains("infoType=\"capilano.productReleaseCollection\" infoValue=\"collection1\""), rel);
		assertTrue(rel.contains("-platform platformName=\"Linux\" supported=\"T\""), rel);
		String create = read(new File(out, "com.example.other_fmtcreate.paramFile"));
		assertTrue(create.contains("-fixID \"1.0.0.0-example-com.example.other-Linux-fp\""), create);
		assertTrue(create.contains("-targetInfo opSys=\"Linux\" opSysRelease=\"0\""), create);
		assertTrue(create.contains("#-exportID"), create);
		assertTrue(create.contains("externalFileName=\"otherrepo\""), create);
		String prod = read(new File(out, "com.example.other_fmtprodcreate.paramFile"));
		assertTrue(prod.contains("infoType=\"capilano.offeringID\" infoValue=\"com.example.other\""), prod);
		assertTrue(prod.contains("#-productInfo infoType=\"licenseID\""), prod);
		assertTrue(read(new File(out, "com.example.other_readme.txt")).contains("Total ERRORS: \t\t0"));
	}

	@Test
	void generateFameTemplatesRefusesAnUnknownFixType() throws Exception {
		File out = new File(work, "fame");
		String[] r = fame(out, "hot fix");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Parameter -fixType must be one of the following values"), r[1]);
		assertFalse(new File(out, "com.example.other_fmtcreate.paramFile").exists());
	}
}
