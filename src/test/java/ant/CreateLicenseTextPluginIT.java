package ant;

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
 * Runs the licence-text plug-in task in plain Ant (Ant's launcher from the laid-out install) with
 * the classpath the README gives: the code bundle and the two runtime jars it needs.
 */
class CreateLicenseTextPluginIT {

	@Test
	void runsInPlainAnt(@TempDir File dir) throws Exception {
		File license = new File(dir, "License.txt");
		Files.write(license.toPath(), "Example terms.".getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, "out");
		String output = ant(dir, "src/test/resources/ant/CreateLicenseTextPlugin.xml", "-Dout=" + out, "-Dlicense=" + license);
		assertTrue(new File(out, "com.example.license_1.0.0.v1.jar").isFile(), output);
	}

	/** Without a licence file, generateLicenseText writes the task's default licence text into the plug-in. */
	@Test
	void writesDefaultText(@TempDir File dir) throws Exception {
		File out = new File(dir, "out");
		String output = ant(dir, "src/test/resources/ant/CreateLicenseTextPluginDefault.xml", "-Dout=" + out);
		File text = new File(out, "com.example.license/licenses/License.txt");
		assertTrue(text.isFile() && text.length() > 0, output);
	}

	private static String ant(File dir, String buildFile, String... properties) throws Exception {
		String plugins = "target/eclipse/plugins/";
		File log = new File(dir, "ant.txt");
		List<String> cmd = new ArrayList<>(Arrays.asList("java", "-jar", plugins + "org.apache.ant/lib/ant-launcher.jar", "-lib", "target/classes",
				"-lib", plugins + "org.eclipse.equinox.common-3.14.0.jar", "-lib", plugins + "org.eclipse.osgi-3.16.100.jar", "-f", buildFile));
		cmd.addAll(Arrays.asList(properties));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "Ant did not end");
		String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(output.contains("BUILD SUCCESSFUL"), output);
		return output;
	}
}
