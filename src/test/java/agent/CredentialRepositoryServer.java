package agent;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A repository folder served over HTTP on this machine behind Basic authentication (user u,
 * password p), for the credential tests.
 */
public class CredentialRepositoryServer {

	public static HttpServer start(File repository) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpContext context = server.createContext("/", exchange -> serve(repository, exchange));
		context.setAuthenticator(new BasicAuthenticator("repo") {
			public boolean checkCredentials(String user, String password) {
				return "u".equals(user) && "p".equals(password);
			}
		});
		server.start();
		return server;
	}

	/** Answers the request with the file of the repository folder that its path names, or 404. */
	static void serve(File repository, HttpExchange exchange) throws IOException {
		File file = new File(repository, exchange.getRequestURI().getPath());
		if (file.isFile()) {
			byte[] bytes = Files.readAllBytes(file.toPath());
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			exchange.sendResponseHeaders(200, head ? -1 : bytes.length);
			if (!head)
				exchange.getResponseBody().write(bytes);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
