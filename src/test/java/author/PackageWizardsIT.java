package author;

import static author.AuthorProgram.agent;
import static author.AuthorProgram.copy;
import static author.AuthorProgram.keys;
import static author.AuthorProgram.read;
import static author.AuthorProgram.waitFor;
import static author.AuthorProgram.waitForWindow;
import static author.AuthorProgram.xdotool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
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
 * rewrites a modifiable package in its repository, get packages copies the version Check for updates checked; a
 * repository location that cannot be opened or created is refused.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class PackageWizardsIT {

	@TempDir
	File work;

	private File repo;
	private File config;
	private AuthorProgram author;

	@BeforeEach
	void listRepository() throws Exception {
		author = new AuthorProgram(work);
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
		copy(new File(source).toPath(), repo.toPath());
		author.start("-perspective", perspective);
		Thread.sleep(8000); // the product model is loaded
		author.focus();
	}

	@AfterEach
	void stop() throws Exception {
		author.stop();
	}

	/** The custom offering's file in the repository's jar, once it is there. */
	private String customOffering(File repository) throws Exception {
		File offering = new File(repository, "Offerings/com.example.custom_1.0.0.jar");
		waitFor(offering);
		assertTrue(offering.exists(), author.output());
		try (ZipFile zip = new ZipFile(offering)) {
			return new String(zip.getInputStream(zip.getEntry("com.example.custom_1.0.0.offering")).readAllBytes(),
					StandardCharsets.UTF_8);
		}
	}

	@Test
	void deletePackageDeletesTheCheckedVersion() throws Exception {
		start("com.ibm.cic.ros.ui.delpkg.perspective");
		// the repository (expanded), its package (expanded), its newest version (2.0.0): checked; Next; Delete
		keys("Right", "Down", "Right", "Down", "space", "alt+n");
		author.click(905, 680);
		File v1 = new File(repo, "Offerings/com.example.tool_1.0.0.offering");
		File v2 = new File(repo, "Offerings/com.example.tool_2.0.0.offering");
		for (int i = 0; i < 60 && v2.exists(); i++)
			Thread.sleep(500);
		assertFalse(v2.exists(), author.output());
		assertTrue(v1.exists(), author.output());
	}

	@Test
	void deletePackageAddsNoWrongRepository() throws Exception {
		start("com.ibm.cic.ros.ui.delpkg.perspective");
		File wrong = new File(work, "no-such-repository");
		author.click(763, 320); // Add repository
		xdotool("type", wrong.getPath());
		xdotool("key", "Return");
		assertFalse(waitForWindow("^Error").isEmpty(), author.output());
		assertFalse(read(config).contains(wrong.getPath()));
	}

	/** Fills the create offering wizard's first page and checks the repository's offering. */
	private void defineOffering(File target) throws Exception {
		start("com.ibm.cic.ros.ui.createOffering.perspective");
		author.clickAndType(293, 114, "Custom Tool");
		author.clickAndType(293, 149, "1.0");
		author.clickAndType(293, 184, "Me");
		author.clickAndType(293, 240, "A custom package");
		author.clickAndType(259, 349, "com.example.custom");
		author.clickAndType(259, 385, "1.0.0");
		author.clickAndType(167, 509, target.getPath());
		author.click(496, 126); // Example Tool (its newest version)
		author.click(835, 680); // Next
		Thread.sleep(3000);
	}

	@Test
	void createOfferingMergesTheCheckedOffering() throws Exception {
		File target = new File(work, "custom");
		defineOffering(target);
		author.click(835, 680); // Next: licences
		author.click(835, 680); // Next: summary
		author.click(905, 680); // Finish
		String xml = customOffering(target);
		assertTrue(xml.contains("name='Custom Tool'"), xml);
		assertTrue(xml.contains("<property name='offering.type' value='custom'/>"), xml);
		assertTrue(xml.contains("com.example.tool5 2.0.0"), xml); // the lineage: the merged offering
		assertTrue(xml.contains("<feature id='core'"), xml);
	}

	@Test
	void createOfferingRefusesAFileAsDestination() throws Exception {
		File file = new File(work, "a-file");
		Files.write(file.toPath(), "text".getBytes(StandardCharsets.UTF_8));
		defineOffering(file);
		author.click(835, 680);
		author.click(835, 680);
		author.click(905, 680);
		Thread.sleep(3000);
		assertEquals("text", read(file));
		assertFalse(new File(work, "Offerings").exists(), author.output());
		assertFalse(read(config).contains(file.getPath()));
	}

	@Test
	void modifyPackageRewritesTheModifiablePackage() throws Exception {
		start("com.ibm.cic.ros.ui.modpkg.perspective", "src/test/resources/author/modrepo");
		// the repository (expanded), its modifiable package (expanded), its version: checked; Next
		keys("Right", "Down", "Right", "Down", "space");
		author.click(835, 680);
		Thread.sleep(3000);
		xdotool("type", "--delay", "60", " Modified"); // after the name the page shows
		for (int i = 0; i < 3; i++) {
			author.click(835, 680); // Next: features, licences, summary
			Thread.sleep(2000);
		}
		author.click(905, 680); // Finish
		String xml = customOffering(repo);
		assertTrue(xml.contains("name='Custom Tool Modified'"), xml);
		assertTrue(xml.contains("com.example.tool5 2.0.0"), xml);
	}

	/** Get packages: obtaining, the source repository's newest version checked, the destination typed (Return). */
	private void getPackagesTo(File target) throws Exception {
		getPackagesTo(target, "src/test/resources/agent/repo", 83, 196); // 2.0.0: checked
	}

	/** Get packages from a copy of the source: the repository and its package expanded, then the clicks x,y given. */
	private void getPackagesTo(File target, String source, int... tree) throws Exception {
		start("com.ibm.cic.ros.ui.getpkgs.perspective", source);
		author.click(421, 383); // I will get the packages from other repositories
		author.click(834, 680); // Next
		Thread.sleep(3000);
		author.click(77, 320); // Show all
		author.click(27, 150); // the repository, expanded
		author.click(44, 173); // its package, expanded
		for (int i = 0; i < tree.length; i += 2)
			author.click(tree[i], tree[i + 1]);
		author.click(834, 680); // Next: the destination
		Thread.sleep(3000);
		author.clickAndType(400, 122, target.getPath());
		xdotool("key", "Return");
		Thread.sleep(4000);
		author.click(834, 680); // Next: the summary
		Thread.sleep(2000);
		author.click(905, 680); // Copy
	}

	@Test
	void getPackagesExportsTheCheckedVersion() throws Exception {
		File target = new File(work, "export");
		new File(target, "Offerings").mkdirs();
		Files.copy(new File("src/test/resources/agent/repo/repository.config").toPath(), new File(target, "repository.config").toPath());
		getPackagesTo(target);
		File copied = new File(target, "Offerings/com.example.tool_2.0.0.jar");
		waitFor(copied);
		assertTrue(copied.exists(), author.output());
		assertFalse(new File(target, "Offerings/com.example.tool_1.0.0.jar").exists(), author.output());
	}

	/** 1.0.0 checked, Check for updates checks 2.0.0 in its place: 2.0.0 is copied. */
	@Test
	void getPackagesCopiesTheUpdateFound() throws Exception {
		File target = new File(work, "export");
		new File(target, "Offerings").mkdirs();
		Files.copy(new File("src/test/resources/agent/repo/repository.config").toPath(), new File(target, "repository.config").toPath());
		getPackagesTo(target, "src/test/resources/agent/repo", 83, 219, 923, 320); // 1.0.0 checked; Check for updates
		File copied = new File(target, "Offerings/com.example.tool_2.0.0.jar");
		waitFor(copied);
		assertTrue(copied.exists(), author.output());
		assertFalse(new File(target, "Offerings/com.example.tool_1.0.0.jar").exists(), author.output());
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
		waitFor(fix);
		assertTrue(fix.exists(), author.output());
		assertTrue(new File(target, "ShareableEntities/com.example.tool.fix1.su_1.0.1.su").exists(), author.output());
		String listed = agent(work, "listAvailableFixes", "-repositories", target.getPath(), "-dataLocation",
				new File(work, "agent-data").getPath());
		assertTrue(listed.contains("com.example.tool.fix1_1.0.1"), listed);
	}

	@Test
	void getPackagesCopiesNothingToAMissingRepository() throws Exception {
		File target = new File(work, "no-such-repository");
		getPackagesTo(target);
		Thread.sleep(3000);
		assertFalse(target.exists(), author.output());
		assertFalse(read(config).contains(target.getPath()));
	}
}
