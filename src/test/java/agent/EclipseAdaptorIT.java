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
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The eclipse install adaptor through bin/agent: offerings of src/test/resources/agent/eclipserepo
 * (which allow an existing installation directory) are installed into a small Eclipse-shaped
 * directory made here, and their uninstall undoes what the install wrote to its configuration.
 */
class EclipseAdaptorIT {

	private static final String REPO = new File("src/test/resources/agent/eclipserepo").getAbsolutePath();

	private static final String BUNDLES = "org.eclipse.equinox.common@2:start,org.eclipse.core.runtime@start";

	/** The user's own lines, which the uninstall gives back in their order. */
	private static final String ECLIPSE_INI = "-startup\nplugins/org.eclipse.equinox.launcher.jar\n--launcher.library\nplugins/lib\n-vmargs\n-Xms40m\n-Xmx256m\n";

	@TempDir
	File work;

	private String[] agent(String... args) throws Exception {
		return run(builder(work, args));
	}

	/** An Eclipse with a launcher, its eclipse.ini, two bundles named in config.ini and a platform.xml. */
	private File eclipse() throws Exception {
		File dir = new File(work, "eclipse");
		write(new File(dir, "plugins/org.eclipse.equinox.common_3.14.0.jar"), "");
		write(new File(dir, "plugins/org.eclipse.core.runtime_3.20.0.jar"), "");
		write(new File(dir, "eclipse"), "#!/bin/sh\n");
		write(new File(dir, "eclipse.ini"), ECLIPSE_INI);
		write(new File(dir, "configuration/config.ini"), "osgi.bundles=" + BUNDLES + "\nosgi.bundles.defaultStartLevel=4\n");
		write(new File(dir, "configuration/org.eclipse.update/platform.xml"), PLATFORM_XML);
		return dir;
	}

	private static String bundles(File dir) throws Exception {
		Properties p = new Properties();
		p.load(new java.io.StringReader(read(new File(dir, "configuration/config.ini"))));
		return p.getProperty("osgi.bundles");
	}

	private void install(String name, File dir) throws Exception {
		String[] r = agent("install", "com.example." + name + "_1.0.0", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-eclipseLocation", dir.getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
	}

	private void uninstall(String name, File dir) throws Exception {
		String[] r = agent("uninstall", "com.example." + name, "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
	}

	@Test
	void vmAndProgramArgumentsGoIntoEclipseIniAndUninstallTakesThemOut() throws Exception {
		File dir = eclipse();
		install("args", dir);
		assertEquals("-startup\nplugins/org.eclipse.equinox.launcher.jar\n--launcher.library\nplugins/lib\n-exampleArg\n-vmargs\n-Xms40m\n-Xmx256m\n-Dexample.vmarg=on\n",
				read(new File(dir, "eclipse.ini")));
		uninstall("args", dir);
		assertEquals(ECLIPSE_INI, read(new File(dir, "eclipse.ini")));
	}

	/** The bundle's cached jar is referenced in osgi.bundles and the feature goes into platform.xml, in a site of the cache. */
	@Test
	void bundleGoesIntoConfigIniAndFeatureIntoPlatformXmlAndUninstallTakesThemOut() throws Exception {
		File dir = eclipse();
		install("bundle", dir);
		File jar = new File(work, "shared/plugins/com.example.bundle_1.0.0.jar");
		assertTrue(jar.isFile());
		assertEquals(BUNDLES + ",reference:" + jar.toURI().toURL() + "@4:start", bundles(dir));
		String platform = read(new File(dir, "configuration/org.eclipse.update/platform.xml"));
		assertTrue(platform.contains("<feature id=\"com.example.feature\" version=\"1.0.0\" url=\"features/com.example.feature_1.0.0/\">"), platform);
		uninstall("bundle", dir);
		assertEquals(BUNDLES, bundles(dir));
		platform = read(new File(dir, "configuration/org.eclipse.update/platform.xml"));
		assertFalse(platform.contains("com.example"), platform);
	}
}
