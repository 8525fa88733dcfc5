/*
 * Starts an Apache FtpServer on a free local port that serves a copy of the test repository, with
 * an ftplet that counts and delays each download of repository.config. The task's build file is
 * then run against that FTP URL, and the count shows how many times the download was tried. The
 * server must start before its port is read, and the finally block stops it even when the
 * assertion fails.
 */
package ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetworkTask's readTimeout and downloadAutoRetryCount reach the download preferences: a task
 * built on it (CompareMetadata) reads a repository from an FTP server on this machine that answers
 * the download of repository.config only after 4 seconds: with a read timeout of 1 second and one
 * retry, the server sees that download twice (once with the task's default timeout of 60 seconds,
 * 31 times with its default retry count).
 */
class NetworkTaskIT {

	@TempDir
	File work;

	@Test
	void theReadTimeoutAndRetryCountOfTheTaskApplyToItsDownloads() throws Exception {
		File root = new File(work, "ftproot");
		root.mkdirs();
		Path from = new File("src/test/resources/agent/repo").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator)
				Files.copy(p, root.toPath().resolve("repo").resolve(from.relativize(p).toString()));
		}
		// The copied toc.xml is replaced by one that lists two offerings of com.example.tool.
		Files.write(new File(root, "repo/Offerings/toc.xml").toPath(), ("<toc><file name='com.example.tool_1.0.0.offering'/>"
				+ "<file name='com.example.tool_2.0.0.offering'/></toc>").getBytes(StandardCharsets.UTF_8));
		File users = new File(work, "users.properties");
		// The anonymous user has an empty password and the FTP root as its home folder;
		// ClearTextPasswordEncryptor compares passwords as they are stored.
		Files.write(users.toPath(), ("ftpserver.user.anonymous.userpassword=\nftpserver.user.anonymous.homedirectory=" + root.getPath()
				+ "\nftpserver.user.anonymous.enableflag=true\n").getBytes(StandardCharsets.UTF_8));
		PropertiesUserManagerFactory userManager = new PropertiesUserManagerFactory();
		userManager.setFile(users);
		userManager.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		// The count is raised on the server's threads and read on the test thread, so it is an
		// AtomicInteger.
		final AtomicInteger downloads = new AtomicInteger();
		FtpServerFactory factory = new FtpServerFactory();
		factory.getFtplets().put("slow", new DefaultFtplet() {
			@Override
			public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) {
				if (request.getArgument().endsWith("repository.config")) {
					downloads.incrementAndGet();
					try {
						// A delay of 4 seconds against the 1-second read timeout makes every
						// attempt time out.
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						// If the sleep is interrupted, the ftplet drops the connection instead of
						// sending the file.
						return FtpletResult.DISCONNECT;
					}
				}
				return FtpletResult.DEFAULT;
			}
		});
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the bound port is read once the server has
		// started.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager.createUserManager());
		FtpServer server = factory.createServer();
		server.start();
		try {
			String url = "ftp://localhost:" + factory.getListener("default").getPort() + "/repo";
			String[] r = AntRun.antRunner(work, "src/test/resources/ant/NetworkTask.xml", "-Drepository=" + url, "-Dtarget=" + from.toAbsolutePath(), "-DreadTimeout=1", "-Dretries=1");
			// One retry means two attempts, the first plus one more, and each attempt is counted
			// once.
			assertEquals(2, downloads.get(), r[1]);
		} finally {
			server.stop();
		}
	}
}
