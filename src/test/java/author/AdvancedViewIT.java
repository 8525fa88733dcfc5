package author;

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
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * 002_cic's repository content view (the advanced view: File > Open > Repository Content of bin/author), driven
 * through xdotool on a display, on a repository the headless copy makes and the view's repository list names: an
 * offering renamed in its details and saved keeps the new name in the repository; a feature cut and pasted onto its
 * offering, or dragged onto it, moves to its end when saved; an offering deleted is gone from
 * it; a repository removed leaves the view's list (and its file) but not the disk; a repository location where there
 * is none is refused with an error.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class AdvancedViewIT {

	@TempDir
	File work;

	private File repo;
	private File list;
	private Process author;
	private String window = "";

	@BeforeEach
	void start() throws Exception {
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "xdotool is needed to drive the view");
		repo = new File(work, "repo");
		ProcessBuilder copy = new ProcessBuilder(new File("bin/author").getAbsolutePath(), "-toolId", "pucl", "copy",
				"com.example.tool_1.0.0", "com.example.tool_2.0.0", "-repositories", "src/test/resources/agent/repo", "-target",
				repo.getPath()).redirectErrorStream(true).redirectOutput(new File(work, "copy.txt"));
		copy.environment().put("CIC_WORK_AREA", new File(work, "headless").getPath());
		assertTrue(copy.start().waitFor(120, TimeUnit.SECONDS));
		assertTrue(new File(repo, "Offerings/com.example.tool_2.0.0.jar").isFile(), read(new File(work, "copy.txt")));
		list = new File(work, "author-workspace/.metadata/.plugins/com.ibm.cic.author.ros.ui/repositories.txt");
		list.getParentFile().mkdirs();
		Files.write(list.toPath(), ("Name=" + repo + ",Path=" + repo + ",Opened=true\n").getBytes(StandardCharsets.UTF_8));
		ProcessBuilder pb = new ProcessBuilder(new File("bin/author").getAbsolutePath()).redirectErrorStream(true)
				.redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "im-data") + " -Dinstall.lic.p2.home=" + work);
		author = pb.start();
		for (int i = 0; i < 120 && window.isEmpty() && author.isAlive(); i++) {
			Thread.sleep(1000);
			window = xdotool("search", "--onlyvisible", "--name", "Repository Authoring").trim();
		}
		assertFalse(window.isEmpty(), read(new File(work, "out.txt")));
		Thread.sleep(3000);
		window = window.split("\n")[0];
		xdotool("windowfocus", window);
		for (String key : new String[] { "alt+f", "o", "r" }) // File > Open > Repository Content
			xdotool("key", key);
		Thread.sleep(5000);
		xdotool("mousemove", "--window", window, "597", "40", "click", "--repeat", "2", "1"); // maximize the view
		Thread.sleep(1000);
		click(250, 171, 1); // the repository, expanded: its offerings 1.0.0 and 2.0.0 below it
		xdotool("key", "Right");
		Thread.sleep(2000);
	}

	@AfterEach
	void stop() throws Exception {
		if (author != null) {
			author.destroy();
			author.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** A click at x,y of the window (it opens at 1018x739). */
	private void click(int x, int y, int button) throws Exception {
		xdotool("mousemove", "--window", window, String.valueOf(x), String.valueOf(y), "click", String.valueOf(button));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String xdotool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "xdotool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor(30, TimeUnit.SECONDS);
		Thread.sleep(700);
		return out;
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

	@Test
	void aRenamedOfferingIsSaved() throws Exception {
		click(175, 194, 1); // Example Tool - 1.0.0
		Thread.sleep(1000);
		click(778, 168, 1); // its name in the details
		xdotool("key", "ctrl+a");
		xdotool("type", "Renamed Tool");
		click(175, 193, 3);
		click(243, 338, 1); // Save
		Thread.sleep(3000);
		assertTrue(offering("1.0.0").contains("<information name='Renamed Tool'>"), offering("1.0.0"));
		assertFalse(offering("2.0.0").contains("Renamed Tool"));
	}

	@Test
	void aFeatureCutAndPastedMovesToTheEndOfItsOffering() throws Exception {
		click(175, 194, 1); // Example Tool - 1.0.0, expanded: Core files, Documentation
		xdotool("key", "Right");
		Thread.sleep(2000);
		click(175, 217, 1);
		Thread.sleep(1500);
		click(175, 217, 3);
		click(238, 233, 1); // Cut
		click(175, 194, 1);
		Thread.sleep(1500);
		click(175, 194, 3);
		click(245, 237, 1); // Paste
		Thread.sleep(1500);
		click(175, 194, 3);
		click(245, 363, 1); // Save
		Thread.sleep(3000);
		String offering = offering("1.0.0");
		assertTrue(offering.indexOf("id='docs'") >= 0 && offering.indexOf("id='docs'") < offering.indexOf("id='core'"), offering);
	}

	@Test
	void aFeatureDraggedOntoItsOfferingMovesToItsEnd() throws Exception {
		click(175, 194, 1); // Example Tool - 1.0.0, expanded: Core files, Documentation
		xdotool("key", "Right");
		Thread.sleep(2000);
		// Core files, dragged up onto the offering in small steps
		xdotool("mousemove", "--window", window, "130", "217", "mousedown", "1", "sleep", "0.2", "mousemove", "140", "215", "sleep",
				"0.2", "mousemove", "140", "210", "sleep", "0.2", "mousemove", "140", "205", "sleep", "0.2", "mousemove", "140",
				"200", "sleep", "0.2", "mousemove", "140", "196", "sleep", "0.2", "mousemove", "140", "193", "sleep", "0.5",
				"mouseup", "1");
		Thread.sleep(1500);
		click(175, 194, 1);
		Thread.sleep(1500);
		click(175, 194, 3);
		click(245, 363, 1); // Save
		Thread.sleep(3000);
		String offering = offering("1.0.0");
		assertTrue(offering.indexOf("id='docs'") >= 0 && offering.indexOf("id='docs'") < offering.indexOf("id='core'"), offering);
	}

	@Test
	void aDeletedOfferingLeavesTheRepository() throws Exception {
		click(175, 217, 1); // Example Tool - 2.0.0
		Thread.sleep(1500);
		click(175, 217, 3);
		click(256, 412, 1); // Delete...
		Thread.sleep(1500);
		xdotool("key", "Return"); // OK in the delete components dialog
		Thread.sleep(3000);
		assertFalse(new File(repo, "Offerings/com.example.tool_2.0.0.jar").exists());
		assertTrue(new File(repo, "Offerings/com.example.tool_1.0.0.jar").exists());
		assertFalse(read(new File(repo, "Offerings/toc.xml")).contains("2.0.0"));
	}

	@Test
	void aRemovedRepositoryLeavesTheListOnly() throws Exception {
		click(250, 600, 3); // the menu of the repository selected
		click(372, 694, 1); // Remove Repository...
		Thread.sleep(1500);
		xdotool("key", "Return"); // OK, its contents kept
		Thread.sleep(3000);
		assertFalse(read(list).contains(repo.getPath()));
		assertTrue(new File(repo, "Offerings/com.example.tool_1.0.0.jar").exists());
	}

	@Test
	void aLocationWithoutARepositoryIsRefused() throws Exception {
		click(250, 600, 3); // the menu of the repository selected
		click(362, 669, 1); // Open Repository...
		Thread.sleep(1500);
		xdotool("type", new File(work, "nothing-here").getPath());
		xdotool("key", "Return");
		Thread.sleep(3000);
		assertFalse(xdotool("search", "--onlyvisible", "--name", "^Error").trim().isEmpty(), "no error dialog");
		assertFalse(new File(work, "nothing-here").exists());
	}
}
