package author;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * bin/author started for a test in its work folder (its output in out.txt there), its window found and driven through
 * xdotool on a display; and the programs run to their end (bin/author headless, bin/agent, bin/app).
 */
class AuthorProgram {

	private final File work;
	private Process author;
	/** The folder the program starts in (null: this one). */
	File directory;
	/** The program's window (it opens at 1018x739). */
	String window = "";

	AuthorProgram(File work) {
		this.work = work;
	}

	/** The script started with the arguments, its output in out.txt of the work folder, which is its work area. */
	static ProcessBuilder builder(File work, String script, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(script).getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		return pb;
	}

	/** Runs the script to its end: its exit code and its output. */
	static String[] run(File work, String script, String... args) throws Exception {
		Process p = builder(work, script, args).start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the program did not end");
		return new String[] { String.valueOf(p.exitValue()), read(new File(work, "out.txt")) };
	}

	/** Runs bin/agent in that work area: its output. */
	static String agent(File workArea, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(args));
		cmd.add(0, new File("bin/agent").getAbsolutePath());
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("CIC_WORK_AREA", workArea.getPath());
		Process agent = pb.start();
		String out = new String(agent.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		agent.waitFor(120, TimeUnit.SECONDS);
		return out;
	}

	/** Starts bin/author with the arguments and waits for its window. */
	void start(String... args) throws Exception {
		ProcessBuilder pb = builder(work, "bin/author", args).directory(directory);
		// its own user.home: no window trims that an earlier SWT run kept in ~/.swt move the screens
		pb.environment().put("JAVA_OPTS", "-Dcic.appDataLocation=" + new File(work, "im-data") + " -Dinstall.lic.p2.home=" + work
				+ " -Duser.home=" + work);
		author = pb.start();
		for (int i = 0; i < 120 && window.isEmpty() && author.isAlive(); i++) {
			Thread.sleep(1000);
			window = xdotool("search", "--onlyvisible", "--name", "Repository Authoring").trim();
		}
		assertFalse(window.isEmpty(), output());
		window = window.split("\n")[0];
	}

	void focus() throws Exception {
		xdotool("windowfocus", window);
	}

	void stop() throws Exception {
		if (author != null) {
			author.destroy();
			author.waitFor(30, TimeUnit.SECONDS);
		}
	}

	String output() throws Exception {
		return read(new File(work, "out.txt"));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Copies the folder's files into the other folder, but those that are there. */
	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator)
				if (!Files.exists(to.resolve(from.relativize(p).toString())))
					Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}

	/** Waits up to 30 s for the file. */
	static void waitFor(File file) throws Exception {
		for (int i = 0; i < 60 && !file.exists(); i++)
			Thread.sleep(500);
	}

	static String xdotool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "xdotool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor(30, TimeUnit.SECONDS);
		Thread.sleep(700);
		return out;
	}

	/** Waits up to 30 s for a visible window of that name: its id, or "". */
	static String waitForWindow(String name) throws Exception {
		String found = "";
		for (int i = 0; i < 60 && found.isEmpty(); i++) {
			Thread.sleep(500);
			found = xdotool("search", "--onlyvisible", "--name", name).trim();
		}
		return found;
	}

	/** Presses the keys one after the other. */
	static void keys(String... keys) throws Exception {
		for (String key : keys)
			xdotool("key", key);
	}

	/** A click at x,y of the window. */
	void click(int x, int y) throws Exception {
		click(x, y, 1);
	}

	void click(int x, int y, int button) throws Exception {
		xdotool("mousemove", "--window", window, String.valueOf(x), String.valueOf(y), "click", String.valueOf(button));
	}

	/** Clicks into the field at x,y and types text. */
	void clickAndType(int x, int y, String text) throws Exception {
		click(x, y);
		xdotool("type", "--delay", "60", text);
	}
}
