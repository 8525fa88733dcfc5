package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Linux native operations of the nativeLinux adapter, installed and uninstalled through
 * bin/agent from the directory repository src/test/resources/agent/nativerepo: one offering per
 * operation group, whose uninstall-phase operations undo what the install phase did; zip, createFile,
 * environment and createUninstaller from src/test/resources/agent/nativerepo2.
 */
class NativeOperationsIT {

	private static final String REPO = new File("src/test/resources/agent/nativerepo").getAbsolutePath();

	/** zip (its artifact under native/), createFile, environment and createUninstaller: one offering each. */
	private static final String REPO2 = new File("src/test/resources/agent/nativerepo2").getAbsolutePath();

	@TempDir
	File work;

	/** Runs bin/agent with a data location and a home directory of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		ProcessBuilder pb = builder(work, args);
		// ${homeLocation} is the JVM's user.home, which does not follow HOME
		pb.environment().put("HOME", home().getPath());
		return run(pb, "-Duser.home=" + home().getPath());
	}

	private File home() {
		return new File(work, "home");
	}

	/** Installs the offering com.example.<name> into its own directory and returns the directory. */
	private File install(String name) throws Exception {
		return install(REPO, name);
	}

	private File install(String repo, String name) throws Exception {
		File dir = new File(work, name);
		String[] r = agent("install", "com.example." + name + "_1.0.0", "-repositories", repo, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		return dir;
	}

	private void uninstall(String name, File dir) throws Exception {
		String[] r = agent("uninstall", "com.example." + name, "-installationDirectory", dir.getPath());
		assertEquals("0", r[0], r[1]);
	}

	@Test
	void mkdirCopyMoveAndDeleteAreUndoneByTheUninstallDeletes() throws Exception {
		File dir = install("files");
		assertTrue(new File(dir, "a/one.txt").isFile());
		assertTrue(new File(dir, "b/one.txt").isFile(), "copy");
		assertTrue(new File(dir, "c/two.txt").isFile() && !new File(dir, "a/two.txt").exists(), "move");
		assertFalse(new File(dir, "a/gone.txt").exists(), "delete");
		uninstall("files", dir);
		assertFalse(new File(dir, "a").exists() || new File(dir, "b").exists() || new File(dir, "c").exists());
	}

	@Test
	void execWritesAFileThatChmodMakesExecutableAndUninstallRemoves() throws Exception {
		File dir = install("exec");
		File script = new File(dir, "bin/run.sh");
		assertEquals("run\n", read(script));
		assertTrue(script.canExecute());
		uninstall("exec", dir);
		assertFalse(new File(dir, "bin").exists());
	}

	/** The agent-location's path is read back as ${context:toolHome}, at install and at uninstall. */
	@Test
	void agentLocationNamesADirectoryForTheOperations() throws Exception {
		File dir = install("agentloc");
		assertTrue(new File(dir, "home/conf").isDirectory());
		uninstall("agentloc", dir);
		assertFalse(new File(dir, "home").exists());
	}

	@Test
	void desktopIconIsWrittenToTheUsersHomeAndRemoved() throws Exception {
		File dir = install("desktop");
		File kde = new File(home(), ".local/share/applications/IM-Example.desktop");
		File gnome = new File(home(), ".gnome2/vfolders/applications/IM-Example.desktop");
		String entry = read(kde);
		assertTrue(entry.startsWith("[Desktop Entry]") && entry.contains("Exec=" + dir.getPath() + "/run.sh")
				&& entry.contains("Categories=Development"), entry);
		assertTrue(gnome.isFile());
		uninstall("desktop", dir);
		assertFalse(kde.exists() || gnome.exists());
	}

	@Test
	void zipArtifactIsFetchedFromTheRepositoryAndUnpacked() throws Exception {
		File dir = install(REPO2, "zip");
		assertEquals("hello\n", read(new File(dir, "app/readme.txt")));
		assertEquals("lib\n", read(new File(dir, "app/lib/a.txt")));
		uninstall("zip", dir);
		assertFalse(new File(dir, "app").exists());
	}

	@Test
	void createFileWritesItsLinesWithVariablesResolved() throws Exception {
		File dir = install(REPO2, "createfile");
		File conf = new File(dir, "etc/tool.conf");
		assertEquals("home=" + dir.getPath() + "\nmode=test\n", read(conf));
		uninstall("createfile", dir);
		assertFalse(conf.exists());
	}

	/** A file that cannot be written (its path is taken by a directory) fails the install. */
	@Test
	void createFileThatCannotBeWrittenFailsTheInstall() throws Exception {
		File taken = new File(work, "taken");
		taken.mkdirs();
		File repo = new File(work, "repo");
		write(new File(repo, "repository.config"), read(new File(REPO2, "repository.config")));
		write(new File(repo, "Offerings/com.example.createfile_1.0.0.offering"),
				read(new File(REPO2, "Offerings/com.example.createfile_1.0.0.offering")).replace("file='etc/tool.conf'", "file='" + taken.getPath() + "'"));
		String[] r = agent("install", "com.example.createfile_1.0.0", "-repositories", repo.getPath(), "-installationDirectory",
				new File(work, "createfile").getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertFalse("0".equals(r[0]), r[1]);
	}

	@Test
	void environmentVariablesAreExportedFromTheUsersProfile() throws Exception {
		File profile = new File(home(), ".profile");
		write(profile, "# own line\n");
		File dir = install(REPO2, "environment");
		assertEquals("# own line\nexport EXAMPLE_HOME=\"" + dir.getPath() + "\"\nexport PATH=\"${PATH}:" + dir.getPath() + "/bin\"\n",
				read(profile));
		uninstall("environment", dir);
		assertEquals("# own line\n", read(profile));
	}

	@Test
	void uninstallerIsCreatedAndRemoved() throws Exception {
		File dir = install(REPO2, "uninstaller");
		assertTrue(new File(dir, "_uninst/uninstall.sh").isFile());
		assertTrue(new File(dir, "_uninst/uninstall.xml").isFile());
		uninstall("uninstaller", dir);
		assertFalse(new File(dir, "_uninst").exists());
	}
}
