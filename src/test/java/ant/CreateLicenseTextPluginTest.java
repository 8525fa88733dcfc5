/*
 * Loads CreateLicenseTextPlugin.xml into an in-process Ant Project and runs its create target. It
 * then opens the jar that target writes and checks the bundle version, the licence entry and the
 * offering attributes in plugin.xml.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the licence-text plug-in task from an Ant build file, the way a build uses it.
 */
class CreateLicenseTextPluginTest {

	@Test
	void buildsTheLicenceTextPluginJar(@TempDir Path dir) throws Exception {
		Path license = dir.resolve("License.txt");
		Files.write(license, "Example terms.".getBytes(StandardCharsets.UTF_8));
		File out = dir.resolve("out").toFile();

		Project project = new Project();
		// init sets up the project's default tasks and types, which must happen before the build
		// file is parsed.
		project.init();
		// User properties are set before configureProject so the build file sees out and license;
		// Ant's property task cannot override them.
		project.setUserProperty("out", out.getAbsolutePath());
		project.setUserProperty("license", license.toString());
		ProjectHelper.configureProject(project, new File("src/test/resources/ant/CreateLicenseTextPlugin.xml"));
		project.executeTarget("create");

		File jar = new File(out, "com.example.license_1.0.0.v1.jar");
		assertTrue(jar.isFile());
		try (JarFile jf = new JarFile(jar)) {
			assertEquals("1.0.0.v1", jf.getManifest().getMainAttributes().getValue("Bundle-Version"));
			assertNotNull(jf.getEntry("licenses/License.txt"));
			String pluginXml = new String(jf.getInputStream(jf.getEntry("plugin.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(pluginXml.contains("offeringId=\"com.example.offering\""), pluginXml);
			// This range admits offering versions from 1.0.0 up to, but not including, 2.0.0.
			assertTrue(pluginXml.contains("offeringVersion=\"[1.0.0,2.0.0)\""), pluginXml);
		}
	}
}
