package author;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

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
	private Process author;
	private String window = "";

	@BeforeEach
	void start() throws Exception {
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "xdotool is needed to drive the wizard");
		repo = new File(work, "repo");
		Path from = new File("src/test/resources/agent/repo").toPath();
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, repo.toPath().resolve(from.relativize(p).toString()));
		}
		model = new File(work, "author-workspace/.metadata/.plugins/com.ibm.cic.author.ros.ui/contentModel.xml");
		model.getParentFile().mkdirs();
		Files.write(model.toPath(), ("<ContentModel><Source location='" + repo + "' label='Test repository'/></ContentModel>")
				.getBytes(StandardCharsets.UTF_8));
		ProcessBuilder pb = new ProcessBuilder(new File("bin/author").getAbsolutePath(), "-perspective",
				"com.ibm.cic.author.ros.ui.copy.perspective").redirectErrorStream(true).redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "im-data") + " -Dinstall.lic.p2.home=" + work);
		author = pb.start();
		for (int i = 0; i < 120 && window.isEmpty() && author.isAlive(); i++) {
			Thread.sleep(1000);
			window = xdotool("search", "--onlyvisible", "--name", "Repository Authoring").trim();
		}
		assertFalse(window.isEmpty(), output());
		Thread.sleep(8000); // the content model's repositories open
		window = window.split("\n")[0];
		xdotool("windowfocus", window);
		// the repository, its package (expanded), that package's second version (1.0.0): checked; Next
		for (String key : new String[] { "Down", "Down", "Right", "Down", "Down", "space", "alt+n" })
			xdotool("key", key);
		Thread.sleep(3000); // the artifacts of the selection are found
	}

	@AfterEach
	void stop() throws Exception {
		if (author != null) {
			author.destroy();
			author.waitFor(30, TimeUnit.SECONDS);
		}
	}

	private String output() throws Exception {
		return new String(Files.readAllBytes(new File(work, "out.txt").toPath()), StandardCharsets.UTF_8);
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

	/**
	 * Types the destination, then Next and a click on Copy (after the destination page's progress the keys do not reach
	 * the view; the window opens at 1018x739, Copy at 905,680).
	 */
	private void copyTo(File target) throws Exception {
		xdotool("type", target.getPath());
		xdotool("key", "alt+n");
		Thread.sleep(3000);
		xdotool("mousemove", "--window", window, "905", "680", "click", "1");
	}

	@Test
	void copiesTheChosenVersionToANewRepository() throws Exception {
		File target = new File(work, "copy");
		copyTo(target);
		File copied = new File(target, "Offerings/com.example.tool_1.0.0.jar");
		for (int i = 0; i < 60 && !copied.exists(); i++)
			Thread.sleep(500);
		assertTrue(copied.exists(), output());
		assertFalse(new File(target, "Offerings/com.example.tool_2.0.0.jar").exists());
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "listAvailablePackages",
				"-repositories", target.getPath()).redirectErrorStream(true);
		pb.environment().put("CIC_WORK_AREA", new File(work, "agent").getPath());
		Process agent = pb.start();
		String listed = new String(agent.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		agent.waitFor(120, TimeUnit.SECONDS);
		assertTrue(listed.contains("com.example.tool_1.0.0"), listed);
		Thread.sleep(2000); // the new repository is added to the content model
		assertTrue(new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8).contains(target.getPath()));
	}

	@Test
	void aFileIsNoDestination() throws Exception {
		File file = new File(work, "a-file");
		Files.write(file.toPath(), "text".getBytes(StandardCharsets.UTF_8));
		copyTo(file);
		Thread.sleep(5000);
		assertEquals("text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(work, "repository.config").exists());
		assertFalse(new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8).contains(file.getPath()), output());
	}
}
