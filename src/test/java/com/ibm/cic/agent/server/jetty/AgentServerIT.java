/*
 * Launches bin/agent as a separate process in a fresh work area and probes it over HTTP. Merged
 * stdout and stderr go to out.txt, and the HTTP port reaches the agent's JVM as a system property
 * in JAVA_OPTS. start builds and runs the command, output reads back what the process has written
 * so far, freePort picks a port, and listeners reads the Linux TCP tables to see which local
 * addresses listen on a port. Each test polls until the agent answers or ends, then asserts on the
 * answers and the output, and in a finally block kills the process if it still runs.
 */
package com.ibm.cic.agent.server.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent in server mode (bin/agent -server): its command extension starts the HTTP service with the agent's
 * customizer on this machine (the port given by its setting) and serves until the agent is stopped.
 */
class AgentServerIT {

	/**
	 * JUnit makes a new directory for each test; it holds the data location, the work area handed
	 * over as CIC_WORK_AREA, and out.txt.
	 */
	@TempDir
	File work;

	private Process start(int port) throws IOException {
		return start(port, "-server");
	}

	/**
	 * The caller's arguments come right after the script path and before -dataLocation;
	 * redirectErrorStream merges stderr into the same file so output() sees both streams.
	 */
	private Process start(int port, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.add("-dataLocation");
		cmd.add(new File(work, "data").getPath());
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(work, "out.txt"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		// The port is handed to the agent only as the org.eclipse.equinox.http.jetty.http.port
		// system property, not as a command-line argument.
		pb.environment().put("JAVA_OPTS", "-Dorg.eclipse.equinox.http.jetty.http.port=" + port);
		return pb.start();
	}

	/**
	 * Reads the whole file as it stands, so the polling loops can call it again and again while
	 * the process is still writing.
	 */
	private String output() throws IOException {
		return new String(Files.readAllBytes(new File(work, "out.txt").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Port 0 lets the system choose any free port on the loopback address; the socket is closed
	 * before returning so the agent can bind that port.
	 */
	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	/** The local addresses (hex, as /proc/net/tcp* give them) listening on the port. */
	private static List<String> listeners(int port) throws IOException {
		List<String> result = new ArrayList<String>();
		// The tables write ports as four upper-case hex digits after a colon; for example, port
		// 8080 gives the suffix ":1F90".
		String suffix = ":" + String.format("%04X", port);
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				// After splitting on whitespace, f[1] is "address:port" and f[3] is the state,
				// where 0A marks a listening socket; the header line never ends with the suffix,
				// so it is skipped.
				String[] f = line.trim().split("\\s+");
				// Only the address part is kept, with the port suffix cut off: 8 hex digits from
				// tcp and 32 from tcp6.
				if (f.length > 3 && f[1].endsWith(suffix) && "0A".equals(f[3]))
					result.add(f[1].substring(0, f[1].length() - suffix.length()));
			}
		}
		return result;
	}

	@Test
	void serverAnswersOnLocalhostOnly() throws Exception {
		int port = freePort();
		Process p = start(port);
		try {
			// Allows two minutes for startup; the loop ends at the first HTTP status, when the
			// process exits, or at the deadline.
			long end = System.currentTimeMillis() + 120000;
			int code = -1;
			while (code < 0 && p.isAlive() && System.currentTimeMillis() < end) {
				try {
					// Any status code counts as an answer, even an error status; a refused or
					// timed-out connection throws, and the loop waits 500 ms before trying again.
					HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/ibmim/").openConnection();
					c.setConnectTimeout(1000);
					c.setReadTimeout(5000);
					code = c.getResponseCode();
					c.disconnect();
				} catch (IOException e) {
					Thread.sleep(500);
				}
			}
			// code stays -1 when nothing answered, and every HTTP status is at least 100.
			assertTrue(code >= 100, "no answer on localhost:" + port + "\n" + output());
			assertTrue(output().contains("The agent server is started: http://127.0.0.1:" + port + "/ibmim"), output());
			// Each listener on the port must be one of the two accepted hex addresses; an empty
			// list passes this loop without a check.
			for (String address : listeners(port))
				assertTrue(address.equals("0100007F") || address.equals("0000000000000000FFFF00000100007F"), address);
			// Waits two seconds to show that the agent keeps serving instead of exiting right
			// after its start message.
			Thread.sleep(2000);
			assertTrue(p.isAlive(), "the agent stopped serving\n" + output());
			// destroy asks the process to end; after it exits within 30 s, nothing may still
			// listen on the port.
			p.destroy();
			assertTrue(p.waitFor(30, TimeUnit.SECONDS), "the agent did not stop");
			assertTrue(listeners(port).isEmpty(), "still listening on " + port);
		} finally {
			// Also runs when an assertion fails, so a leftover agent does not keep the port.
			if (p.isAlive())
				p.destroyForcibly();
		}
	}

	/**
	 * Web mode (-webMode <port>): the console's pages are served on localhost, at the address the agent shows with its
	 * session token, and answered by form input; a request without the token does not reach the console.
	 */
	@Test
	void webModeServesTheConsole() throws Exception {
		int port = freePort();
		// The same port goes both into the system property through start and after -webMode as the
		// argument.
		Process p = start(port, "-webMode", String.valueOf(port));
		try {
			long end = System.currentTimeMillis() + 120000;
			String page = null, token = null;
			while (page == null && p.isAlive() && System.currentTimeMillis() < end) {
				try {
					// The token comes from the address the agent prints; until that address
					// appears, the thrown IOException sends the loop to its 500 ms wait.
					Matcher m = Pattern.compile("http://localhost:" + port + "/\\?token=(\\S+)").matcher(output());
					if (!m.find())
						throw new IOException("the address is not shown yet");
					token = m.group(1);
					// page stays null until a GET with the token succeeds, and that ends the loop.
					page = request(port, token, null);
				} catch (IOException e) {
					Thread.sleep(500);
				}
			}
			assertTrue(page != null && page.contains("X. Exit"), page + "\n" + output());
			// Without a token the posted body is just "&input=A"; HttpURLConnection turns a
			// not-found answer into FileNotFoundException.
			assertThrows(FileNotFoundException.class, () -> request(port, null, "A"));
			assertTrue(request(port, token, "A").contains("About"), output());
			// The answer to "O" is read and then dropped.
			request(port, token, "O");
			try {
				// "X" is the page's Exit entry, so the agent may close the connection before it
				// answers.
				request(port, token, "X");
			} catch (IOException e) {
				// the agent may end before it answers
			}
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the agent did not end");
			// The agent must end with exit value 0 after Exit.
			assertEquals(0, p.exitValue(), output());
		} finally {
			if (p.isAlive())
				p.destroyForcibly();
		}
	}

	/** The page (GET with the token in the address, as the agent shows it) or the answer to a form post of input. */
	private static String request(int port, String token, String input) throws IOException {
		// query is empty when token is null; it goes after "?" for a GET and into the body for a
		// post.
		String query = token == null ? "" : "token=" + token;
		// With input the URL is the bare root and everything travels in the body; for example,
		// token t and input "A" post "token=t&input=A".
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/" + (input == null ? "?" + query : "")).openConnection();
		c.setConnectTimeout(1000);
		c.setReadTimeout(30000);
		if (input != null) {
			// setDoOutput plus writing the body makes HttpURLConnection send a POST instead of a
			// GET.
			c.setDoOutput(true);
			c.getOutputStream().write((query + "&input=" + URLEncoder.encode(input, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try {
			// getInputStream throws for error statuses, which the missing-token check relies on.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	@Test
	void portInUseIsReportedAsConflict() throws Exception {
		// The socket stays bound on loopback for the whole test, so the agent cannot get the port;
		// it is closed in finally.
		ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			Process p = start(taken.getLocalPort());
			// The agent must end on its own within two minutes, with exit value 1 and the conflict
			// message in its output.
			assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the agent did not end");
			assertEquals(1, p.exitValue(), output());
			assertTrue(output().contains("Another process already serves http://127.0.0.1:" + taken.getLocalPort() + "/ibmim."), output());
		} finally {
			taken.close();
		}
	}
}
