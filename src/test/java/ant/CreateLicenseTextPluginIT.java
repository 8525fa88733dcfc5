package ant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the licence-text plug-in task in plain Ant (Ant's launcher from the laid-out install) with
 * the classpath the README gives: the code bundle and the two runtime jars it needs.
 */
class CreateLicenseTextPluginIT {

	@Test
	void runsInPlainAnt(@TempDir File dir) throws Exception {
		File license = new File(dir, "License.txt");
		Files.write(license.toPath(), "Example terms.".getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, "out");
		String plugins = "target/eclipse/plugins/";
		File log = new File(dir, "ant.txt");
		Process p = new ProcessBuilder("java", "-jar", plugins + "org.apache.ant/lib/ant-launcher.jar", "-lib", "target/classes",
				"-lib", plugins + "org.eclipse.equinox.common-3.14.0.jar", "-lib", plugins + "org.eclipse.osgi-3.16.100.jar",
				"-f", "src/test/resources/ant/CreateLicenseTextPlugin.xml", "-Dout=" + out, "-Dlicense=" + license)
				.redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "Ant did not end");
		String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(output.contains("BUILD SUCCESSFUL"), output);
		assertTrue(new File(out, "com.example.license_1.0.0.v1.jar").isFile(), output);
	}
}
