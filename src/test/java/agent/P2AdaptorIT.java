package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The p2 install adaptor through bin/agent: the offerings of src/test/resources/agent/p2repo reference p2 units of the
 * p2 repository that the repository holds (content.xml, artifacts.xml, plugins/), which the p2 engine installs into a
 * small Eclipse folder made here.
 */
class P2AdaptorIT {

	private static final String REPO = new File("src/test/resources/agent/p2repo").getAbsolutePath();

	@TempDir
	File work;

	private String[] agent(String... args) throws Exception {
		return run(builder(work, args), "-Dcic.agent.enableRollback=true");
	}

	private File eclipse() throws Exception {
		File dir = new File(work, "eclipse");
		new File(dir, "plugins").mkdirs();
		write(new File(dir, "configuration/config.ini"), "osgi.bundles.defaultStartLevel=4\n");
		return dir;
	}

	private String[] install(String offering, File dir) throws Exception {
		return agent("install", offering + "_1.0.0", "-repositories", REPO, "-installationDirectory", dir.getPath(), "-acceptLicense");
	}

	@Test
	void referencedUnitsInstallIntoTheEclipseAndUninstallRemovesThem() throws Exception {
		File dir = eclipse();
		String[] r = install("com.example.p2", dir);
		assertEquals("0", r[0], r[1]);
		File a = new File(dir, "plugins/com.example.p2.a_1.0.0.jar");
		File b = new File(dir, "plugins/com.example.p2.b_1.0.0.jar");
		assertTrue(a.isFile() && b.isFile());
		String config = read(new File(dir, "configuration/config.ini"));
		assertTrue(config.contains("com.example.p2.a_1.0.0.jar") && config.contains("com.example.p2.b_1.0.0.jar"), config);

		r = agent("listInstalledPackages");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.p2_1.0.0"), r[1]);

		r = agent("uninstall", "com.example.p2", "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
		assertFalse(a.exists() || b.exists());
	}

	/**
	 * The repository served over HTTP: the p2 engine downloads the p2 units through 044's ECF providers, that is through
	 * the agent's own HTTP handler, whose requests carry the User-Agent of the agent's other requests.
	 */
	@Test
	void theUnitsDownloadOverHttpThroughTheAgentsHandler() throws Exception {
		Map<String, String> agents = new ConcurrentHashMap<String, String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			agents.put(exchange.getRequestURI().getPath(), String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
			CredentialRepositoryServer.serve(new File(REPO), exchange);
		});
		server.start();
		try {
			File dir = eclipse();
			String[] r = agent("install", "com.example.p2_1.0.0", "-repositories", "http://localhost:" + server.getAddress().getPort() + "/",
					"-installationDirectory", dir.getPath(), "-acceptLicense");
			assertEquals("0", r[0], r[1]);
			assertTrue(new File(dir, "plugins/com.example.p2.a_1.0.0.jar").isFile() && new File(dir, "plugins/com.example.p2.b_1.0.0.jar").isFile());
			String agentsOwn = agents.get("/repository.config");
			assertEquals(agentsOwn, agents.get("/plugins/com.example.p2.a_1.0.0.jar"), agents.toString());
			assertEquals(agentsOwn, agents.get("/artifacts.xml"), agents.toString());
		} finally {
			server.stop(0);
		}
	}

	/** 1.0.1 references unit a alone: the update takes b out, the rollback (from the install registry's metadata) puts it back. */
	@Test
	void updateAndRollbackChangeTheUnits() throws Exception {
		File dir = eclipse();
		assertEquals("0", install("com.example.p2", dir)[0]);
		File b = new File(dir, "plugins/com.example.p2.b_1.0.0.jar");
		String[] r = agent("install", "com.example.p2_1.0.1", "-repositories", REPO, "-installationDirectory", dir.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertFalse(b.exists());
		r = agent("rollback", "com.example.p2_1.0.0", "-repositories", REPO);
		assertEquals("0", r[0], r[1]);
		assertTrue(b.isFile() && new File(dir, "plugins/com.example.p2.a_1.0.0.jar").isFile());
	}

	/** The install sizes the p2 units state (1 PB each) reach the disk space check. */
	@Test
	void theUnitsInstallSizesReachTheDiskSpaceCheck() throws Exception {
		File dir = eclipse();
		String[] r = install("com.example.p2big", dir);
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Not enough disk space"), r[1]);
		assertFalse(new File(dir, "plugins/com.example.p2.a_1.0.0.jar").exists());
	}

	@Test
	void aUnitTheRepositoryLacksFailsTheInstall() throws Exception {
		File dir = eclipse();
		String[] r = install("com.example.p2missing", dir);
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The p2 unit com.example.p2.missing version 1.0.0 is not in the p2 repository"), r[1]);
		assertFalse(new File(dir, "plugins/com.example.p2.a_1.0.0.jar").exists());
	}
	/**
	 * Uninstalling the last p2 units gives back the Eclipse's config.ini as it was before the install (p2 deletes one that
	 * lists no bundle); in a second round, the one changed after the first.
	 */
	@Test
	void uninstallLeavesTheEclipsesConfigIni() throws Exception {
		File dir = eclipse();
		assertEquals("0", install("com.example.p2", dir)[0]);
		String[] r = agent("uninstall", "com.example.p2", "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
		assertEquals("osgi.bundles.defaultStartLevel=4\n", read(new File(dir, "configuration/config.ini")));
		write(new File(dir, "configuration/config.ini"), "osgi.bundles.defaultStartLevel=4\nadded=1\n");
		assertEquals("0", install("com.example.p2", dir)[0]);
		r = agent("uninstall", "com.example.p2", "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
		assertEquals("osgi.bundles.defaultStartLevel=4\nadded=1\n", read(new File(dir, "configuration/config.ini")));
	}

	/** With the agent's sample debug logging on (its log.properties), the install's size log takes the fresh install's missing unit. */
	@Test
	void anInstallWithTheAgentsDebugLogging() throws Exception {
		assertEquals("0", agent("listInstalledPackages")[0]);
		File logs = new File(work, "data/logs");
		write(new File(logs, "log.properties"), read(new File(logs, "sample.properties")));
		File dir = eclipse();
		String[] r = install("com.example.p2", dir);
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "plugins/com.example.p2.a_1.0.0.jar").isFile());
	}

	/**
	 * P2MetadataGenerator's SU and assembly (src/test/resources/ant/p2), under an offering written here: p2 takes the
	 * units' artifacts from the agent's own artifact repository that the generator wrote (no artifacts.xml).
	 */
	@Test
	void theUnitsOfP2MetadataGeneratorInstall() throws Exception {
		File gen = new File(work, "gen");
		ProcessBuilder ant = new ProcessBuilder(new File("bin/app").getAbsolutePath(), "org.eclipse.ant.core.antRunner", "-buildfile",
				new File("src/test/resources/ant/P2MetadataGenerator.xml").getAbsolutePath(), "-Dout=" + gen,
				"-Dp2=" + new File("src/test/resources/ant/p2/repo").getAbsolutePath(),
				"-Dconfig=" + new File("src/test/resources/ant/p2/units.xml").getAbsolutePath()).redirectErrorStream(true).redirectOutput(new File(work, "ant.txt"));
		ant.environment().put("CIC_WORK_AREA", work.getPath());
		assertEquals("0", run(ant)[0]);
		write(new File(gen, "metadata/Offerings/toc.xml"), "<toc><file name='p_1.0.0.offering'/></toc>");
		write(new File(gen, "metadata/Offerings/p_1.0.0.offering"), "<?metadata version='0.0.4'?><offering id='p' version='1.0.0' assemblyId='p' assemblyVersion='1.0.0'>"
				+ "<featureGroup kind='RequiredAndVisible'><information name='p'/><feature id='feature_p' kind='SelectedByDefault'><information name='p'/></feature></featureGroup>"
				+ "<information name='p'/><property name='default.profile' value='p'/><property name='offering.AllowsExistingLocation' value='true'/></offering>");
		File dir = eclipse();
		String[] r = agent("install", "p_1.0.0", "-repositories", new File(gen, "metadata") + "," + new File(gen, "artifacts"), "-installationDirectory", dir.getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "plugins/p.b_1.0.0.jar").isFile() && new File(dir, "features/p_1.0.0.jar").isFile());
	}
}
