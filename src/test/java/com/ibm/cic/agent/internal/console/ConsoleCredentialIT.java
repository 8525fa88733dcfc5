/*
 * Before each test it starts a local HTTP server that serves a repository behind Basic
 * authentication, and it stops the server afterwards. The test then runs several console sessions
 * in order against the same temporary area and keyring file. The first session adds the repository
 * and answers the credential prompt. Later sessions check three things: the saved credential
 * connects without a prompt, clearing removes it from the keyring file, and the prompt returns
 * afterwards.
 */
package com.ibm.cic.agent.internal.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import agent.CredentialRepositoryServer;

/**
 * Console credentials: a repository behind Basic authentication on this machine (serving
 * src/test/resources/agent/credrepo); the credential entered at the console prompt is saved to the
 * keyring, and Preferences > Repositories > Clear the saved credentials removes it again.
 */
class ConsoleCredentialIT {

	private static final File REPO = new File("src/test/resources/agent/credrepo").getAbsoluteFile();

	@TempDir
	File area;

	private HttpServer server;
	private String url;

	@BeforeEach
	void startServer() throws Exception {
		server = CredentialRepositoryServer.start(REPO);
		// The URL uses the port the server reports, so no port number is fixed in the test.
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		// stop(0) closes the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	@Test
	void savedCredentialIsClearedFromTheKeyring() throws Exception {
		File keyring = new File(area, "keyring");
		// The keyring file stores the colon escaped with a backslash, so the search text includes
		// the escape.
		String entry = "127.0.0.1\\:" + server.getAddress().getPort();
		ConsoleSession session = new ConsoleSession(area);
		session.options = new String[] { "-keyring", keyring.getPath(), "-password", "secret" };

		String out = session.run("p", "1", "d", url, "P", "u", "p", "1", "O", "A", "r", "x");
		assertTrue(out.contains("Installer> Credentials"), out);
		assertTrue(new String(Files.readAllBytes(keyring.toPath()), StandardCharsets.UTF_8).contains(entry));

		// With the credential saved, connecting to the repository must succeed without showing the
		// Credentials page.
		out = session.run("p", "1", "1", "3", "", "B", "P", "r", "x");
		assertFalse(out.contains("Credentials"), out);
		assertTrue(out.contains("The repository was connected."), out);

		out = session.run("p", "1", "C", "Y", "P", "r", "x");
		assertTrue(out.contains("C. Clear the saved credentials"), out);
		assertFalse(new String(Files.readAllBytes(keyring.toPath()), StandardCharsets.UTF_8).contains(entry));

		// After clearing, the Credentials page is shown again, and answering C leaves the
		// repository unreachable.
		out = session.run("p", "1", "1", "3", "C", "", "B", "P", "r", "x");
		assertTrue(out.contains("Installer> Credentials"), out);
		assertTrue(out.contains("Cannot access the repository at " + url), out);
	}
}
