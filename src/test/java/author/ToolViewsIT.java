package author;

import static author.AuthorProgram.keys;
import static author.AuthorProgram.read;
import static author.AuthorProgram.xdotool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * 002_cic's tool views, opened from File > Open of bin/author and driven through xdotool on a display: the agent
 * preferences view adds a repository to a preference file (open for the agent's console; an empty location is
 * refused), the license policy view
 * saves a policy with a license server to its *.opt file (a file in a folder that does not exist gives an error),
 * the proxy preference page writes the HTTP proxy into the agent's preferences (a port out of range is refused),
 * Help > About shows the About dialog, and Help > Start the Installer runs a JNLP launcher's javaws. The views'
 * settings (the preference folder, the last policy file) are laid in the workspace's preferences of the common UI
 * plug-in before the start.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class ToolViewsIT {

	@TempDir
	File work;

	private AuthorProgram author;

	@BeforeEach
	void needsXdotool() {
		author = new AuthorProgram(work);
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "xdotool is needed to drive the views");
	}

	private void start(String settings) throws Exception {
		File prefs = new File(work, "author-workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/com.ibm.cic.common.ui.prefs");
		prefs.getParentFile().mkdirs();
		Files.write(prefs.toPath(), ("eclipse.preferences.version=1\n" + settings).getBytes(StandardCharsets.UTF_8));
		author.start();
		Thread.sleep(3000);
		author.focus();
	}

	/** File > Open > the view with that mnemonic. */
	private void open(String mnemonic) throws Exception {
		keys("alt+f", "o", mnemonic);
		Thread.sleep(3000);
	}

	@AfterEach
	void stop() throws Exception {
		author.stop();
	}

	/**
	 * The agent preferences view on a folder with agent.prefs: the view maximized, the file chosen, its repository
	 * locations chosen, then Add... (the location typed into its dialog, or nothing).
	 */
	private File addRepository(String location) throws Exception {
		File folder = new File(work, "prefs");
		folder.mkdirs();
		File agentPrefs = new File(folder, "agent.prefs");
		Files.write(agentPrefs.toPath(), ("com.ibm.cic.common.core.preferences.repositoryLocations=" + new File(work, "old")
				+ "\n").getBytes(StandardCharsets.UTF_8));
		start("location=" + folder + "\nfilter=true\nshowPrefLabels=true\n");
		open("a");
		xdotool("mousemove", "--window", author.window, "560", "40", "click", "--repeat", "2", "1"); // maximize the view
		Thread.sleep(1000);
		author.click(100, 246); // agent
		author.click(120, 478); // Repository locations
		Thread.sleep(1000);
		author.click(938, 167); // Add...
		Thread.sleep(1500);
		if (!location.isEmpty())
			xdotool("type", location);
		xdotool("key", "Return");
		Thread.sleep(1500);
		return agentPrefs;
	}

	@Test
	void agentPreferencesAddARepository() throws Exception {
		String repo = new File("src/test/resources/agent/repo").getAbsolutePath();
		String prefs = read(addRepository(repo));
		assertTrue(prefs.contains("repositoryLocations=" + new File(work, "old") + "," + repo), prefs + author.output());
		assertTrue(prefs.contains("repositoryLocations." + repo + ".RepositoryIsOpen=true"), prefs);
	}

	/** The agent's console (Preferences > Repositories) on the file the view wrote shows the repository open. */
	@Test
	void aRepositoryAddedInTheViewIsOpenForTheAgent() throws Exception {
		String repo = new File("src/test/resources/agent/repo").getAbsolutePath();
		File data = new File(work, "agent-data");
		new File(data, ".settings").mkdirs();
		Files.copy(addRepository(repo).toPath(), new File(data, ".settings/com.ibm.cic.agent.core.prefs").toPath());
		File answers = new File(work, "answers.txt"), out = new File(work, "agent.txt");
		Files.write(answers.toPath(), "P\n1\nP\nR\nX\n".getBytes(StandardCharsets.UTF_8));
		Process agent = AuthorProgram.builder(work, "bin/agent", "-c", "-dataLocation", data.getPath()).redirectInput(answers).redirectOutput(out).start();
		assertTrue(agent.waitFor(120, TimeUnit.SECONDS));
		assertTrue(read(out).contains("[X] " + repo), read(out));
	}

	@Test
	void agentPreferencesRefuseAnEmptyLocation() throws Exception {
		File agentPrefs = addRepository("");
		xdotool("key", "Escape");
		Thread.sleep(1000);
		assertEquals("com.ibm.cic.common.core.preferences.repositoryLocations=" + new File(work, "old") + "\n", read(agentPrefs));
	}

	/** The license policy view on the file: floating licenses on, a server lichost:27000 added, Ctrl+S. */
	private void savePolicy(File policy) throws Exception {
		start("lastLicensePolicyPath=" + policy + "\n");
		open("l");
		author.click(542, 195); // Enable floating licenses
		author.click(872, 229); // + (add a server)
		Thread.sleep(1500);
		author.click(555, 319);
		xdotool("type", "lichost");
		author.click(555, 354);
		xdotool("type", "27000");
		author.click(674, 422); // OK
		Thread.sleep(1000);
		xdotool("key", "ctrl+s");
		Thread.sleep(2000);
	}

	@Test
	void licensePolicySavesAServer() throws Exception {
		File policy = new File(work, "policy.opt");
		savePolicy(policy);
		assertTrue(policy.isFile(), author.output());
		String xml = read(policy);
		assertTrue(xml.contains("<flex enabled=\"true\"") && xml.contains("<server name=\"lichost\" port=\"27000\"/>"), xml);
	}

	@Test
	void licensePolicyInAMissingFolderIsNotSaved() throws Exception {
		File policy = new File(work, "missing/policy.opt");
		savePolicy(policy);
		assertFalse(policy.exists());
		assertFalse(xdotool("search", "--onlyvisible", "--name", "License Policy").trim().isEmpty(), "no error dialog");
	}

	/** File > Preferences... > Proxy Settings: the HTTP proxy enabled with that server and port, then Apply and Close. */
	private File setHttpProxy(String port) throws Exception {
		start("");
		keys("alt+f", "p");
		Thread.sleep(3000);
		xdotool("type", "Proxy"); // the page filter
		Thread.sleep(1500);
		author.click(200, 91); // Proxy Settings
		Thread.sleep(1500);
		author.click(317, 100); // Enable HTTP proxy
		author.click(649, 133);
		xdotool("type", "proxy.example");
		author.click(649, 169);
		xdotool("type", port);
		xdotool("key", "Return");
		Thread.sleep(3000);
		return new File(work, "im-data/.settings/com.ibm.cic.agent.core.prefs");
	}

	@Test
	void proxyPreferencesReachTheAgentsPreferences() throws Exception {
		File prefs = setHttpProxy("3128");
		String text = read(prefs);
		assertTrue(text.contains("http.proxyEnabled=true") && text.contains("http.proxyHost=proxy.example")
				&& text.contains("http.proxyPort=3128"), text + author.output());
	}

	@Test
	void aProxyPortOutOfRangeIsRefused() throws Exception {
		File prefs = setHttpProxy("99999");
		assertFalse(prefs.exists() && read(prefs).contains("proxy.example"));
	}

	@Test
	void aboutShowsTheProgramAndItsVersion() throws Exception {
		start("");
		keys("alt+h", "a");
		Thread.sleep(2000);
		assertFalse(xdotool("search", "--onlyvisible", "--name", "About Repository Authoring").trim().isEmpty(), author.output());
	}

	/** Help > Start the Installer with a JNLP launcher: the javaws of its Java folder (with a space) gets the JNLP address. */
	@Test
	void startTheInstallerRunsJavaWebStartFromAFolderWithASpace() throws Exception {
		File bin = new File(work, "java home/bin");
		bin.mkdirs();
		File javaws = new File(bin, "javaws"); // records its arguments
		Files.write(javaws.toPath(), ("#!/bin/sh\necho \"$@\" > " + new File(work, "jnlp.txt") + "\n").getBytes(StandardCharsets.UTF_8));
		javaws.setExecutable(true);
		// bin/author's configuration area holds the agent core's preferences
		File prefs = new File("target/eclipse/author-configuration/.settings/com.ibm.cic.agent.core.prefs");
		prefs.getParentFile().mkdirs();
		Files.write(prefs.toPath(), ("agentExe=JNLP\\n" + bin + "\\nhttp\\://localhost/agentUI.jnlp\n").getBytes(StandardCharsets.UTF_8));
		try {
			start("");
			keys("alt+h", "Return"); // Help > Start the Installer
			AuthorProgram.waitFor(new File(work, "jnlp.txt"));
			assertTrue(new File(work, "jnlp.txt").exists(), author.output());
			assertEquals("http://localhost/agentUI.jnlp\n", read(new File(work, "jnlp.txt")));
		} finally {
			prefs.delete();
		}
	}
}
