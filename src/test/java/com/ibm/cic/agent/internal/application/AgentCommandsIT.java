/*
 * Runs the agent's bin scripts as separate processes to check commands that need no package
 * installed. exec starts any script under bin, with CIC_WORK_AREA set to the temporary directory,
 * and returns the exit code and the combined output. agent adds -dataLocation work/data, so every
 * agent run reads and writes data there. Several tests run the agent more than once, and each
 * later run sees the preferences, logs or purges left by the earlier ones.
 */
package com.ibm.cic.agent.internal.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The agent's commands that need no package installed, run from bin/ the way a user runs them. */
class AgentCommandsIT {

	/**
	 * The path is relative, so the tests must run with the project root as the working directory.
	 * The response files fed to -input come from this directory.
	 */
	private static final String DATA = "src/test/resources/com/ibm/cic/agent/internal/application/"; //$NON-NLS-1$
	/**
	 * This is the line as it appears in the stored prefs file. The tests look for it after feeding
	 * preference.xml, which sets the connect timeout to 61.
	 */
	private static final String TIMEOUT_PREF = "com.ibm.cic.common.core.preferences.connectTimeout=61"; //$NON-NLS-1$

	@TempDir
	File work;

	private File data() {
		return new File(work, "data"); //$NON-NLS-1$
	}

	private File prefs(File dataLocation) {
		return new File(dataLocation, ".settings/com.ibm.cic.agent.core.prefs"); //$NON-NLS-1$
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** bin/<script> args...; returns the exit code and the output. */
	private String[] exec(String script, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin", script).getAbsolutePath()); //$NON-NLS-1$
		cmd.addAll(Arrays.asList(args));
		File out = new File(work, "out.txt"); //$NON-NLS-1$
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath()); //$NON-NLS-1$
		Process p = pb.start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "it did not end"); //$NON-NLS-1$
		return new String[] { String.valueOf(p.exitValue()), read(out) };
	}

	/** bin/agent args... -dataLocation <work>/data */
	private String[] agent(String... args) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(args));
		all.add("-dataLocation"); //$NON-NLS-1$
		all.add(data().getPath());
		return exec("agent", all.toArray(new String[all.size()])); //$NON-NLS-1$
	}

	/**
	 * Applies the stylesheet with the JDK's default TransformerFactory and returns the result as
	 * text. This renders the log the way a browser opening the XML would.
	 */
	private String transform(File xml, File xsl) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer(new StreamSource(xsl)).transform(new StreamSource(xml), new StreamResult(w));
		return w.toString();
	}

	@Test
	void viewLogListsTheLogFilesWhoseStylesheetsRenderThem() throws Exception {
		String[] r = agent("viewLog"); //$NON-NLS-1$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		File logs = new File(data(), "logs"); //$NON-NLS-1$
		// Log files are recognised by a name of eight digits, an underscore, four digits, then
		// anything, ending in .xml.
		File[] logFiles = logs.listFiles((d, n) -> n.matches("\\d{8}_\\d{4}.*\\.xml")); //$NON-NLS-1$
		assertTrue(logFiles.length > 0 && r[1].contains(logFiles[0].getName()), r[1]);
		String index = transform(new File(logs, "index.xml"), new File(logs, "index.xsl")); //$NON-NLS-1$ //$NON-NLS-2$
		// A leftover % in the rendered index would mean an unfilled placeholder. The index must
		// instead name the log file.
		assertTrue(index.contains(logFiles[0].getName()) && !index.contains("%"), index); //$NON-NLS-1$
		String log = transform(logFiles[0], new File(logs, "log.xsl")); //$NON-NLS-1$
		// The log stylesheet must produce an HTML table and must not leave the %Level placeholder
		// in place.
		assertTrue(log.contains("<table") && !log.contains("%Level"), log); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void exportInstallDataZipsTheAgentData() throws Exception {
		File zip = new File(work, "export.zip"); //$NON-NLS-1$
		// no agent data yet: an empty archive
		String[] r = agent("exportInstallData", zip.getPath()); //$NON-NLS-1$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		assertTrue(zip.isFile(), r[1]);

		// Feeding preference.xml creates the prefs file, so the second export must contain it
		// under the data/ prefix.
		agent("-input", DATA + "preference.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		r = agent("exportInstallData", zip.getPath()); //$NON-NLS-1$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		try (ZipFile z = new ZipFile(zip)) {
			assertTrue(z.getEntry("data/.settings/com.ibm.cic.agent.core.prefs") != null, r[1]); //$NON-NLS-1$
		}
	}

	@Test
	void encryptStringNeedsAPasswordKeyValue() throws Exception {
		String[] r = agent("encryptString", "secret", "-passwordKey", "myKey"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		String[] lines = r[1].trim().split("\n"); //$NON-NLS-1$
		// The encrypted value is read from the last output line, because the agent may print other
		// lines first.
		String encrypted = lines[lines.length - 1].trim();
		// The decoded bytes must be longer than the plain text, and the output must not contain
		// the plain text. Together these show that the value was transformed rather than echoed
		// back.
		assertTrue(Base64.getDecoder().decode(encrypted).length > "secret".length() && !encrypted.contains("secret"), r[1]); //$NON-NLS-1$ //$NON-NLS-2$

		// exec is used directly so that -dataLocation comes before -passwordKey. -passwordKey is
		// then last with no value, and the agent must exit with 1.
		r = exec("agent", "encryptString", "secret", "-dataLocation", data().getPath(), "-passwordKey"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals("1", r[0], r[1]); //$NON-NLS-1$
	}

	@Test
	void saveCredentialRefusesAProtocolOtherThanHttpOrFtp() throws Exception {
		// A file: URL for a directory in the temporary area is refused. The command exits with 1
		// and names itself in the output.
		String[] r = agent("saveCredential", "-url", new File(work, "repo").toURI().toString(), "-userName", "u", "-userPassword", "p"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		assertEquals("1", r[0], r[1]); //$NON-NLS-1$
		assertTrue(r[1].contains("saveCredential"), r[1]); //$NON-NLS-1$
	}

	@Test
	void responseFilePreferencesAreKeptButCommandLineOnesLastTheSession() throws Exception {
		File record = new File(work, "record.xml"); //$NON-NLS-1$
		// A preference given with -preferences must appear in the recorded response file. It must
		// not be stored in the data location's prefs file, because command-line preferences apply
		// only to that session.
		String[] r = agent("-preferences", TIMEOUT_PREF, "-record", record.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		assertTrue(read(record).contains("connectTimeout' value='61'"), read(record)); //$NON-NLS-1$
		// The assertion passes both when no prefs file was written and when the file exists
		// without the timeout line.
		assertFalse(prefs(data()).exists() && read(prefs(data())).contains(TIMEOUT_PREF), r[1]);

		// Feeding the same preference through a response file stores it in the prefs file.
		r = agent("-input", DATA + "preference.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		assertTrue(read(prefs(data())).contains(TIMEOUT_PREF), r[1]);
	}

	@Test
	void purgeKeepsThePreferencesOnlyWhenAsked() throws Exception {
		// preference.xml is fed first so that a prefs file exists for the purges to keep or
		// remove.
		agent("-input", DATA + "preference.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] r = agent("-purgeAgentData"); //$NON-NLS-1$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		// nothing is written into the purged log directory; the start's native-library entry is filled
		assertFalse(r[1].contains("FileNotFoundException") || r[1].contains("{0}"), r[1]); //$NON-NLS-1$ //$NON-NLS-2$
		// -purgeAgentData removes the logs directory but leaves the prefs file.
		assertFalse(new File(data(), "logs").exists(), r[1]); //$NON-NLS-1$
		assertTrue(prefs(data()).exists(), r[1]);

		// With -preservePreferences, -purgeAgentAll keeps the prefs file. The third run, without
		// the flag, must remove it.
		r = agent("-purgeAgentAll", "-preservePreferences"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		assertTrue(prefs(data()).exists(), r[1]);

		r = agent("-purgeAgentAll"); //$NON-NLS-1$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		assertFalse(prefs(data()).exists(), r[1]);
	}

	@Test
	void recordWithSkipInstallWritesTheResponseFileAndLeavesTheDataAlone() throws Exception {
		File record = new File(work, "record.xml"); //$NON-NLS-1$
		File skip = new File(work, "skip"); //$NON-NLS-1$
		// -skipInstall sends the agent's data to skip, so the prefs file appears under skip and
		// work/data gets none. The record file still receives the preference element.
		String[] r = agent("-input", DATA + "preference.xml", "-record", record.getPath(), "-skipInstall", skip.getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		assertTrue(read(record).contains("<preference name='com.ibm.cic.common.core.preferences.connectTimeout' value='61'/>"), read(record)); //$NON-NLS-1$
		assertTrue(read(prefs(skip)).contains(TIMEOUT_PREF), r[1]);
		assertFalse(prefs(data()).exists(), r[1]);
	}

	@Test
	void generateResponseFileWithNothingInstalledFails() throws Exception {
		File out = new File(work, "generated.xml"); //$NON-NLS-1$
		// With nothing installed, the command exits with 1 and must not leave an output file
		// behind.
		String[] r = agent("generateResponseFile", "-output", out.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("1", r[0], r[1]); //$NON-NLS-1$
		assertFalse(out.exists(), r[1]);
	}

	@Test
	void validateReportsAPreferenceWithoutName() throws Exception {
		String[] r = agent("-input", DATA + "preferenceWithoutName.xml", "-validate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("1", r[0], r[1]); //$NON-NLS-1$
		assertTrue(r[1].contains("preferenceWithoutName.xml at line 3"), r[1]); //$NON-NLS-1$
	}

	@Test
	void replaceMetadataNeedsFiveArguments() throws Exception {
		// replaceMetadata is started as an application through bin/app with only two of the five
		// arguments it needs. The failure must show an IllegalArgumentException.
		String[] r = exec("app", "com.ibm.cic.agent.core.replaceMetadata", "repo", "offering"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("1", r[0], r[1]); //$NON-NLS-1$
		assertTrue(r[1].contains("IllegalArgumentException"), r[1]); //$NON-NLS-1$
	}

	/** The shareable units written inside an .offering file are listed with their units' properties. */
	@Test
	void replaceMetadataPrintsTheUnitsOfTheOffering() throws Exception {
		// The arguments are the repository path, the offering id and version, a shareable unit and
		// another unit. The output must list the shareable unit with _1.0.0 appended and a
		// replace.metadata property naming the second unit followed by ;matchHash. The offering's
		// doc unit must not be listed.
		String[] r = exec("app", "com.ibm.cic.agent.core.replaceMetadata", new File("src/test/resources/agent/repo").getAbsolutePath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"com.example.tool", "1.0.0", "com.example.tool.su", "com.example.tool.bin"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		assertTrue(r[1].contains("Shareable unit com.example.tool.su_1.0.0"), r[1]); //$NON-NLS-1$
		assertTrue(r[1].contains("<property name='replace.metadata' value='com.example.tool.bin_1.0.0;matchHash'/>"), r[1]); //$NON-NLS-1$
		assertFalse(r[1].contains("com.example.tool.doc_1.0.0"), r[1]); //$NON-NLS-1$
	}

	@Test
	void agentSettingsPrintsTheVersion() throws Exception {
		String[] r = exec("agentSettings", "IM_VERSION"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("0", r[0], r[1]); //$NON-NLS-1$
		// The version must be three dot-separated numbers, optionally followed by a fourth part
		// with no spaces, for example 1.9.2 or 1.9.2.x.
		assertTrue(r[1].trim().matches("\\d+\\.\\d+\\.\\d+(\\.\\S+)?"), r[1]); //$NON-NLS-1$
		r = exec("agentSettings", "NO_SUCH"); //$NON-NLS-1$ //$NON-NLS-2$
		// An unknown key prints a fixed error token instead of a value. The exit code is not
		// checked for this case.
		assertEquals("ERROR_Invalid_AgentProperties_Argument", r[1].trim()); //$NON-NLS-1$
	}
}
