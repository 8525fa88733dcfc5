/*
 * Before each test, an Apache FtpServer is started on a free loopback port and serves a copy of
 * the test repository from the JUnit temp directory; it is stopped after the test. The test then
 * lists and installs from the ftp: URL that startServer stores in the url field. The server and
 * url fields are shared by setup, teardown and test, so startServer has to run first.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.copy;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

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
 * A repository on an FTP server (055_net's download handler for ftp: URLs): an anonymous FTP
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
		// The repository is copied instead of served in place so that the generated toc.xml is
		// written into the temp directory and not into the source tree.
		copy(REPO.toPath(), new File(root, "repo").toPath());
		File offerings = new File(root, "repo/Offerings");
		StringBuilder toc = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<toc>\n");
		// Names are read before toc.xml is written, so the list holds one file entry per offering
		// file and never names toc.xml itself.
		for (String name : offerings.list())
			toc.append("  <file name='").append(name).append("'/>\n");
		write(new File(offerings, "toc.xml"), toc.append("</toc>\n").toString());

		File users = new File(work, "users.properties");
		// The anonymous user has ftproot as its home, so the /repo path in the URL resolves to the
		// copied repository.
		write(users, "ftpserver.user.anonymous.userpassword=\n" + "ftpserver.user.anonymous.homedirectory=" + root.getPath() + "\n"
				+ "ftpserver.user.anonymous.enableflag=true\n");
		PropertiesUserManagerFactory userManager = new PropertiesUserManagerFactory();
		userManager.setFile(users);
		userManager.setPasswordEncryptor(new ClearTextPasswordEncryptor());

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real port is read back from the listener
		// once the server has started, when the URL is built.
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

	/** Runs bin/agent with a data location of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		// Standard input comes from /dev/null, so any read the agent makes gets end of file at
		// once instead of blocking on the terminal.
		return run(builder(work, args).redirectInput(new File("/dev/null")));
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
