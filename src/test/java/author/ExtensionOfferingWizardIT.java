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
 * 041's extension-offering wizard (bin/author -perspective of its view), driven with the mouse and keyboard through
 * xdotool on a display: from a base offering that shares its profile and an update site, its job imports the base
 * offering into the build's reference repository, reads the update site's features into metadata, writes the
 * extension offering's sources and builds its repository, which the agent lists; a location that holds no
 * repository keeps the wizard on its repository page and writes nothing.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class ExtensionOfferingWizardIT {

	@TempDir
	File work;

	private File out;
	private Process author;
	private String window = "";

	@BeforeEach
	void start() throws Exception {
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "xdotool is needed to drive the wizard");
		copy(new File("src/test/resources/author/extension").toPath(), work.toPath());
		copy(new File("src/test/resources/agent/eclipserepo/features").toPath(), new File(work, "site/features").toPath());
		copy(new File("src/test/resources/agent/eclipserepo/plugins").toPath(), new File(work, "site/plugins").toPath());
		new File(work, "empty").mkdirs();
		out = new File(work, "out");
		// the dev core's compatibility version: an IM before 1.4.2, whose offerings need no efd version
		File settings = new File(work, "author-workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings");
		settings.mkdirs();
		Files.write(new File(settings, "com.ibm.cic.dev.core.prefs").toPath(),
				"pkg.dev.compat.version=1.4.1\n".getBytes(StandardCharsets.UTF_8));
		// started in the work folder: the repository is typed by its relative name, whose prefixes name no folder
		ProcessBuilder pb = new ProcessBuilder(new File("bin/author").getAbsolutePath(), "-perspective",
				"com.ibm.cic.author.ros.extension.perspective").directory(work).redirectErrorStream(true)
				.redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "im-data") + " -Dinstall.lic.p2.home=" + work);
		author = pb.start();
		for (int i = 0; i < 120 && window.isEmpty() && author.isAlive(); i++) {
			Thread.sleep(1000);
			window = xdotool("search", "--onlyvisible", "--name", "Repository Authoring").trim();
		}
		assertFalse(window.isEmpty(), output());
		window = window.split("\n")[0];
		Thread.sleep(5000);
	}

	@AfterEach
	void stop() throws Exception {
		if (author != null) {
			author.destroy();
			author.waitFor(30, TimeUnit.SECONDS);
		}
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator)
				if (!Files.exists(to.resolve(from.relativize(p).toString())))
					Files.copy(p, to.resolve(from.relativize(p).toString()));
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

	/** Clicks at x,y of the window (it opens at 1018x739: Next at 834,680, Create at 905,680). */
	private void click(int x, int y) throws Exception {
		xdotool("mousemove", "--window", window, String.valueOf(x), String.valueOf(y), "click", "1");
	}

	/** Clicks into the field at x,y and types text. */
	private void type(int x, int y, String text) throws Exception {
		click(x, y);
		xdotool("type", "--delay", "60", text);
	}

	/**
	 * Goes through the wizard's pages: a local repository (typed), its first offering, the local update site, the
	 * extension's id, name, vendor and description, the output folder; then Create.
	 */
	private void create(String repository) throws Exception {
		click(834, 680); // the introduction: Next
		click(834, 680); // a local repository: Next
		type(450, 138, repository);
		Thread.sleep(3000); // the repository opens, its offerings are read
		click(834, 680);
		Thread.sleep(2000);
		click(100, 144); // the base offering
		Thread.sleep(3000); // it is checked for its profile share and install context
		click(834, 680);
		Thread.sleep(2000);
		click(22, 200); // a local update site
		type(400, 236, new File(work, "site/site.xml").getPath());
		Thread.sleep(2000);
		click(834, 680);
		Thread.sleep(2000);
		type(500, 136, "com.example.ext");
		type(500, 200, "Example Extension");
		type(500, 264, "Example Vendor");
		type(500, 402, "Extends the example base");
		click(834, 680);
		Thread.sleep(2000);
		type(400, 138, out.getPath());
		Thread.sleep(1000);
		click(905, 680);
	}

	@Test
	void importsTheBaseOfferingAndReadsTheUpdateSite() throws Exception {
		create("base");
		File references = new File(out, "com.example.ext/references");
		File feature = new File(references, "updateFeatures/ShareableEntities/com.example.feature.feature_1.0.0.su");
		File repository = new File(out, "com.example.ext/output");
		for (int i = 0; i < 180 && !new File(repository, "Offerings").isDirectory(); i++)
			Thread.sleep(1000);
		Thread.sleep(5000);
		String listing;
		try (Stream<Path> s = Files.walk(out.toPath())) {
			listing = s.map(Path::toString).reduce("", (a, b) -> a + b + "\n");
		}
		// the base offering is imported into the build's reference repository, the update site's features are read
		assertTrue(new File(references, "baseOffering/Offerings/com.example.base_1.0.0.jar").isFile(), listing + output());
		assertTrue(feature.isFile(), listing + output());
		// the build writes the extension offering's repository, which the agent lists
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "listAvailablePackages",
				"-repositories", repository.getPath()).redirectErrorStream(true);
		pb.environment().put("CIC_WORK_AREA", new File(work, "agent").getPath());
		Process agent = pb.start();
		String packages = new String(agent.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		agent.waitFor(120, TimeUnit.SECONDS);
		assertTrue(packages.contains("com.example.ext_1.0.0"), packages + listing + output());
	}

	@Test
	void aFolderWithoutRepositoryIsNoBase() throws Exception {
		create("empty");
		Thread.sleep(10000);
		assertFalse(new File(out, "com.example.ext").exists(), output());
	}
}
