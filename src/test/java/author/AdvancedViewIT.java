package author;

import static author.AuthorProgram.keys;
import static author.AuthorProgram.read;
import static author.AuthorProgram.waitForWindow;
import static author.AuthorProgram.xdotool;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * 002_cic's repository content view (the advanced view: File > Open > Repository Content of bin/author), driven
 * through xdotool on a display, on a repository the headless copy makes and the view's repository list names: an
 * offering renamed in its details and saved keeps the new name in the repository, one whose description is edited there
 * keeps the description, one cloned the name and description
 * typed, and one recommended keeps its flag
 * in the repository's properties; renamed in a repository of .offering files, an offering keeps its inline assembly
 * and units; a feature cut and pasted onto its
 * offering, or dragged onto it, moves to its end when saved; an offering deleted is gone from
 * it; a repository removed leaves the view's list (and its file) but not the disk; a repository location where there
 * is none is refused with an error; a save the repository cannot take is shown to the user.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class AdvancedViewIT {

	@TempDir
	File work;

	private File repo;
	private File list;
	private AuthorProgram author;

	@BeforeEach
	void start(TestInfo test) throws Exception {
		author = new AuthorProgram(work);
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "xdotool is needed to drive the view");
		repo = new File(work, "repo");
		if (test.getDisplayName().startsWith("inline")) { // the .offering files themselves, assembly and units inline
			new File(repo, "Offerings").mkdirs();
			for (String name : new String[] { "repository.config", "Offerings/com.example.tool_1.0.0.offering", "Offerings/com.example.tool_2.0.0.offering" })
				Files.copy(new File("src/test/resources/agent/repo", name).toPath(), new File(repo, name).toPath());
		} else {
			ProcessBuilder copy = new ProcessBuilder(new File("bin/author").getAbsolutePath(), "-toolId", "pucl", "copy",
					"com.example.tool_1.0.0", "com.example.tool_2.0.0", "-repositories", "src/test/resources/agent/repo", "-target",
					repo.getPath()).redirectErrorStream(true).redirectOutput(new File(work, "copy.txt"));
			copy.environment().put("CIC_WORK_AREA", new File(work, "headless").getPath());
			assertTrue(copy.start().waitFor(120, TimeUnit.SECONDS));
			assertTrue(new File(repo, "Offerings/com.example.tool_2.0.0.jar").isFile(), read(new File(work, "copy.txt")));
		}
		list = new File(work, "author-workspace/.metadata/.plugins/com.ibm.cic.author.ros.ui/repositories.txt");
		list.getParentFile().mkdirs();
		Files.write(list.toPath(), ("Name=" + repo + ",Path=" + repo + ",Opened=true\n").getBytes(StandardCharsets.UTF_8));
		author.start();
		Thread.sleep(3000);
		author.focus();
		keys("alt+f", "o", "r"); // File > Open > Repository Content
		Thread.sleep(5000);
		xdotool("mousemove", "--window", author.window, "597", "40", "click", "--repeat", "2", "1"); // maximize the view
		Thread.sleep(1000);
		author.click(250, 171, 1); // the repository, expanded: its offerings 1.0.0 and 2.0.0 below it
		xdotool("key", "Right");
		Thread.sleep(2000);
	}

	@AfterEach
	void stop() throws Exception {
		author.stop();
	}

	/** The metadata of the offering's jar. */
	private String offering(String version) throws Exception {
		try (ZipFile zip = new ZipFile(new File(repo, "Offerings/com.example.tool_" + version + ".jar"))) {
			ZipEntry entry = zip.entries().nextElement();
			try (InputStream in = zip.getInputStream(entry)) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
	}

	/** Example Tool - 1.0.0 renamed in its details, then saved. */
	private void renameToolAndSave() throws Exception {
		author.click(175, 194, 1); // Example Tool - 1.0.0
		Thread.sleep(1000);
		author.click(778, 168, 1); // its name in the details
		xdotool("key", "ctrl+a");
		xdotool("type", "Renamed Tool");
		author.click(175, 193, 3);
		author.click(243, 338, 1); // Save
		Thread.sleep(3000);
	}

	@Test
	void aRenamedOfferingIsSaved() throws Exception {
		renameToolAndSave();
		assertTrue(offering("1.0.0").contains("<information name='Renamed Tool'>"), offering("1.0.0"));
		assertFalse(offering("2.0.0").contains("Renamed Tool"));
	}

	/** A save the repository cannot take (a file where its Offerings folder was) is shown to the user. */
	@Test
	void aSaveThatFailsIsShown() throws Exception {
		assertTrue(new File(repo, "Offerings").renameTo(new File(work, "Offerings")) && new File(repo, "Offerings").createNewFile());
		renameToolAndSave();
		assertFalse(waitForWindow("^Saving *$").isEmpty(), author.output());
	}

	/** The description typed in the details of Example Tool - 1.0.0 is saved with it. */
	@Test
	void anEditedDescriptionIsSaved() throws Exception {
		author.click(175, 194, 1); // Example Tool - 1.0.0
		Thread.sleep(1000);
		author.click(778, 430, 1); // its description in the details
		xdotool("key", "ctrl+a");
		xdotool("type", "A described tool");
		author.click(175, 193, 3);
		author.click(243, 338, 1); // Save
		Thread.sleep(3000);
		assertTrue(offering("1.0.0").contains("<information name='Example Tool'>A described tool</information>"), offering("1.0.0"));
	}

	@Test
	void aRecommendedOfferingIsKeptByItsRepository() throws Exception {
		author.click(175, 194, 1); // Example Tool - 1.0.0
		Thread.sleep(1000);
		author.click(175, 194, 3);
		author.click(248, 364, 1); // Recommend
		Thread.sleep(1000);
		author.click(175, 194, 3);
		author.click(244, 339, 1); // Save
		Thread.sleep(3000);
		// the site property the repository reads an offering's recommended state from when it is opened
		assertTrue(read(new File(repo, "repository.config")).contains("RECOMMENDED_OFFERING_com.example.tool=1.0.0"),
				read(new File(repo, "repository.config")));
	}

	@Test
	void inlineAssemblyAndUnitsAreKeptWhenTheirOfferingIsSaved() throws Exception {
		renameToolAndSave();
		assertTrue(read(new File(repo, "Offerings/com.example.tool_1.0.0.offering")).contains("Renamed Tool"));
		File entities = new File(repo, "Offerings/com.example.tool_1.0.0/ShareableEntities");
		assertTrue(new File(entities, "com.example.tool.main_1.0.0.assembly").isFile() && new File(entities, "com.example.tool.su_1.0.0.su").isFile(),
				author.output());
	}

	@Test
	void aClonedOfferingKeepsTheNameAndDescriptionTyped() throws Exception {
		author.click(175, 194, 1); // Example Tool - 1.0.0
		Thread.sleep(1000);
		author.click(175, 194, 3);
		author.click(231, 287, 1); // Clone...
		Thread.sleep(1500);
		xdotool("key", "ctrl+a"); // the name
		xdotool("type", "Cloned Tool");
		xdotool("key", "Tab", "Tab", "ctrl+a"); // the version
		xdotool("type", "3.0.0");
		xdotool("key", "Tab", "ctrl+a"); // the description
		xdotool("type", "A cloned tool");
		xdotool("key", "Return"); // OK
		Thread.sleep(3000);
		assertTrue(offering("3.0.0").contains("<information name='Cloned Tool'>A cloned tool</information>"), offering("3.0.0"));
	}

	@Test
	void aFeatureCutAndPastedMovesToTheEndOfItsOffering() throws Exception {
		author.click(175, 194, 1); // Example Tool - 1.0.0, expanded: Core files, Documentation
		xdotool("key", "Right");
		Thread.sleep(2000);
		author.click(175, 217, 1);
		Thread.sleep(1500);
		author.click(175, 217, 3);
		author.click(238, 233, 1); // Cut
		author.click(175, 194, 1);
		Thread.sleep(1500);
		author.click(175, 194, 3);
		author.click(245, 237, 1); // Paste
		Thread.sleep(1500);
		author.click(175, 194, 3);
		author.click(245, 363, 1); // Save
		Thread.sleep(3000);
		String offering = offering("1.0.0");
		assertTrue(offering.indexOf("id='docs'") >= 0 && offering.indexOf("id='docs'") < offering.indexOf("id='core'"), offering);
	}

	@Test
	void aFeatureDraggedOntoItsOfferingMovesToItsEnd() throws Exception {
		author.click(175, 194, 1); // Example Tool - 1.0.0, expanded: Core files, Documentation
		xdotool("key", "Right");
		Thread.sleep(2000);
		// Core files, dragged up onto the offering in small steps
		xdotool("mousemove", "--window", author.window, "130", "217", "mousedown", "1", "sleep", "0.2", "mousemove", "140", "215", "sleep",
				"0.2", "mousemove", "140", "210", "sleep", "0.2", "mousemove", "140", "205", "sleep", "0.2", "mousemove", "140",
				"200", "sleep", "0.2", "mousemove", "140", "196", "sleep", "0.2", "mousemove", "140", "193", "sleep", "0.5",
				"mouseup", "1");
		Thread.sleep(1500);
		author.click(175, 194, 1);
		Thread.sleep(1500);
		author.click(175, 194, 3);
		author.click(245, 363, 1); // Save
		Thread.sleep(3000);
		String offering = offering("1.0.0");
		assertTrue(offering.indexOf("id='docs'") >= 0 && offering.indexOf("id='docs'") < offering.indexOf("id='core'"), offering);
	}

	@Test
	void aDeletedOfferingLeavesTheRepository() throws Exception {
		author.click(175, 217, 1); // Example Tool - 2.0.0
		Thread.sleep(1500);
		author.click(175, 217, 3);
		author.click(256, 412, 1); // Delete...
		Thread.sleep(1500);
		xdotool("key", "Return"); // OK in the delete components dialog
		Thread.sleep(3000);
		assertFalse(new File(repo, "Offerings/com.example.tool_2.0.0.jar").exists());
		assertTrue(new File(repo, "Offerings/com.example.tool_1.0.0.jar").exists());
		assertFalse(read(new File(repo, "Offerings/toc.xml")).contains("2.0.0"));
	}

	@Test
	void aRemovedRepositoryLeavesTheListOnly() throws Exception {
		author.click(250, 600, 3); // the menu of the repository selected
		author.click(372, 694, 1); // Remove Repository...
		Thread.sleep(1500);
		xdotool("key", "Return"); // OK, its contents kept
		Thread.sleep(3000);
		assertFalse(read(list).contains(repo.getPath()));
		assertTrue(new File(repo, "Offerings/com.example.tool_1.0.0.jar").exists());
	}

	@Test
	void aLocationWithoutARepositoryIsRefused() throws Exception {
		author.click(250, 600, 3); // the menu of the repository selected
		author.click(362, 669, 1); // Open Repository...
		Thread.sleep(1500);
		xdotool("type", new File(work, "nothing-here").getPath());
		xdotool("key", "Return");
		Thread.sleep(3000);
		assertFalse(xdotool("search", "--onlyvisible", "--name", "^Error").trim().isEmpty(), "no error dialog");
		assertFalse(new File(work, "nothing-here").exists());
	}

	/** A repository opened with Open Repository... is in the view's list file, which the next start reads. */
	@Test
	void anOpenedRepositoryIsKeptInTheList() throws Exception {
		String other = new File("src/test/resources/agent/otherrepo").getAbsolutePath();
		author.click(250, 600, 3); // the menu of the repository selected
		author.click(362, 669, 1); // Open Repository...
		Thread.sleep(1500);
		xdotool("type", other);
		xdotool("key", "Return");
		Thread.sleep(3000);
		assertTrue(read(list).contains(other), read(list));
	}
}
