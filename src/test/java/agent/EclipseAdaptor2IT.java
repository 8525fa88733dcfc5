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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The eclipse install adaptor's other paths through bin/agent, with the offerings of
 * src/test/resources/agent/eclipserepo2: the VM location, a config.ini property and a
 * configuration preference; the restart of a running configuration; the clean-up of a
 * configuration the install made; the qualification of an existing Eclipse named by a profile.
 */
class EclipseAdaptor2IT {

	private static final String REPO = new File("src/test/resources/agent/eclipserepo2").getAbsolutePath();

	private static final String ECLIPSE_INI = "-startup\nplugins/org.eclipse.equinox.launcher.jar\n-vmargs\n-Xmx256m\n";

	@TempDir
	File work;

	private String[] agent(String... args) throws Exception {
		return run(builder(work, args));
	}

	/** An Eclipse with a launcher, its eclipse.ini, a config.ini and a platform.xml. */
	private File eclipse(String name) throws Exception {
		File dir = new File(work, name);
		new File(dir, "plugins").mkdirs();
		write(new File(dir, "eclipse"), "#!/bin/sh\n");
		write(new File(dir, "eclipse.ini"), ECLIPSE_INI);
		write(new File(dir, "configuration/config.ini"), "osgi.bundles=org.eclipse.equinox.common@2:start\n");
		write(new File(dir, "configuration/org.eclipse.update/platform.xml"), PLATFORM_XML);
		return dir;
	}

	private String log() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (File f : new File(work, "data/logs").listFiles())
			if (f.getName().matches("\\d.*\\.xml"))
				sb.append(read(f));
		return sb.toString();
	}

	private void install(String name, File dir, File eclipse) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("install", "com.example." + name + "_1.0.0", "-repositories", REPO,
				"-installationDirectory", dir.getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense"));
		if (eclipse != null) {
			args.add("-eclipseLocation");
			args.add(eclipse.getPath());
		}
		String[] r = agent(args.toArray(new String[0]));
		assertEquals("0", r[0], r[1]);
	}

	private void uninstall(String name, File dir) throws Exception {
		String[] r = agent("uninstall", "com.example." + name, "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
	}

	/** The key attribute of property and preference does not make them artifacts. */
	@Test
	void vmLocationPropertyAndPreferenceGoIntoTheConfigurationAndUninstallTakesOutTheIniOnes() throws Exception {
		File dir = eclipse("eclipse");
		install("settings", dir, dir);
		assertEquals("-vm\n/opt/example/jre/bin\n" + ECLIPSE_INI, read(new File(dir, "eclipse.ini")));
		String config = read(new File(dir, "configuration/config.ini"));
		assertTrue(config.contains("example.property=on\n"), config);
		File prefs = new File(dir, "configuration/.settings/com.example.node.prefs");
		assertTrue(read(prefs).contains("example.preference=on"));
		uninstall("settings", dir);
		assertEquals(ECLIPSE_INI, read(new File(dir, "eclipse.ini")));
		config = read(new File(dir, "configuration/config.ini"));
		assertFalse(config.contains("example.property"), config);
		assertTrue(read(prefs).contains("example.preference=on"), "a preference is not unset on uninstall");
	}

	/** A configuration whose instance lock cannot be taken away is running: restart leaves its marker. */
	@Test
	void restartMarksTheRunningConfiguration() throws Exception {
		File dir = eclipse("eclipse");
		File lock = new File(dir, "configuration/org.eclipse.osgi/.manager/held.instance");
		lock.mkdirs();
		write(new File(lock, "lock"), "");
		install("restart", dir, dir);
		assertTrue(new File(dir, "configuration/restart").isFile());
		assertTrue(read(new File(dir, "configuration/config.ini")).contains("example.restarted=yes\n"));
	}

	/**
	 * Installed into a new directory, the configuration is made by the agent and removed once it
	 * holds nothing; an install that leaves it empty can still be uninstalled.
	 */
	@Test
	void configurationMadeByTheInstallIsRemovedWhenEmpty() throws Exception {
		File dir = new File(work, "product");
		install("bundle", dir, null);
		assertTrue(new File(dir, "configuration/config.ini").isFile());
		uninstall("bundle", dir);
		assertFalse(new File(dir, "configuration").exists());

		File other = new File(work, "other");
		install("settings", other, null);
		assertFalse(new File(other, "configuration").exists());
		uninstall("settings", other);
	}

	/**
	 * A profile naming an Eclipse apart from its install directory is qualified as an existing
	 * Eclipse: its JVM (the ini's -vm) is run to read the Java properties, and a JVM that does not
	 * run is reported.
	 */
	@Test
	void profileOfAnExistingEclipseIsQualifiedAndAJvmThatDoesNotRunIsReported() throws Exception {
		File dir = eclipse("eclipse");
		File java = new File(dir, "jre/bin/java");
		write(java, "#!/bin/sh\nexit 1\n");
		java.setExecutable(true);
		write(new File(dir, "eclipse.ini"), "-vm\n" + java.getParent() + "\n" + ECLIPSE_INI);
		File input = new File(work, "input.xml");
		write(input, "<?xml version='1.0' encoding='UTF-8'?>\n<agent-input>\n"
				+ "  <profile id='Existing Eclipse' installLocation='" + new File(work, "install") + "'>\n"
				+ "    <data key='eclipseLocation' value='" + dir + "'/>\n  </profile>\n</agent-input>\n");
		agent("-input", input.getPath());
		String log = log();
		assertTrue(log.contains("assuming profile Existing Eclipse is potentially an existing eclipse installation"), log);
		assertTrue(log.contains("Running " + java.getPath() + " failed with exit code 1"), log);
	}
}
