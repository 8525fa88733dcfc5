package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A repository on an FTP server (D2, 055_net's download handler for ftp: URLs): an anonymous FTP
 * server on this machine serves a copy of src/test/resources/agent/repo, with the toc.xml folder
 * list the agent reads over transports other than file:.
 */
class FtpRepositoryIT {

	private static final File REPO = new File("src/test/resources/agent/repo").getAbsoluteFile();

	@TempDir
	File work;

	private FtpServer server;
	private String url;

	@BeforeEach
	void startServer() throws Exception {
		File root = new File(work, "ftproot");
		root.mkdirs();
		copy(REPO.toPath(), new File(root, "repo").toPath());
		File offerings = new File(root, "repo/Offerings");
		StringBuilder toc = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<toc>\n");
		for (String name : offerings.list())
			toc.append("  <file name='").append(name).append("'/>\n");
		Files.write(new File(offerings, "toc.xml").toPath(), toc.append("</toc>\n").toString().getBytes(StandardCharsets.UTF_8));

		File users = new File(work, "users.properties");
		Files.write(users.toPath(), ("ftpserver.user.anonymous.userpassword=\n" + "ftpserver.user.anonymous.homedirectory=" + root.getPath() + "\n"
				+ "ftpserver.user.anonymous.enableflag=true\n").getBytes(StandardCharsets.UTF_8));
		PropertiesUserManagerFactory userManager = new PropertiesUserManagerFactory();
		userManager.setFile(users);
		userManager.setPasswordEncryptor(new ClearTextPasswordEncryptor());

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager.createUserManager());
		server = factory.createServer();
		server.start();
		url = "ftp://localhost:" + factory.getListener("default").getPort() + "/repo";
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
	}

	/** Runs bin/agent with a data location of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-dataLocation", new File(work, "data").getPath()));
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).redirectInput(new File("/dev/null"));
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	@Test
	void listsAndInstallsFromTheFtpRepository() throws Exception {
		String[] r = agent("listAvailablePackages", "-repositories", url);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool_1.0.0"), r[1]);
		assertTrue(r[1].contains("com.example.tool_2.0.0"), r[1]);

		File dir = new File(work, "tool");
		r = agent("install", "com.example.tool_1.0.0", "-repositories", url, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory(), r[1]);
	}
}
