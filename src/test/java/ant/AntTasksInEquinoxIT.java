package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the Ant tasks that need the running platform with Eclipse's AntRunner application in the
 * laid-out Equinox install, the way its user does: bin/app org.eclipse.ant.core.antRunner -buildfile ….
 */
class AntTasksInEquinoxIT {

	@TempDir
	File work;

	/** Runs the build file with AntRunner; returns the exit code and the output. */
	private String[] antRunner(String buildFile, String... properties) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File("bin/app").getAbsolutePath(), "org.eclipse.ant.core.antRunner",
				"-buildfile", new File(buildFile).getAbsolutePath()));
		cmd.addAll(Arrays.asList(properties));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "AntRunner did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	/** Runs CreatePEK.xml; returns the folder it wrote to. */
	private File createPEK() throws Exception {
		File lic = new File(work, "example.lic");
		Files.write(lic.toPath(), "ProductID=example\n".getBytes(StandardCharsets.UTF_8));
		File out = new File(work, "pek");
		out.mkdirs();
		String[] r = antRunner("src/test/resources/ant/CreatePEK.xml", "-Dout=" + out, "-Dlicense=" + lic);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		return out;
	}

	/** The licence enablement kit: a jar repository with the offering and the zipped licence file. */
	@Test
	void createPEKWritesTheKitRepository() throws Exception {
		File out = createPEK();
		try (ZipFile repo = new ZipFile(new File(out, "com.example.pek_pek.jar"))) {
			assertNotNull(repo.getEntry("Offerings/com.example.pek.offering_1.0.0.v1.offering"));
			assertNotNull(repo.getEntry("native/com.example.pek.lic_1.0.0.v1.zip"));
		}
		assertTrue(!new File(out, "com.example.pek.lic_1.0.0.v1.zip").exists(), "the temporary zip is removed");
	}

	/**
	 * Gc removes from a copy of the test repository the one artifact that no offering uses, and nothing
	 * else; a folder that is no repository fails the task with its message.
	 */
	@Test
	void gcRemovesTheUnreferencedArtifact() throws Exception {
		Path src = new File("src/test/resources/agent/repo").toPath();
		Path repo = new File(work, "repo").toPath();
		try (Stream<Path> files = Files.walk(src)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, repo.resolve(src.relativize(f).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		File unused = repo.resolve("native/com.example.unused_1.0.0.zip").toFile();
		unused.getParentFile().mkdirs();
		Files.write(unused.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		File atoc = repo.resolve("atoc/atoc.xml").toFile();
		atoc.getParentFile().mkdirs();
		Files.write(atoc.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<?atoc version='0.0.1'?>\n<atoc><cset n='native'><cset q='zip'>"
				+ "<af id='com.example.unused' v='1.0.0' p=''/></cset></cset></atoc>\n").getBytes(StandardCharsets.UTF_8));
		String[] r = antRunner("src/test/resources/ant/GarbageCollect.xml", "-Drepository=" + repo);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		assertTrue(!unused.exists(), r[1]);
		assertTrue(repo.resolve("Offerings/com.example.tool_1.0.0.offering").toFile().isFile(), r[1]);
		assertTrue(repo.resolve("Offerings/com.example.tool_2.0.0.offering").toFile().isFile(), r[1]);
		assertTrue(repo.resolve("repository.config").toFile().isFile(), r[1]);

		r = antRunner("src/test/resources/ant/GarbageCollect.xml", "-Drepository=" + new File(work, "none"));
		assertTrue(r[1].contains("BUILD FAILED") && r[1].contains("Cannot access the repository at " + new File(work, "none")), r[1]);
	}
	/** Export writes the offering from the test repository into a new repository, where the agent lists it. */
	@Test
	void exportWritesARepositoryTheAgentReads() throws Exception {
		File out = new File(work, "exported");
		String[] r = antRunner("src/test/resources/ant/Export.xml", "-Dout=" + out,
				"-Drepository=" + new File("src/test/resources/agent/repo").getAbsolutePath(), "-Doffering=com.example.tool", "-Dversion=1.0.0");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BUILD SUCCESSFUL"), r[1]);
		File listed = new File(work, "list.txt");
		ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "listAvailablePackages", "-repositories", out.getPath(),
				"-dataLocation", new File(work, "data").getPath()).redirectErrorStream(true).redirectOutput(listed);
		pb.environment().put("CIC_WORK_AREA", new File(work, "ws").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		String list = new String(Files.readAllBytes(listed.toPath()), StandardCharsets.UTF_8);
		assertTrue(list.contains("com.example.tool_1.0.0"), list);
		assertTrue(!list.contains("com.example.tool_2.0.0"), list);
	}
}
