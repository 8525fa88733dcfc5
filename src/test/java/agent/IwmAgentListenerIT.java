/*
 * Starts a JDK HttpServer on a free loopback port that records the body of each request to /iwm.
 * The test appends the three notify URLs to a temp copy of a repository's repository.config,
 * installs from that copy, and checks that the posts arrived in order. The server is stopped in
 * finally so that a failing assertion does not leave it running.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.copy;
import static agent.AgentRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The listener of 023 (bundle com.ibm.cic.agent.iwm.ui) joins the agent's events when the agent
 * starts, and tells the URLs that the offering's repository names that the download began and
 * completed and that the install completed.
 */
class IwmAgentListenerIT {

	@TempDir
	File work;

	@Test
	void downloadAndInstallCompletionArePostedToTheRepositoryUrls() throws Exception {
		// A CopyOnWriteArrayList, because the server's handler thread adds entries while the test
		// thread reads them.
		List<String> posts = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/iwm", exchange -> {
			posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends no response body; closing the exchange ends the request.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			Path repo = new File(work, "repo").toPath();
			copy(new File("src/test/resources/agent/eclipserepo2").toPath(), repo);
			// The trailing newline ends each property line, since the same value is appended after
			// three different keys.
			String url = "http://localhost:" + server.getAddress().getPort() + "/iwm\n";
			Files.write(repo.resolve("repository.config"), ("iwm.notifyBeginDownload.url=" + url + "iwm.notifyDownloadComplete.url=" + url
					+ "iwm.notifyInstallComplete.url=" + url).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			String[] r = run(builder(work, "install", "com.example.settings_1.0.0", "-repositories", repo.toString(), "-installationDirectory",
					new File(work, "product").getPath(), "-acceptLicense"));
			assertEquals("0", r[0], r[1]);
			// Exactly three: a repeated or extra notice fails here, and the order is checked next.
			assertEquals(3, posts.size(), posts.toString());
			assertTrue(posts.get(0).contains("<beginFetch>"), posts.get(0));
			assertTrue(posts.get(1).contains("<fetchComplete>") && posts.get(1).contains("<status>Successful</status>"), posts.get(1));
			assertTrue(posts.get(2).contains("<installComplete>"), posts.get(2));
			assertTrue(posts.get(2).contains("<offering id='com.example.settings' version='1.0.0'/>"), posts.get(2));
		} finally {
			server.stop(0);
		}
	}
}
