package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The p2 tasks under AntRunner on a small p2 repository (a feature p with bundle p.b, which needs
 * p.d), a small repository of an eclipse-adapter SU, and an offering with a p2 feature patch of
 * its feature (src/test/resources/ant/p2): the repository content they write, and their p2
 * repositories read back by the running p2.
 */
class P2TasksIT {

	private static final String P2 = "-Dp2=" + new File("src/test/resources/ant/p2/repo").getAbsolutePath();
	private static final String CIC = "-Dcic=" + new File("src/test/resources/ant/p2/cicrepo").getAbsolutePath();

	@TempDir
	File work;

	private String run(String buildFile, String... args) throws Exception {
		String[] r = AntRun.antRunner(work, buildFile, args);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		return r[1];
	}

	private String readBack(File repository) throws Exception {
		return run("src/test/resources/ant/p2/ReadBack.xml", "-Dclasses=" + new File("target/test-classes").getAbsolutePath(),
				"-Drepository=" + repository);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** The unit configuration's feature becomes an SU with its selector, an assembly, and the sliced p2 units (p.d by its requirement); the NL configuration is the nested one. */
	@Test
	void p2MetadataGeneratorWritesTheUnitAndASlicedP2Repository() throws Exception {
		File out = new File(work, "gen");
		String log = run("src/test/resources/ant/P2MetadataGenerator.xml", "-Dout=" + out, P2,
				"-Dconfig=" + new File("src/test/resources/ant/p2/units.xml").getAbsolutePath());
		// the nested NL configuration's locale entry takes cs out of the set nl2
		assertTrue(log.contains("Group: nl2") && log.contains("Locales: hu, pl, ru"), log);
		String su = read(new File(out, "metadata/ShareableEntities/com.example.p2gen.su_1.0.0.su"));
		assertTrue(su.contains("<selector id='feature_p'/>"), su);
		assertTrue(su.contains("<p2Unit id='p.feature.group' version='1.0.0'"), su);
		assertTrue(su.contains("<p2Unit id='p.b' version='1.0.0' installSize='253'/>"), su);
		String assembly = read(new File(out, "metadata/ShareableEntities/p_1.0.0.assembly"));
		assertTrue(assembly.contains("<includedSelector selectorId='feature_p'>"), assembly);
		assertTrue(new File(out, "artifacts/plugins/p.d_1.0.0.jar").isFile());
		assertTrue(readBack(new File(out, "metadata")).contains("units: [p.b_1.0.0, p.d_1.0.0, p.feature.group_1.0.0, p.feature.jar_1.0.0]"));
	}

	/** The p2 repository's feature and its unowned bundle become a unit configuration, which P2MetadataGenerator takes. */
	@Test
	void generateServicableUnitsWritesAConfigurationTheGeneratorTakes() throws Exception {
		File out = new File(work, "su");
		run("src/test/resources/ant/GenerateServicableUnits.xml", "-Dout=" + out, P2);
		String config = read(new File(out, "units.xml"));
		assertTrue(config.contains("<Unit id='com.example.gen.su' version='1.0.0'>"), config);
		assertTrue(config.contains("<feature id='p' ignore='false' restricted='false' version='0.0.0'>"), config);
		assertTrue(config.contains("<bundle id='p.d' ignore='false' restricted='true' version='0.0.0'/>"), config);
		File gen = new File(work, "gen");
		run("src/test/resources/ant/P2MetadataGenerator.xml", "-Dout=" + gen, P2, "-Dconfig=" + new File(out, "units.xml"));
		String su = read(new File(gen, "metadata/ShareableEntities/com.example.gen.su_1.0.0.su"));
		assertTrue(su.contains("<selector id='feature_p'/>") && su.contains("<selector id='plugin_p.d_1.0.0'/>"), su);
	}

	/** A CCB component's primary feature becomes the main selector of the component's SU. */
	@Test
	void createCCBMetadataWritesTheComponentSU() throws Exception {
		File out = new File(work, "ccb");
		run("src/test/resources/ant/CreateCCBMetadata.xml", "-Dout=" + out, P2);
		String su = read(new File(out, "metadata/ShareableEntities/com.example.ccb_1.0.0.su"));
		assertTrue(su.contains("<selector id='main'/>"), su);
		assertTrue(su.contains("<p2Unit id='p.b' version='1.0.0' installSize='253'/>"), su);
		assertTrue(new File(out, "artifacts/features/p_1.0.0.jar").isFile());
		assertTrue(readBack(new File(out, "metadata")).contains("units: [p.b_1.0.0, p.feature.group_1.0.0, p.feature.jar_1.0.0]"));
	}

	/** The SU's eclipse feature artifact is found in p2: ConvertCCBSUs rewrites the SU as a CCB component, CiCToP2Converter as p2Eclipse units. */
	@Test
	void anEclipseAdapterSUIsConvertedToP2Units() throws Exception {
		File ccb = new File(work, "conv");
		run("src/test/resources/ant/ConvertCCBSUs.xml", "-Dout=" + ccb, P2, CIC);
		String su = read(new File(ccb, "metadata/ShareableEntities/com.example.conv.su_1.0.0.su"));
		assertTrue(su.contains("<iu id='main' version='1.0.0' adapterId='p2Eclipse'>"), su);
		assertTrue(su.contains("<p2Unit id='p.feature.jar' version='1.0.0' installSize='239'/>"), su);
		assertTrue(readBack(new File(ccb, "metadata")).contains("units: [p.b_1.0.0, p.feature.group_1.0.0, p.feature.jar_1.0.0]"));

		File p2 = new File(work, "c2p");
		run("src/test/resources/ant/CiCToP2Converter.xml", "-Dout=" + p2, P2, CIC);
		su = read(new File(p2, "metadata/ShareableEntities/com.example.conv.su_1.0.0.su"));
		assertTrue(su.contains("<iu id='com.example.conv.iu' version='1.0.0' adapterId='p2Eclipse'>"), su);
		assertTrue(su.contains("<p2Unit id='p.feature.group' version='1.0.0'/>"), su);
		assertTrue(new File(p2, "artifacts/features/p_1.0.0.jar").isFile());
		assertTrue(readBack(new File(p2, "metadata")).contains("units: [p.feature.group_1.0.0, p.feature.jar_1.0.0]"));
	}

	private static final String FIX = "-Dfix=" + new File("src/test/resources/ant/p2/fix/com.example.efix.fix1.fix").getAbsolutePath();
	private static final String FIX_BASE = "-Drepository=" + new File("src/test/resources/ant/p2/fixbase").getAbsolutePath();

	/** A p2 feature patch of the offering's feature becomes an SU fragment of its SU, included by the fix's assembly. */
	@Test
	void createEclipseFixTaskWritesTheFixOfAFeaturePatch() throws Exception {
		File out = new File(work, "fix");
		run("src/test/resources/ant/CreateEclipseFix.xml", "-Dout=" + out, FIX, FIX_BASE,
				"-Dp2=" + new File("src/test/resources/ant/p2/patch").getAbsolutePath());
		String frag = read(new File(out, "metadata/com.example.efix.su_com.example.feature.patch.suFragment"));
		assertTrue(frag.contains("targetSuId='com.example.efix.su'"), frag);
		assertTrue(frag.contains("<p2Unit id='com.example.feature.patch.feature.group' version='1.0.1'/>"), frag);
		assertTrue(frag.contains("<p2Unit id='com.example.bundle' version='1.0.1'/>"), frag);
		String assembly = read(new File(out, "metadata/com.example.efix.fix1.main.assembly"));
		assertTrue(assembly.contains("<includedSuFragment id='com.example.efix.su_com.example.feature.patch' version='1.0.1'/>"), assembly);
		assertTrue(new File(out, "metadata/com.example.efix.fix1.fix").isFile());
	}

	/** With copyArtifacts off the fix is written without p2 artifact repositories; its fragment targets the version of its SU. */
	@Test
	void createEclipseFixTaskWithoutArtifactsTargetsTheSUVersion() throws Exception {
		File out = new File(work, "fix");
		run("src/test/resources/ant/CreateEclipseFix.xml", "-Dout=" + out, FIX, FIX_BASE,
				"-Dp2=" + new File("src/test/resources/ant/p2/patch").getAbsolutePath(), "-DcopyArtifacts=false");
		String frag = read(new File(out, "metadata/com.example.efix.su_com.example.feature.patch.suFragment"));
		assertTrue(frag.contains("targetSuTolerance='[1.0.0,1.0.0]'"), frag);
	}

	/** CreateEclipseFixTask: a patch bundle (p.b of the p2 repository) with no older bundle in the offering the fix applies to fails the build. */
	@Test
	void aPatchBundleWithoutItsOfferingBundleFailsTheFix() throws Exception {
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CreateEclipseFix.xml", "-Dout=" + new File(work, "fix"), P2, FIX, FIX_BASE);
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Confirm the fix content from the offering com.example.efix_1.0.0."), r[1]);
		assertTrue(r[1].contains("The patch bundle p.b_1.0.0 has no older bundle in the offering."), r[1]);
	}

	/** A metadata destination that can't be a folder fails the build with the task's message. */
	@Test
	void aMetadataDestinationThatIsNoFolderFails() throws Exception {
		File file = new File(work, "file");
		Files.write(file.toPath(), new byte[0]);
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CreateCCBMetadata.xml", "-Dout=" + file, P2);
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The metadatadestination directory could not be created."), r[1]);
	}
}
