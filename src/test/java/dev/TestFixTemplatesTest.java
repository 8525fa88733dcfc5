/*
 * Unpacks each test fix template set into a temporary folder, expands it into a project folder
 * with a fixed set of variables, and checks the files that come out. The expand helper fills the
 * shared variable map, builds the three variable sources the expansion reads, and returns the
 * project folder. The readme tests vary the agent version, which decides which install folders
 * appear. The fix tests compare one offering, named on the fix element, with several offerings,
 * listed in an applicability block.
 */
package dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

import com.ibm.cic.dev.core.newTestFix.CopyDirAndReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.ReplaceLines;
import com.ibm.cic.dev.core.newTestFix.ReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.TestFixTemplates;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixTemplatesUtil;

/** The test fix templates the dev core unpacks: chosen by the agent version the offering requires, with their variables filled. */
class TestFixTemplatesTest {

	@TempDir
	File work;

	/**
	 * Kept per test instance, so a key put between two expand calls in one test, such as
	 * fix.applicableOfferings, is still there for the second call.
	 */
	private final Map<String, String> vars = new HashMap<String, String>();

	private File expand(ITemplateUnpacker unpacker, String[] offerings) throws Exception {
		vars.put("fix.id", "com.example.tool.fix9");
		vars.put("APAR.id", "AP0001");
		vars.put("APAR.shortDescription", "Repairs the tool");
		vars.put("offering.id", "com.example.tool");
		vars.put("offering.internalVersion", "1.0.0");
		vars.put("offering.displayNameAndVersion", "Example Tool 1.0.0");
		vars.put("offering.requiredIM.version", "1.3.0");
		File dest = new File(work, "project");
		// The method reference reads the map when asked, so it sees every key put before the
		// expansion runs.
		ReplaceVariables.IReplacementVariables content = vars::get;
		// Answers only readme.applicableOfferings, with the lines to insert; a null offerings
		// array gives null, as for any other key.
		ReplaceLines.ILineReplacementVariables lines = key -> key.equals("readme.applicableOfferings") ? offerings : null;
		TestFixTemplatesUtil.unpackAndExpandTemplates(dest, new File(work, "temp"), unpacker, new CopyDirAndReplaceVariables.IFileEncodingAndVariables() {
			public String getEncoding(File sourceFile) {
				return "UTF-8";
			}

			public String getValue(String key) {
				// This source answers only fix.id and gives null for every other key; the tests
				// then find files named after the fix id.
				return key.equals("fix.id") ? vars.get(key) : null;
			}
		}, lines, content, new NullProgressMonitor());
		// The temporary unpack folder must be gone once expansion ends, whether it succeeded or
		// not.
		assertFalse(new File(work, "temp").exists());
		return dest;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void readmeForAnOlderAgentCarriesTheInstallFilesOfEachAgentGeneration() throws Exception {
		File dest = expand(TestFixTemplates.getReadmeUnpacker(false, new Version(1, 3, 0)), null);
		String readme = read(new File(dest, "readme.txt"));
		// The expected text uses CRLF line breaks, so the template's line endings have to survive
		// expansion.
		assertTrue(readme.contains("Fix com.example.tool.fix9\r\nAP0001: Repairs the tool"), readme);
		assertTrue(readme.contains("Example Tool 1.0.0"), readme);
		assertTrue(readme.contains("IM-1.3-or-earlier/install-readme.txt"), readme);
		// A 1.3.0 agent gets one install.xml for each agent generation, and each must carry the
		// expanded fix id.
		for (String dir : new String[] { "IM-1.3-or-earlier", "IM-1.4.1", "IM-1.3.1-to-1.4" })
			assertTrue(read(new File(dest, dir + "/install.xml")).contains("<offering id='com.example.tool.fix9'"), dir);
	}

	@Test
	void readmeForAgent141AndLaterHasNoOlderInstallFiles() throws Exception {
		File dest = expand(TestFixTemplates.getReadmeUnpacker(false, new Version(1, 4, 1)), null);
		// From 1.4.1 the project holds nothing but readme.txt, so the listing has exactly one
		// entry.
		assertEquals("[readme.txt]", java.util.Arrays.toString(dest.list()));
	}

	@Test
	void fixForOneOfferingNamesTheOfferingItFixes() throws Exception {
		File fixProject = expand(TestFixTemplates.getCreateFixUnpacker(false), null);
		String fix = read(new File(fixProject, "com.example.tool.fix9.fix"));
		assertTrue(fix.contains("<fix id='com.example.tool.fix9' version='1.0.0.qualifier' offeringId='com.example.tool' offeringVersion='1.0.0'>"), fix);
	}

	@Test
	void fixForSeveralOfferingsListsEachOfferingAndNamesTheFileByTheFix() throws Exception {
		File dest = expand(TestFixTemplates.getReadmeUnpacker(true, new Version(1, 0, 0)), new String[] { "Example Tool 1.0.0", "Other Tool 1.0.0" });
		String readme = read(new File(dest, "readme.txt"));
		assertTrue(readme.contains("This fix applies to:\r\nExample Tool 1.0.0\r\nOther Tool 1.0.0\r\n"), readme);

		// Set before the second expand so the several-offering fix template can insert the whole
		// applicability block as it stands.
		vars.put("fix.applicableOfferings", "<applicability>\r\n  <offering id='com.example.tool' tolerance='[1.0.0,1.0.0]' />\r\n</applicability>\r\n");
		File fixProject = expand(TestFixTemplates.getCreateFixUnpacker(true), null);
		String fix = read(new File(fixProject, "com.example.tool.fix9.fix"));
		// With several offerings the fix element has no offeringId or offeringVersion attributes.
		assertTrue(fix.contains("<fix id='com.example.tool.fix9' version='1.0.0.qualifier'>"), fix);
		assertTrue(fix.contains("<offering id='com.example.tool' tolerance='[1.0.0,1.0.0]' />"), fix);
		assertTrue(read(new File(fixProject, "build-fix.xml")).contains("${basedir}/repository"));
	}
}
