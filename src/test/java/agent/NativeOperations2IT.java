package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Linux native operations zip, createFile, environment and createUninstaller of the nativeLinux
 * adapter, installed and uninstalled through bin/agent from the directory repository
 * src/test/resources/agent/nativerepo2 (its zip artifact under native/): one offering per operation.
 */
class NativeOperations2IT {

	private static final String REPO = new File("src/test/resources/agent/nativerepo2").getAbsolutePath();

	@TempDir
	File work;

	/** Runs bin/agent with a data location and a home directory of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.add("-dataLocation");
		cmd.add(new File(work, "data").getPath());
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		pb.environment().put("HOME", home().getPath());
		pb.environment().put("JAVA_OPTS", "-Duser.home=" + home().getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	private File home() {
		return new File(work, "home");
	}

	/** Installs the offering com.example.<name> into its own directory and returns the directory. */
	private File install(String name) throws Exception {
		File dir = new File(work, name);
		String[] r = agent("install", "com.example." + name + "_1.0.0", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		return dir;
	}

	private void uninstall(String name, File dir) throws Exception {
		String[] r = agent("uninstall", "com.example." + name, "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void zipArtifactIsFetchedFromTheRepositoryAndUnpacked() throws Exception {
		File dir = install("zip");
		assertEquals("hello\n", read(new File(dir, "app/readme.txt")));
		assertEquals("lib\n", read(new File(dir, "app/lib/a.txt")));
		uninstall("zip", dir);
		assertFalse(new File(dir, "app").exists());
	}

	@Test
	void createFileWritesItsLinesWithVariablesResolved() throws Exception {
		File dir = install("createfile");
		File conf = new File(dir, "etc/tool.conf");
		assertEquals("home=" + dir.getPath() + "\nmode=test\n", read(conf));
		uninstall("createfile", dir);
		assertFalse(conf.exists());
	}

	@Test
	void environmentVariablesAreExportedFromTheUsersProfile() throws Exception {
		home().mkdirs();
		File profile = new File(home(), ".profile");
		Files.write(profile.toPath(), "# own line\n".getBytes(StandardCharsets.UTF_8));
		File dir = install("environment");
		assertEquals("# own line\nexport EXAMPLE_HOME=\"" + dir.getPath() + "\"\nexport PATH=\"${PATH}:" + dir.getPath() + "/bin\"\n",
				read(profile));
		uninstall("environment", dir);
		assertEquals("# own line\n", read(profile));
	}

	@Test
	void uninstallerIsCreatedAndRemoved() throws Exception {
		File dir = install("uninstaller");
		assertTrue(new File(dir, "_uninst/uninstall.sh").isFile());
		assertTrue(new File(dir, "_uninst/uninstall.xml").isFile());
		uninstall("uninstaller", dir);
		assertFalse(new File(dir, "_uninst").exists());
	}
}
