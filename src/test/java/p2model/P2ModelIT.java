package p2model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The p2 model (bundle com.ibm.cic.p2.model) in the laid-out runtime, reached from an Ant task the
 * way the authoring Ant tasks reach it: a small p2 repository (src/test/resources/p2model/repo) is
 * opened through a p2 session, the closure of one of its groups computed and written out.
 */
class P2ModelIT {

	@TempDir
	File work;

	/** Runs the helper task on the repository; the closure's slice goes to the folder named slice. */
	private String model(String root, boolean full, String slice) throws Exception {
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/app").getAbsolutePath(), "org.eclipse.ant.core.antRunner", "-buildfile",
				new File("src/test/resources/p2model/P2Model.xml").getAbsolutePath(), "-Dclasses=" + new File("target/test-classes").getAbsolutePath(),
				"-Drepository=" + new File("src/test/resources/p2model/repo").getAbsolutePath(), "-Droot=" + root, "-Dfull=" + full,
				"-Dout=" + new File(work, slice))
				.redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "data"));
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "AntRunner did not end");
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue(), text);
		return text;
	}

	/**
	 * Kinds of unit, requirement matching by range, a bundle's fragments, and the closure: what the
	 * group needs and nothing else, written as a new repository with its artifacts mirrored.
	 */
	@Test
	void theClosureOfAGroupHoldsWhatItRequires() throws Exception {
		String out = model("a.feature.group", true, "slice");
		assertTrue(out.contains("types: [a.feature.group=2, a.feature.jar=1, b.nl_de=3, b=3, d=3, e=3, f.feature.group=2, t.translated_host_properties=0]"), out);
		assertTrue(out.contains("requires b [1.0.0,2.0.0) optional=false: [b_1.0.0]"), out);
		assertTrue(out.contains("requires c 0.0.0 optional=true: none"), out);
		assertTrue(out.contains("resolve severity: 0"), out);
		assertTrue(out.contains("fragment b.nl_de nl=true"), out);
		assertTrue(out.contains("closure severity: 0"), out);
		assertTrue(out.contains("closure: [a.feature.group_1.0.0, a.feature.jar_1.0.0, b_1.0.0, d_1.0.0]"), out);
		assertTrue(out.contains("artifacts: [org.eclipse.update.feature/a_1.0.0, osgi.bundle/b_1.0.0, osgi.bundle/d_1.0.0]"), out);
		assertTrue(out.contains("mirror severity: 0"), out);
		assertTrue(out.contains("sliced: [a.feature.group_1.0.0, a.feature.jar_1.0.0, b_1.0.0, d_1.0.0]"), out);
		assertTrue(new File(work, "slice/plugins/d_1.0.0.jar").isFile(), out);
		assertTrue(new File(work, "slice/features/a_1.0.0.jar").isFile(), out);
		assertFalse(new File(work, "slice/plugins/e_1.0.0.jar").exists(), out);
	}

	/** A requirement no unit meets is a warning when resolved, fails a full closure (no result) and only warns otherwise. */
	@Test
	void aMissingRequirementFailsOnlyAFullClosure() throws Exception {
		String full = model("f.feature.group", true, "full");
		assertTrue(full.contains("resolve severity: 2"), full);
		assertTrue(full.contains("requires x [1.0.0,2.0.0) optional=false: none"), full);
		assertTrue(full.contains("closure severity: 4"), full);
		assertFalse(full.contains("closure: ["), full);
		String lenient = model("f.feature.group", false, "lenient");
		assertTrue(lenient.contains("closure severity: 2"), lenient);
		assertTrue(lenient.contains("closure: [b_1.0.0, d_1.0.0, f.feature.group_1.0.0]"), lenient);
	}
}
