/*
 * Drives one install and one uninstall through bin/agent against a stand-alone Eclipse built in
 * the temp directory, then reads that Eclipse's config.ini, platform.xml and eclipse.ini to check
 * what the agent added and later removed. The agent helper fails the test on any nonzero exit code
 * and returns only the output, so every later assertion can rely on the command having succeeded.
 */
package agent;

import static agent.AgentRun.PLATFORM_XML;
import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * bin/agent install with -eclipseLocation naming an existing Eclipse apart from the installation
 * directory: the profile is qualified as that Eclipse, the offering of
 * src/test/resources/agent/eclipserepo2 is configured into its config.ini and platform.xml, and
 * uninstall takes it out again.
 */
class ExistingEclipseIT {

	private static final String REPO = new File("src/test/resources/agent/eclipserepo2").getAbsolutePath();

	@TempDir
	File work;

	private String agent(String... args) throws Exception {
		String[] r = run(builder(work, args));
		assertEquals("0", r[0], r[1]);
		return r[1];
	}

	@Test
	void installConfiguresTheExistingEclipseAndUninstallUndoesIt() throws Exception {
		// an Eclipse whose launcher runs and whose eclipse.ini names this JVM
		File eclipse = new File(work, "eclipse");
		File launcher = new File(eclipse, "eclipse");
		write(launcher, "#!/bin/sh\n");
		launcher.setExecutable(true);
		// Kept as a string so the later assertEquals can prove that the install leaves eclipse.ini
		// exactly as it was written.
		String ini = "-vm\n" + new File(System.getProperty("java.home"), "bin") + "\n-vmargs\n-Xmx256m\n";
		write(new File(eclipse, "eclipse.ini"), ini);
		File configIni = new File(eclipse, "configuration/config.ini");
		write(configIni, "eclipse.product=org.example.ide\n");
		File platformXml = new File(eclipse, "configuration/org.eclipse.update/platform.xml");
		write(platformXml, PLATFORM_XML);
		File dir = new File(work, "product");

		agent("install", "com.example.bundle_1.0.0", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-eclipseLocation", eclipse.getPath(),
				"-acceptLicense");
		String config = read(configIni);
		// The colon is escaped as \: because config.ini is a properties file; the entry puts the
		// bundle at start level 4 with start set.
		assertTrue(config.contains("com.example.bundle_1.0.0.jar@4\\:start"), config);
		assertTrue(config.contains("osgi.launcherIni=eclipse"), config);
		assertTrue(read(platformXml).contains("<feature id=\"com.example.feature\" version=\"1.0.0\""), read(platformXml));
		assertEquals(ini, read(new File(eclipse, "eclipse.ini")));
		// Checks that the agent configured the named Eclipse and did not make a configuration
		// inside the installation directory.
		assertFalse(new File(dir, "configuration").exists(), "the installation directory got a configuration");

		// Uninstall names the bundle without a version and finds the profile through the
		// installation directory alone.
		assertTrue(agent("uninstall", "com.example.bundle", "-installationDirectory", dir.getPath()).contains("Uninstalled"));
		assertFalse(read(configIni).contains("com.example.bundle"), read(configIni));
		assertFalse(read(platformXml).contains("com.example.feature"), read(platformXml));
	}
}
