/*
 * Runs CompareMetadata.xml on pairs of repositories and checks both the result code and the task's
 * log text. The failing cases use the fixture repositories a and b, which both hold
 * com.example.tool 1.0.0 with differing content. The passing cases compare a repository with a
 * copy of itself, or two fresh builds of one project.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CompareMetadata compares the offerings of two repositories with the compare rules: an offering
 * whose content changed without a new version fails the build with the offering rule's message.
 */
class CompareMetadataIT {

	/**
	 * Holds repositories a and b.
	 */
	private static final String REPOS = "src/test/resources/ant/comparerepo/";

	@TempDir
	File work;

	@Test
	void aChangedOfferingWithTheSameVersionFailsTheBuild() throws Exception {
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CompareMetadata.xml", "-Dsource=" + new File(REPOS + "a").getAbsolutePath(),
				"-Dtarget=" + new File(REPOS + "b").getAbsolutePath());
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Comparing com.example.tool_1.0.0 with com.example.tool_1.0.0"), r[1]);
		assertTrue(r[1].contains("[ERROR] The offering changed, but its version 1.0.0 did not."), r[1]);
		// The expected lines match the task's output word for word, capitals included, so any
		// change to its messages breaks these tests.
		assertTrue(r[1].contains("Attribute kind in element <feature> has a different value. Source value: notSelectedByDefault Target Value: SelectedByDefault"), r[1]);
		assertTrue(r[1].contains("The task completed with errors."), r[1]);
	}

	/** An offering named in the task that the source repository does not hold fails the build with its message. */
	@Test
	void aNamedOfferingMissingFromTheSourceFailsTheBuild() throws Exception {
		// The extra argument "offering" is passed to antRunner before the properties. No version
		// property is given, and the expected message reports version 0.0.0.
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CompareMetadata.xml", "offering", "-Dsource=" + new File(REPOS + "a").getAbsolutePath(),
				"-Dtarget=" + new File(REPOS + "b").getAbsolutePath(), "-Doffering=com.example.missing");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("No offering with id : com.example.missing and version 0.0.0"), r[1]);
		assertTrue(r[1].contains("The task completed with errors."), r[1]);
	}

	/** Two builds of one authoring project (its feature group has an id) compare as equal. */
	@Test
	void twoBuildsOfOneProjectPass() throws Exception {
		String project = "-Dproject=" + new File("src/test/resources/ant/build/project").getAbsolutePath();
		// Both builds use the same project and write to the separate folders one and two; only
		// their result codes are checked here.
		for (String out : new String[] { "one", "two" })
			assertEquals("0", AntRun.antRunner(work, "src/test/resources/ant/Build.xml", "-Dout=" + new File(work, out), project)[0]);
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CompareMetadata.xml", "-Dsource=" + new File(work, "one/repo"),
				"-Dtarget=" + new File(work, "two/repo"));
		assertEquals("0", r[0], r[1]);
		// Both builds take the qualifier v20261215 from the project, so the two offerings are
		// compared under the same id and version.
		assertTrue(r[1].contains("Comparing com.example.built_1.0.0.v20261215 with com.example.built_1.0.0.v20261215"), r[1]);
		assertFalse(r[1].contains("[ERROR]"), r[1]);
	}

	@Test
	void aCopyOfTheRepositoryPasses() throws Exception {
		Path src = Paths.get(REPOS + "a");
		Path copy = work.toPath().resolve("copy");
		// Files.walk lists each folder before its contents, so copying a folder first creates it
		// empty and its files can then be copied into it. The first path is src itself, whose
		// relative path is empty, so that first copy creates the copy folder.
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, copy.resolve(src.relativize(p).toString()));
		}
		String[] r = AntRun.antRunner(work, "src/test/resources/ant/CompareMetadata.xml", "-Dsource=" + src.toAbsolutePath(), "-Dtarget=" + copy);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Comparing com.example.tool_1.0.0 with com.example.tool_1.0.0"), r[1]);
		assertFalse(r[1].contains("[ERROR]"), r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
	}
}
