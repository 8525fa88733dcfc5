package author;

import static author.AuthorProgram.agent;
import static author.AuthorProgram.copy;
import static author.AuthorProgram.keys;
import static author.AuthorProgram.read;
import static author.AuthorProgram.waitFor;
import static author.AuthorProgram.xdotool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * 002_cic's copy packages wizard (bin/author -perspective of the copy view), driven with the keyboard through xdotool
 * on a display: it copies the chosen package version into a new repository folder, which the agent then lists; a
 * destination that is not a folder keeps the wizard on its destination page and copies nothing.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class CopyPackagesWizardIT {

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
		author.start("-perspective", "com.ibm.cic.author.ros.ui.copy.perspective");
		Thread.sleep(8000); // the content model's repositories open
		author.focus();
		// the repository, its package (expanded), that package's second version (1.0.0): checked; Next
		keys("Down", "Down", "Right", "Down", "Down", "space", "alt+n");
		Thread.sleep(3000); // the artifacts of the selection are found
	}

	@AfterEach
	void stop() throws Exception {
		author.stop();
	}

	/**
	 * Types the destination, then Next and a click on Copy (after the destination page's progress the keys do not reach
	 * the view; the window opens at 1018x739, Copy at 905,680).
	 */
	private void copyTo(File target) throws Exception {
		xdotool("type", target.getPath());
		xdotool("key", "alt+n");
		Thread.sleep(3000);
		author.click(905, 680);
	}

	@Test
	void copiesTheChosenVersionToANewRepository() throws Exception {
		File target = new File(work, "copy");
		copyTo(target);
		File copied = new File(target, "Offerings/com.example.tool_1.0.0.jar");
		waitFor(copied);
		assertTrue(copied.exists(), author.output());
		assertFalse(new File(target, "Offerings/com.example.tool_2.0.0.jar").exists());
		String listed = agent(new File(work, "agent"), "listAvailablePackages", "-repositories", target.getPath());
		assertTrue(listed.contains("com.example.tool_1.0.0"), listed);
		Thread.sleep(2000); // the new repository is added to the content model
		assertTrue(read(model).contains(target.getPath()));
	}

	@Test
	void aFileIsNoDestination() throws Exception {
		File file = new File(work, "a-file");
		Files.write(file.toPath(), "text".getBytes(StandardCharsets.UTF_8));
		copyTo(file);
		Thread.sleep(5000);
		assertEquals("text", read(file));
		assertFalse(new File(work, "repository.config").exists());
		assertFalse(read(model).contains(file.getPath()), author.output());
	}
}
