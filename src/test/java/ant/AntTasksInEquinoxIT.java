package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.launch.Locator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the Ant tasks that need the running platform with Eclipse's AntRunner application in the
 * laid-out Equinox install (target/eclipse). The laid-out install has no Ant bundle yet, so this test
 * adds, in its own configuration, Ant as bundle org.apache.ant (its jars in lib/, where AntRunner
 * takes Ant from) and a bundle whose Ant library holds the task classes: AntRunner's class loader
 * defines the tasks itself and reaches the program's classes through that bundle, which imports
 * every program package except the tasks' own.
 */
class AntTasksInEquinoxIT {

	private static final File HOME = new File("target/eclipse").getAbsoluteFile();

	@TempDir
	File work;

	private File config;

	@BeforeEach
	void layOut() throws IOException {
		File plugins = new File(work, "plugins");
		File ant = new File(plugins, "org.apache.ant");
		File antJar = jarOf(Project.class), launcherJar = jarOf(Locator.class);
		new File(ant, "lib").mkdirs();
		Files.copy(antJar.toPath(), new File(ant, "lib/ant.jar").toPath());
		Files.copy(launcherJar.toPath(), new File(ant, "lib/ant-launcher.jar").toPath());
		TreeSet<String> packages = new TreeSet<String>();
		packagesOf(antJar, packages);
		packagesOf(launcherJar, packages);
		StringBuilder exports = new StringBuilder();
		for (String p : packages)
			exports.append(exports.length() == 0 ? "" : ",").append(p).append(";version=\"1.10.9\"");
		manifest(ant, "Bundle-SymbolicName: org.apache.ant\nBundle-Version: 1.10.9\nBundle-ClassPath: lib/ant.jar,lib/ant-launcher.jar\nExport-Package: "
				+ exports + "\n");

		File tasks = new File(plugins, "tasks");
		copyTree(new File("target/classes/com/ibm/cic/ant").toPath(), new File(tasks, "antlib/com/ibm/cic/ant").toPath());
		manifest(tasks, "Bundle-SymbolicName: tasks;singleton:=true\nBundle-Version: 1.0.0\nRequire-Bundle: org.eclipse.ant.core\n"
				+ "DynamicImport-Package: com.ibm.cic.common.*,com.ibm.cic.author.*,org.eclipse.*,org.osgi.*\n");
		Files.write(new File(tasks, "plugin.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.2\"?>\n<plugin>\n"
				+ "   <extension point=\"org.eclipse.ant.core.extraClasspathEntries\">\n      <extraClasspathEntry library=\"antlib/\"/>\n"
				+ "   </extension>\n</plugin>\n").getBytes(StandardCharsets.UTF_8));

		config = new File(work, "configuration");
		config.mkdirs();
		String ini = new String(Files.readAllBytes(new File(HOME, "configuration/config.ini").toPath()), StandardCharsets.UTF_8);
		ini = ini.replace("osgi.bundles=", "osgi.bundles=" + laidOut("org.eclipse.core.variables-") + ", " + laidOut("org.eclipse.ant.core-")
				+ ", reference:file:" + ant.getPath() + ", reference:file:" + tasks.getPath() + ", \\\n ");
		Files.write(new File(config, "config.ini").toPath(), ini.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the build file with AntRunner; returns the exit code and the output. */
	private String[] antRunner(String buildFile, String... properties) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-jar", laidOutFile("org.eclipse.equinox.launcher-").getPath(), "-install",
				HOME.getPath(), "-configuration", config.toURI().toString(), "-data", new File(work, "ws").getPath(), "-application",
				"org.eclipse.ant.core.antRunner", "-consoleLog", "-nosplash", "-buildfile", new File(buildFile).getAbsolutePath()));
		cmd.addAll(Arrays.asList(properties));
		File out = new File(work, "out.txt");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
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

	/** The shareable entities of an offering (here the kit's) are written into a new directory repository. */
	@Test
	void importOfferingWritesItsShareableEntities() throws Exception {
		File repo = new File(createPEK(), "com.example.pek_pek.jar");
		File out = new File(work, "imported");
		String[] r = antRunner("src/test/resources/ant/ImportOffering.xml", "-Dout=" + out, "-Drepository=" + repo,
				"-Doffering=com.example.pek.offering", "-Dversion=1.0.0.v1");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Task Complete"), r[1]);
		assertTrue(new File(out, "ShareableEntities/com.example.pek.assembly_1.0.0.v1.assembly").isFile(), r[1]);
		assertTrue(new File(out, "ShareableEntities/com.example.pek.su_1.0.0.v1.su").isFile(), r[1]);
	}

	private static void manifest(File bundle, String headers) throws IOException {
		new File(bundle, "META-INF").mkdirs();
		StringBuilder mf = new StringBuilder("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n");
		for (String line : headers.split("\n")) {
			mf.append(line, 0, Math.min(70, line.length())).append('\n');
			for (int i = 70; i < line.length(); i += 69)
				mf.append(' ').append(line, i, Math.min(i + 69, line.length())).append('\n');
		}
		Files.write(new File(bundle, "META-INF/MANIFEST.MF").toPath(), mf.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static File jarOf(Class<?> c) {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().getPath());
	}

	private static void packagesOf(File jar, TreeSet<String> packages) throws IOException {
		try (JarFile jf = new JarFile(jar)) {
			for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				if (name.endsWith(".class") && name.indexOf('/') > 0)
					packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
			}
		}
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(t);
				else
					Files.copy(f, t);
			}
		}
	}

	private static File laidOutFile(String prefix) {
		for (File f : new File(HOME, "plugins").listFiles())
			if (f.getName().startsWith(prefix) && f.getName().endsWith(".jar"))
				return f;
		throw new AssertionError("not laid out: " + prefix);
	}

	private static String laidOut(String prefix) {
		return laidOutFile(prefix).getName();
	}
}
