package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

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
		List<String> posts = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/iwm", exchange -> {
			posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			Path repo = new File(work, "repo").toPath();
			Path from = new File("src/test/resources/agent/eclipserepo2").toPath();
			try (Stream<Path> files = Files.walk(from)) {
				for (Path f : (Iterable<Path>) files::iterator)
					if (Files.isRegularFile(f)) {
						Files.createDirectories(repo.resolve(from.relativize(f)).getParent());
						Files.copy(f, repo.resolve(from.relativize(f)), StandardCopyOption.REPLACE_EXISTING);
					}
			}
			String url = "http://localhost:" + server.getAddress().getPort() + "/iwm\n";
			Files.write(repo.resolve("repository.config"), ("iwm.notifyBeginDownload.url=" + url + "iwm.notifyDownloadComplete.url=" + url
					+ "iwm.notifyInstallComplete.url=" + url).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			File out = new File(work, "out.txt");
			ProcessBuilder pb = new ProcessBuilder(new File("bin/agent").getAbsolutePath(), "install", "com.example.settings_1.0.0",
					"-repositories", repo.toString(), "-installationDirectory", new File(work, "product").getPath(), "-acceptLicense",
					"-dataLocation", new File(work, "data").getPath()).redirectErrorStream(true).redirectOutput(out);
			pb.environment().put("CIC_WORK_AREA", work.getPath());
			Process p = pb.start();
			assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
			String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			assertEquals(0, p.exitValue(), output);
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
