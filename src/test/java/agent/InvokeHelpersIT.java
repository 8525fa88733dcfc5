package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cic.pu.offering.utils.RemoveAppData;

/**
 * The install helpers that offerings run through the native invoke operation, installed through
 * bin/agent from the directory repository src/test/resources/agent/invokerepo: one offering per helper.
 */
class InvokeHelpersIT {

	private static final String REPO = new File("src/test/resources/agent/invokerepo").getAbsolutePath();

	@TempDir
	File work;

	/** Installs the offering com.example.<name> with the given JVM options; returns the exit code and the output. */
	private String[] run(String name, String javaOpts) throws Exception {
		return run("com.example." + name + "_1.0.0", new File(work, name), javaOpts);
	}

	private String[] run(String offering, File dir, String javaOpts) throws Exception {
		return AgentRun.run(builder(work, "install", offering, "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense"), javaOpts);
	}

	/** Installs the offering com.example.<name> with the given JVM options and returns its directory. */
	private File install(String name, String javaOpts) throws Exception {
		String[] r = run(name, javaOpts);
		assertEquals("0", r[0], r[1]);
		assertFalse(r[1].contains("Error installing"), r[1]);
		return new File(work, name);
	}

	/** imcl.ini gets the tool id, the access rights and the launcher folder at its top; old copies of them go. */
	@Test
	void adminFixupRewritesTheToolsIni() throws Exception {
		File dir = install("fixup", "");
		List<String> lines = Files.readAllLines(new File(dir, "imcl.ini").toPath());
		assertEquals(Arrays.asList("-toolId", "imcl", "-accessRights"), lines.subList(0, 3));
		assertTrue(lines.get(3).equals("admin") || lines.get(3).equals("nonAdmin"), lines.toString());
		assertEquals(Arrays.asList("--launcher.library", "launcher", "old", "-vmargs"), lines.subList(4, lines.size()));
	}

	@Test
	void launcherIniIsConvertedFromEbcdicFrom185On() throws Exception {
		File dir = install("ascii", "-Dim.version=1.9.0");
		assertArrayEquals("-vm".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(dir, "launcher.ini").toPath()));
	}

	/** The profile "IBM Example" keeps its app data in the folder "Example", which alone is removed. */
	@Test
	void removeAppDataDeletesTheProfilesFolderOnly() throws Exception {
		File dir = install("appdata", "");
		assertFalse(new File(dir, "appdata/Example").exists());
		assertTrue(new File(dir, "appdata/Other").isDirectory());
	}

	/** A profile name of only spaces and "IBM" names no folder of its own, so the shared folder stays. */
	@Test
	void removeAppDataKeepsTheSharedFolderForAnEmptyName() throws Exception {
		File other = new File(work, "appdata/Other");
		assertTrue(other.mkdirs());
		new RemoveAppData().run(new String[] { "-action", "uninstall", "-sharedAppDataPath", other.getParent(),
				"-profileName", " IBM " }, new PrintWriter(new StringWriter()));
		assertTrue(other.isDirectory());
	}

	/** An error test status for the offering version passed to the check stops the install before its later operations. */
	@Test
	void agentCheckStatusStopsTheInstall() throws Exception {
		String[] r = run("oac", "-Dim.oac.test.status_1.9.0=Refused_for_test");
		assertEquals("1", r[0], r[1]);
		assertTrue(r[1].contains("Refused_for_test"), r[1]);
		assertFalse(new File(work, "oac/checked").exists());
	}

	/** The agent's own offering selects through the agent check, whose error test status deselects it. */
	@Test
	void agentCheckInTheSelectionRefusesTheAgentOffering() throws Exception {
		File dir = new File(work, "agent");
		String[] r = run("com.ibm.cic.agent_1.9.0", dir, "-Dim.oac.test.status_1.9.0=Refused_for_test");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Refused_for_test"), r[1]);
		assertFalse(new File(dir, "bin/run.sh").exists());
	}

	/** The offering's selector holds a selectedByBundle of the version check, which refuses the running agent. */
	@Test
	void agentVersionCheckDeselectsAnOfferingThatDoesNotTolerateTheAgent() throws Exception {
		File dir = install("agentcheck", "");
		assertFalse(new File(dir, "bin/run.sh").exists());
		StringBuffer log = new StringBuffer();
		File[] logs = new File(work, "data/logs").listFiles();
		for (int i = 0; i < logs.length; i++)
			log.append(read(logs[i]));
		assertTrue(log.indexOf("[9.0.0,10.0.0)") >= 0, log.toString());
	}
}
