package author;

import static author.AuthorProgram.agent;
import static author.AuthorProgram.copy;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
	private AuthorProgram author;

	@BeforeEach
	void start() throws Exception {
		author = new AuthorProgram(work);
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
		author.directory = work;
		author.start("-perspective", "com.ibm.cic.author.ros.extension.perspective");
		Thread.sleep(5000);
	}

	@AfterEach
	void stop() throws Exception {
		author.stop();
	}

	/**
	 * Goes through the wizard's pages: a local repository (typed), its first offering, the local update site, the
	 * extension's id, name, vendor and description, the output folder; then Create (Next at 834,680, Create at 905,680).
	 */
	private void create(String repository) throws Exception {
		author.click(834, 680); // the introduction: Next
		author.click(834, 680); // a local repository: Next
		author.clickAndType(450, 138, repository);
		Thread.sleep(3000); // the repository opens, its offerings are read
		author.click(834, 680);
		Thread.sleep(2000);
		author.click(100, 144); // the base offering
		Thread.sleep(3000); // it is checked for its profile share and install context
		author.click(834, 680);
		Thread.sleep(2000);
		author.click(22, 200); // a local update site
		author.clickAndType(400, 236, new File(work, "site/site.xml").getPath());
		Thread.sleep(2000);
		author.click(834, 680);
		Thread.sleep(2000);
		author.clickAndType(500, 136, "com.example.ext");
		author.clickAndType(500, 200, "Example Extension");
		author.clickAndType(500, 264, "Example Vendor");
		author.clickAndType(500, 402, "Extends the example base");
		author.click(834, 680);
		Thread.sleep(2000);
		author.clickAndType(400, 138, out.getPath());
		Thread.sleep(1000);
		author.click(905, 680);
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
		assertTrue(new File(references, "baseOffering/Offerings/com.example.base_1.0.0.jar").isFile(), listing + author.output());
		assertTrue(feature.isFile(), listing + author.output());
		// the build writes the extension offering's repository, which the agent lists
		String packages = agent(new File(work, "agent"), "listAvailablePackages", "-repositories", repository.getPath());
		assertTrue(packages.contains("com.example.ext_1.0.0"), packages + listing + author.output());
	}

	/** A feature of the update site that requires another one selects it: its selector holds the other's selection. */
	@Test
	void aFeatureRequiringAnotherSelectsIt() throws Exception {
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(
				new java.io.FileOutputStream(new File(work, "site/features/com.example.feature2_1.0.0.jar")))) {
			z.putNextEntry(new java.util.zip.ZipEntry("feature.xml"));
			z.write(("<feature id=\"com.example.feature2\" version=\"1.0.0\"><requires><import feature=\"com.example.feature\""
					+ " version=\"1.0.0\"/></requires><plugin id=\"com.example.bundle\" version=\"1.0.0\"/></feature>").getBytes(StandardCharsets.UTF_8));
		}
		Path site = new File(work, "site/site.xml").toPath();
		Files.write(site, new String(Files.readAllBytes(site), StandardCharsets.UTF_8).replace("<category-def",
				"<feature url=\"features/com.example.feature2_1.0.0.jar\" id=\"com.example.feature2\" version=\"1.0.0\"><category name=\"tools\"/></feature>\n   <category-def")
				.getBytes(StandardCharsets.UTF_8));
		create("base");
		File repository = new File(out, "com.example.ext/output");
		for (int i = 0; i < 180 && !new File(repository, "Offerings").isDirectory(); i++)
			Thread.sleep(1000);
		String assembly = new String(Files.readAllBytes(new File(out, "com.example.ext/sources/com.example.ext.main.asy").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(assembly.contains("<internalSelection selectorId='com.example.feature.main' />"), assembly + author.output());
	}

	@Test
	void aFolderWithoutRepositoryIsNoBase() throws Exception {
		create("empty");
		Thread.sleep(10000);
		assertFalse(new File(out, "com.example.ext").exists(), author.output());
	}
}
