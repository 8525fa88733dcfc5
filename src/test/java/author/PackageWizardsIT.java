package author;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * 002_cic's product wizards (bin/author -perspective of their views) on the repositories of the default repository
 * group (listed in its configuration file), driven through xdotool on a display: delete package deletes the checked
 * version, create offering merges the checked offering into a new offering of a new repository, modify package
 * rewrites a modifiable package in its repository; a repository location that cannot be opened or created is refused.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class PackageWizardsIT {

	@TempDir
	File work;

	private File repo;
	private File config;
	private Process author;
	private String window = "";

	@BeforeEach
	void listRepository() throws Exception {
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "xdotool is needed to drive the wizards");
		repo = new File(work, "repo");
		config = new File(work, "author-workspace/.metadata/.plugins/com.ibm.cic.author.ros.ui/repositories.txt");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), ("Name=Test repository,Path=" + repo).getBytes(StandardCharsets.UTF_8));
	}

	private void start(String perspective) throws Exception {
		start(perspective, "src/test/resources/agent/repo");
	}

	/** Starts the program on a copy of the repository source, in the perspective. */
	private void start(String perspective, String source) throws Exception {
		Path from = new File(source).toPath();
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, repo.toPath().resolve(from.relativize(p).toString()));
		}
		ProcessBuilder pb = new ProcessBuilder(new File("bin/author").getAbsolutePath(), "-perspective", perspective)
				.redirectErrorStream(true).redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "im-data") + " -Dinstall.lic.p2.home=" + work);
		author = pb.start();
		for (int i = 0; i < 120 && window.isEmpty() && author.isAlive(); i++) {
			Thread.sleep(1000);
			window = xdotool("search", "--onlyvisible", "--name", "Repository Authoring").trim();
		}
		assertFalse(window.isEmpty(), output());
		Thread.sleep(8000); // the product model is loaded
		window = window.split("\n")[0];
		xdotool("windowfocus", window);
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

	/** Clicks at x,y of the window (it opens at 1018x739). */
	private void click(int x, int y) throws Exception {
		xdotool("mousemove", "--window", window, String.valueOf(x), String.valueOf(y), "click", "1");
	}

	private void clickAndType(int x, int y, String text) throws Exception {
		click(x, y);
		xdotool("type", "--delay", "60", text);
	}

	@Test
	void deletePackageDeletesTheCheckedVersion() throws Exception {
		start("com.ibm.cic.ros.ui.delpkg.perspective");
		// the repository (expanded), its package (expanded), its newest version (2.0.0): checked; Next; Delete
		for (String key : new String[] { "Right", "Down", "Right", "Down", "space", "alt+n" })
			xdotool("key", key);
		click(905, 680);
		File v1 = new File(repo, "Offerings/com.example.tool_1.0.0.offering");
		File v2 = new File(repo, "Offerings/com.example.tool_2.0.0.offering");
		for (int i = 0; i < 60 && v2.exists(); i++)
			Thread.sleep(500);
		assertFalse(v2.exists(), output());
		assertTrue(v1.exists(), output());
	}

	@Test
	void deletePackageAddsNoWrongRepository() throws Exception {
		start("com.ibm.cic.ros.ui.delpkg.perspective");
		File wrong = new File(work, "no-such-repository");
		click(763, 320); // Add repository
		xdotool("type", wrong.getPath());
		xdotool("key", "Return");
		String error = "";
		for (int i = 0; i < 60 && error.isEmpty(); i++) {
			Thread.sleep(500);
			error = xdotool("search", "--onlyvisible", "--name", "^Error").trim();
		}
		assertFalse(error.isEmpty(), output());
		assertFalse(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains(wrong.getPath()));
	}

	/** Fills the create offering wizard's first page and checks the repository's offering. */
	private void defineOffering(File target) throws Exception {
		start("com.ibm.cic.ros.ui.createOffering.perspective");
		clickAndType(293, 114, "Custom Tool");
		clickAndType(293, 149, "1.0");
		clickAndType(293, 184, "Me");
		clickAndType(293, 240, "A custom package");
		clickAndType(259, 349, "com.example.custom");
		clickAndType(259, 385, "1.0.0");
		clickAndType(167, 509, target.getPath());
		click(496, 126); // Example Tool (its newest version)
		click(835, 680); // Next
		Thread.sleep(3000);
	}

	@Test
	void createOfferingMergesTheCheckedOffering() throws Exception {
		File target = new File(work, "custom");
		defineOffering(target);
		click(835, 680); // Next: licences
		click(835, 680); // Next: summary
		click(905, 680); // Finish
		File offering = new File(target, "Offerings/com.example.custom_1.0.0.jar");
		for (int i = 0; i < 60 && !offering.exists(); i++)
			Thread.sleep(500);
		assertTrue(offering.exists(), output());
		try (ZipFile zip = new ZipFile(offering)) {
			String xml = new String(zip.getInputStream(zip.getEntry("com.example.custom_1.0.0.offering")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(xml.contains("name='Custom Tool'"), xml);
			assertTrue(xml.contains("<property name='offering.type' value='custom'/>"), xml);
			assertTrue(xml.contains("com.example.tool5 2.0.0"), xml); // the lineage: the merged offering
			assertTrue(xml.contains("<feature id='core'"), xml);
		}
	}

	@Test
	void createOfferingRefusesAFileAsDestination() throws Exception {
		File file = new File(work, "a-file");
		Files.write(file.toPath(), "text".getBytes(StandardCharsets.UTF_8));
		defineOffering(file);
		click(835, 680);
		click(835, 680);
		click(905, 680);
		Thread.sleep(3000);
		assertEquals("text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(work, "Offerings").exists(), output());
		assertFalse(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains(file.getPath()));
	}

	@Test
	void modifyPackageRewritesTheModifiablePackage() throws Exception {
		start("com.ibm.cic.ros.ui.modpkg.perspective", "src/test/resources/author/modrepo");
		// the repository (expanded), its modifiable package (expanded), its version: checked; Next
		for (String key : new String[] { "Right", "Down", "Right", "Down", "space" })
			xdotool("key", key);
		click(835, 680);
		Thread.sleep(3000);
		xdotool("type", "--delay", "60", " Modified"); // after the name the page shows
		for (int i = 0; i < 3; i++) {
			click(835, 680); // Next: features, licences, summary
			Thread.sleep(2000);
		}
		click(905, 680); // Finish
		File offering = new File(repo, "Offerings/com.example.custom_1.0.0.jar");
		for (int i = 0; i < 60 && !offering.exists(); i++)
			Thread.sleep(500);
		assertTrue(offering.exists(), output());
		try (ZipFile zip = new ZipFile(offering)) {
			String xml = new String(zip.getInputStream(zip.getEntry("com.example.custom_1.0.0.offering")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(xml.contains("name='Custom Tool Modified'"), xml);
			assertTrue(xml.contains("com.example.tool5 2.0.0"), xml);
		}
	}

	/** Get packages: obtaining, the source repository's newest version checked, the destination typed (Return). */
	private void getPackagesTo(File target) throws Exception {
		getPackagesTo(target, "src/test/resources/agent/repo", 83, 196); // 2.0.0: checked
	}

	/** Get packages from a copy of the source: the repository and its package expanded, then the clicks x,y given. */
	private void getPackagesTo(File target, String source, int... tree) throws Exception {
		start("com.ibm.cic.ros.ui.getpkgs.perspective", source);
		click(421, 383); // I will get the packages from other repositories
		click(834, 680); // Next
		Thread.sleep(3000);
		click(77, 320); // Show all
		click(27, 150); // the repository, expanded
		click(44, 173); // its package, expanded
		for (int i = 0; i < tree.length; i += 2)
			click(tree[i], tree[i + 1]);
		click(834, 680); // Next: the destination
		Thread.sleep(3000);
		clickAndType(400, 122, target.getPath());
		xdotool("key", "Return");
		Thread.sleep(4000);
		click(834, 680); // Next: the summary
		Thread.sleep(2000);
		click(905, 680); // Copy
	}

	@Test
	void getPackagesExportsTheCheckedVersion() throws Exception {
		File target = new File(work, "export");
		new File(target, "Offerings").mkdirs();
		Files.copy(new File("src/test/resources/agent/repo/repository.config").toPath(), new File(target, "repository.config").toPath());
		getPackagesTo(target);
		File copied = new File(target, "Offerings/com.example.tool_2.0.0.jar");
		for (int i = 0; i < 60 && !copied.exists(); i++)
			Thread.sleep(500);
		assertTrue(copied.exists(), output());
		assertFalse(new File(target, "Offerings/com.example.tool_1.0.0.jar").exists(), output());
	}

	/** A fix (its offering in a second source) exports with its assembly and unit; the agent lists it in the destination. */
	@Test
	void getPackagesExportsACheckedFix() throws Exception {
		Files.write(config.toPath(), ("\nName=Tool repository,Path=" + new File("src/test/resources/agent/repo").getAbsolutePath())
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		File target = new File(work, "export");
		new File(target, "Offerings").mkdirs();
		Files.copy(new File("src/test/resources/agent/repo/repository.config").toPath(), new File(target, "repository.config").toPath());
		getPackagesTo(target, "src/test/resources/agent/fixrepo", 62, 196, 100, 219); // 1.0.0 expanded, its fix checked
		File fix = new File(target, "Fixes/com.example.tool.fix1_1.0.1.fix");
		for (int i = 0; i < 60 && !fix.exists(); i++)
			Thread.sleep(500);
		assertTrue(fix.exists(), output());
		assertTrue(new File(target, "ShareableEntities/com.example.tool.fix1.su_1.0.1.su").exists(), output());
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "listAvailableFixes", "-repositories",
				target.getPath(), "-dataLocation", new File(work, "agent-data").getPath()).redirectErrorStream(true);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process agent = pb.start();
		String listed = new String(agent.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		agent.waitFor(120, TimeUnit.SECONDS);
		assertTrue(listed.contains("com.example.tool.fix1_1.0.1"), listed);
	}

	@Test
	void getPackagesCopiesNothingToAMissingRepository() throws Exception {
		File target = new File(work, "no-such-repository");
		getPackagesTo(target);
		Thread.sleep(3000);
		assertFalse(target.exists(), output());
		assertFalse(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains(target.getPath()));
	}
}
