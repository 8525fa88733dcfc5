package author;

import static author.AuthorProgram.copy;
import static author.AuthorProgram.keys;
import static author.AuthorProgram.read;
import static author.AuthorProgram.waitForWindow;
import static author.AuthorProgram.xdotool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * 002_cic's delete content wizard (bin/author -perspective of the delete view), driven with the keyboard through
 * xdotool on a display: it deletes the chosen package version from a repository listed in its content model, and a
 * repository location that cannot be opened (asked for in a window titled Open Repository) gives an error and stays out of the model;
 * a repository's repository.config file opens that repository, and so does a zip of a repository, from which a delete
 * completes.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class DeleteContentWizardIT {

	@TempDir
	File work;

	private File repo;
	private File model;
	private AuthorProgram author;

	@BeforeEach
	void start() throws Exception {
		author = new AuthorProgram(work);
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "xdotool is needed to drive the wizard");
		repo = new File(work, "repo");
		copy(new File("src/test/resources/agent/repo").toPath(), repo.toPath());
		model = new File(work, "author-workspace/.metadata/.plugins/com.ibm.cic.author.ros.ui/contentModel.xml");
		model.getParentFile().mkdirs();
		Files.write(model.toPath(), ("<ContentModel><Source location='" + repo + "' label='Test repository'/></ContentModel>")
				.getBytes(StandardCharsets.UTF_8));
		author.start("-perspective", "com.ibm.cic.author.ros.ui.perspective.delete");
		Thread.sleep(8000); // the content model's repositories open
		author.focus();
	}

	@AfterEach
	void stop() throws Exception {
		author.stop();
	}

	@Test
	void deletesTheChosenVersion() throws Exception {
		File v1 = new File(repo, "Offerings/com.example.tool_1.0.0.offering");
		File v2 = new File(repo, "Offerings/com.example.tool_2.0.0.offering");
		// the repository, its package (expanded), that package's second version (1.0.0): checked; Next; Delete
		keys("Down", "Down", "Right", "Down", "Down", "space", "alt+n", "alt+d");
		for (int i = 0; i < 60 && v1.exists(); i++)
			Thread.sleep(500);
		assertFalse(v1.exists(), author.output());
		assertTrue(v2.exists(), author.output());
	}

	@Test
	void aWrongRepositoryLocationIsNotOpened() throws Exception {
		File wrong = new File(work, "no-such-repository");
		xdotool("key", "alt+o");
		assertFalse(waitForWindow("^Open Repository *$").isEmpty(), "no window titled Open Repository");
		xdotool("type", wrong.getPath());
		xdotool("key", "Return");
		assertFalse(waitForWindow("^Error").isEmpty(), author.output());
		assertFalse(read(model).contains(wrong.getPath()));
	}

	@Test
	void aRepositoryConfigFileOpensItsRepository() throws Exception {
		File other = new File(work, "other");
		copy(new File("src/test/resources/agent/otherrepo").toPath(), other.toPath());
		open(new File(other, "repository.config").getPath(), other.getPath());
		assertTrue(read(model).contains("location=\"" + other + "\""), read(model) + author.output());
	}

	@Test
	void aZipOfARepositoryOpensIt() throws Exception {
		File zip = openZip(new File(work, "other.zip"), new File("src/test/resources/agent/otherrepo"), "repository.config",
				"Offerings/com.example.other_1.0.0.offering");
		assertTrue(read(model).contains("location=\"" + zip + "\""), read(model) + author.output());
	}

	@Test
	void aDeleteFromAZipOfARepositoryCompletes() throws Exception {
		File zip = openZip(new File(work, "repo.zip"), repo, "repository.config", "Offerings/com.example.tool_1.0.0.offering",
				"Offerings/com.example.tool_2.0.0.offering");
		author.focus();
		// the tree, the zip (the last repository, expanded), its package (expanded), its first version (1.0.0): checked; Next; Delete
		keys("shift+Tab", "End", "Right", "Down", "Right", "Down", "space", "alt+n", "alt+d");
		for (int i = 0; i < 60 && entries(zip).contains("Offerings/com.example.tool_1.0.0.offering"); i++)
			Thread.sleep(500);
		assertEquals("[repository.config, Offerings/com.example.tool_2.0.0.offering]", entries(zip).toString(), author.output());
		Thread.sleep(3000);
		author.click(964, 568); // the results page's Details... button, there when the delete did not complete
		assertTrue(waitForWindow("^Operation Status").isEmpty(), "the delete did not complete: " + author.output());
		String listed = AuthorProgram.agent(new File(work, "agent"), "listAvailablePackages", "-repositories", zip.getPath());
		assertTrue(listed.contains("com.example.tool_2.0.0") && !listed.contains("com.example.tool_1.0.0"), listed);
	}

	/** Zips the named files of the repository folder and opens the zip with Open Repository. */
	private File openZip(File zip, File from, String... names) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(new File(from, name).toPath()));
			}
		}
		open(zip.getPath(), zip.getPath());
		return zip;
	}

	/** Types the location into the Open Repository window; waits until the content model names the repository's location. */
	private void open(String location, String repository) throws Exception {
		xdotool("key", "alt+o");
		assertFalse(waitForWindow("^Open Repository *$").isEmpty(), "no window titled Open Repository");
		xdotool("type", location);
		xdotool("key", "Return");
		for (int i = 0; i < 30 && !read(model).contains(repository); i++)
			Thread.sleep(500);
	}

	/** The names of the zip's files. */
	private static List<String> entries(File zip) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			return z.stream().filter(e -> !e.isDirectory()).map(ZipEntry::getName).collect(Collectors.toList());
		}
	}
}
