package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * saveCredential for a repository that asks for a user name and password: a small HTTP
 * server on this machine with Basic authentication serves src/test/resources/agent/credrepo. The
 * credential is saved to the keyring given with -keyring (and its -password), and the agent's
 * later runs with that keyring open the repository.
 */
class CredentialIT {

	private static final File REPO = new File("src/test/resources/agent/credrepo").getAbsoluteFile();

	@TempDir
	File work;

	private HttpServer server;
	private String url;

	@BeforeEach
	void startServer() throws Exception {
		server = CredentialRepositoryServer.start(REPO);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	/** Runs bin/agent with a data location and keyring of this test, no input; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		return agentWithInput(new File("/dev/null"), args);
	}

	/** As agent(args), with the answers read from the file input. */
	private String[] agentWithInput(File input, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-keyring", new File(work, "keyring").getPath(), "-password", "secret"));
		return run(builder(work, cmd.toArray(new String[0])).redirectInput(input));
	}

	@Test
	void theCommandLinePromptsForTheCredentialUnderTheInstallersName() throws Exception {
		File answers = new File(work, "answers.txt");
		write(answers, "P\nu\np\nO\n");
		String[] r = agentWithInput(answers, "listAvailablePackages", "-repositories", url, "-prompt");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("\nInstaller> Credentials\n") && r[1].contains("com.example.tool_1.0.0"), r[1]);
	}

	@Test
	void theSavedCredentialOpensTheRepository() throws Exception {
		String[] r = agent("listAvailablePackages", "-repositories", url);
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Cannot access the repository at " + url), r[1]);

		r = agent("saveCredential", "-url", url, "-userName", "u", "-userPassword", "p");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The credential was saved."), r[1]);

		r = agent("listAvailablePackages", "-repositories", url);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool_1.0.0"), r[1]);
		File dir = new File(work, "tool");
		r = agent("install", "com.example.tool_1.0.0", "-repositories", url, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory());
	}

	@Test
	void aCredentialTheServerRefusesIsNotSaved() throws Exception {
		String[] r = agent("saveCredential", "-url", url, "-userName", "u", "-userPassword", "wrong");
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Cannot connect to the URL."), r[1]);
		r = agent("listAvailablePackages", "-repositories", url);
		assertNotEquals("0", r[0], r[1]);
	}
}
