/*
 * Builds a small Eclipse site in a temporary folder, then runs ValidatePatches.xml on it through
 * AntRun.antRunner. The site has two features that both hold the same plug-in, plus one patch
 * feature for each. feature writes one feature.xml and validate lays out all four, so each test
 * picks only the two patch versions of the shared plug-in. Matching versions must build
 * successfully, and differing ones must fail with a message naming both patches.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ValidatePatches checks that the feature patches of an Eclipse site agree on the plug-ins their features share. */
class ValidatePatchesIT {

	@TempDir
	File work;

	private void feature(File site, String id, String patched, String pluginVersion) throws Exception {
		File dir = new File(site, "features/" + id);
		dir.mkdirs();
		// With patched null the feature has no requires element; otherwise it imports the patched
		// feature at 1.0.0 with patch='true', which marks it as that feature's patch.
		String requires = patched == null ? "" : "<requires><import feature='" + patched + "' version='1.0.0' patch='true'/></requires>";
		Files.write(new File(dir, "feature.xml").toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<feature id='" + id + "' version='1.0.0'>" + requires
				+ "\n<plugin id='com.example.shared' version='" + pluginVersion + "' download-size='0' install-size='0' unpack='false'/>\n</feature>\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Two features share a plug-in; their patches supply the given versions of it. */
	private String[] validate(String name, String versionA, String versionB) throws Exception {
		File site = new File(work, name);
		feature(site, "com.example.a", null, "1.0.0");
		feature(site, "com.example.b", null, "1.0.0");
		feature(site, "com.example.a.patch", "com.example.a", versionA);
		feature(site, "com.example.b.patch", "com.example.b", versionB);
		return AntRun.antRunner(work, "src/test/resources/ant/ValidatePatches.xml", "-Dsite=" + site);
	}

	@Test
	void patchesThatAgreePass() throws Exception {
		String[] r = validate("good", "1.0.1", "1.0.1");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
	}

	@Test
	void aPatchWithAnOlderSharedPluginFailsTheBuild() throws Exception {
		// The b patch's 1.0.0 differs from the a patch's 1.0.1, so the expected message names b
		// with its version first, then a with its version.
		String[] r = validate("bad", "1.0.1", "1.0.0");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Patch com.example.b.patch is supplying version 1.0.0, however com.example.a.patch is supplying version 1.0.1"), r[1]);
	}
}
