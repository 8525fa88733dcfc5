package agent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * bin/agent run to its end for an agent IT: the test's work folder is its work area and holds its output (out.txt) and,
 * but where a test names another, its data location (data).
 */
final class AgentRun {

	/** The platform.xml of the small Eclipse folders the tests make: one site, platform:/base/. */
	static final String PLATFORM_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config date=\"1\" transient=\"false\" version=\"3.0\">\n"
			+ "<site enabled=\"true\" policy=\"USER-EXCLUDE\" updateable=\"true\" url=\"platform:/base/\">\n</site>\n</config>\n";

	private AgentRun() {
	}

	/** bin/agent with the arguments and -dataLocation work/data. */
	static ProcessBuilder builder(File work, String... args) {
		return builder(work, new File(work, "data"), args);
	}

	/** bin/agent with the arguments and -dataLocation data, its output (with its errors) in out.txt of the work folder. */
	static ProcessBuilder builder(File work, File data, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.add("-dataLocation");
		cmd.add(data.getPath());
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		return pb;
	}

	/** Runs the agent to its end: its exit code and its output. */
	static String[] run(ProcessBuilder pb) throws Exception {
		return run(pb, null);
	}

	/** As run(pb), with JAVA_OPTS set to the options unless they are null. */
	static String[] run(ProcessBuilder pb, String javaOpts) throws Exception {
		if (javaOpts != null)
			pb.environment().put("JAVA_OPTS", javaOpts);
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), read(pb.redirectOutput().file()) };
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes the text to the file, making its folder. */
	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies the folder's tree into the other folder. */
	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator)
				if (Files.isDirectory(p))
					Files.createDirectories(to.resolve(from.relativize(p).toString()));
				else
					Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
