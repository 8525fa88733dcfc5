package author;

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
 * 002_cic's delete content wizard (bin/author -perspective of the delete view), driven with the keyboard through
 * xdotool on a display: it deletes the chosen package version from a repository listed in its content model, and a
 * repository location that cannot be opened gives an error and stays out of the model.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class DeleteContentWizardIT {

	@TempDir
	File work;

	private File repo;
	private File model;
	private Process author;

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
				"com.ibm.cic.author.ros.ui.perspective.delete").redirectErrorStream(true).redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "im-data") + " -Dinstall.lic.p2.home=" + work);
		author = pb.start();
		String window = "";
		for (int i = 0; i < 120 && window.isEmpty() && author.isAlive(); i++) {
			Thread.sleep(1000);
			window = xdotool("search", "--onlyvisible", "--name", "Repository Authoring").trim();
		}
		assertFalse(window.isEmpty(), output());
		Thread.sleep(8000); // the content model's repositories open
		xdotool("windowfocus", window.split("\n")[0]);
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

	@Test
	void deletesTheChosenVersion() throws Exception {
		File v1 = new File(repo, "Offerings/com.example.tool_1.0.0.offering");
		File v2 = new File(repo, "Offerings/com.example.tool_2.0.0.offering");
		// the repository, its package (expanded), that package's second version (1.0.0): checked; Next; Delete
		for (String key : new String[] { "Down", "Down", "Right", "Down", "Down", "space" })
			xdotool("key", key);
		xdotool("key", "alt+n");
		xdotool("key", "alt+d");
		for (int i = 0; i < 60 && v1.exists(); i++)
			Thread.sleep(500);
		assertFalse(v1.exists(), output());
		assertTrue(v2.exists(), output());
	}

	@Test
	void aWrongRepositoryLocationIsNotOpened() throws Exception {
		File wrong = new File(work, "no-such-repository");
		xdotool("key", "alt+o");
		xdotool("type", wrong.getPath());
		xdotool("key", "Return");
		String error = "";
		for (int i = 0; i < 60 && error.isEmpty(); i++) {
			Thread.sleep(500);
			error = xdotool("search", "--onlyvisible", "--name", "^Error").trim();
		}
		assertFalse(error.isEmpty(), output());
		assertFalse(new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8).contains(wrong.getPath()));
	}
}
