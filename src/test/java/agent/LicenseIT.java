/*
 * Each test runs bin/agent with user.home moved into the temp directory. It then checks the exit
 * code and what the licence steps leave behind: the installation directory, the enrolled nodelock
 * file, or license.opt under the data location. One test first builds a licence kit by running an
 * Ant build through bin/app and then installs from the jar that the build produced.
 */
package agent;

import static agent.AgentRun.builder;
import static agent.AgentRun.read;
import static agent.AgentRun.run;
import static agent.AgentRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Licences through bin/agent, against src/test/resources/agent/licrepo: its offering carries a
 * licence unit (selected by OfferingLicense) whose agent bundle contributes the licence text.
 */
class LicenseIT {

	private static final String REPO = new File("src/test/resources/agent/licrepo").getAbsolutePath();

	@TempDir
	File work;

	/** Runs bin/agent with a data location of this test; returns the exit code and the output. */
	private String[] agent(String... args) throws Exception {
		// the licence enrolment records the licence data location in the user's home
		return run(builder(work, args), "-Duser.home=" + work.getPath());
	}

	@Test
	void installNeedsTheLicenceAccepted() throws Exception {
		File dir = new File(work, "inst");
		// There is no -acceptLicense here, so a refusal is expected; the second call differs only
		// in adding that flag.
		String[] r = agent("install", "com.example.licensed", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath());
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The license of Licensed Tool must be accepted"), r[1]);
		// The refused install must not even create the installation directory.
		assertTrue(!dir.exists(), r[1]);
		r = agent("install", "com.example.licensed", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath(), "-acceptLicense");
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(dir, "bin").isDirectory(), r[1]);
	}

	/**
	 * A licence kit made by 036's CreatePEK goes into the licence profile beside the agent (here
	 * where -launcher puts it) and its licence file is enrolled into the agent's nodelock file.
	 */
	@Test
	void licenceKitInstallsAndEnrolsItsLicenceFile() throws Exception {
		File lic = new File(work, "example.lic");
		// These fields reappear in the nodelock line checked at the end, in the order VendorID,
		// ProductPassword, ProductAnnotation, ProductVersion.
		write(lic, "VendorID=a1b2\nProductID=1234\nProductVersion=1.0\nProductPassword=none\nProductAnnotation=example\n");
		File kit = new File(work, "pek");
		kit.mkdirs();
		ProcessBuilder pb = new ProcessBuilder(new File("bin/app").getAbsolutePath(), "org.eclipse.ant.core.antRunner", "-buildfile",
				new File("src/test/resources/ant/CreatePEK.xml").getAbsolutePath(), "-Dout=" + kit, "-Dlicense=" + lic).inheritIO();
		pb.environment().put("CIC_WORK_AREA", new File(work, "ant").getPath());
		Process p = pb.start();
		// Waits up to 180 seconds; because of the &&, exitValue is called only once the process
		// has ended, since it throws while the process is still running.
		assertTrue(p.waitFor(180, TimeUnit.SECONDS) && p.exitValue() == 0, "CreatePEK failed");
		String[] r = agent("install", "com.example.pek.offering", "-repositories", new File(kit, "com.example.pek_pek.jar").getPath(),
				"-installationDirectory", new File(work, "inst").getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(),
				"-acceptLicense", "-launcher", new File(work, "im/launcher").getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(work, "SDPpaks/LUM/example.dat").isFile(), r[1]);
		String nodelock = read(new File(work, "data/license/nodelock"));
		assertTrue(nodelock.contains("a1b2 none \"example\" \"1.0\""), nodelock);
	}

	@Test
	void viewLicensePrintsTheLicenceText() throws Exception {
		String[] r = agent("viewLicense", "com.example.licensed", "-repositories", REPO);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("EXAMPLE LICENCE AGREEMENT"), r[1]);
		// An offering with no licence unit must give a nonzero exit code and a message, not empty
		// text.
		r = agent("viewLicense", "com.example.tool", "-repositories", new File("src/test/resources/agent/repo").getAbsolutePath());
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool has no license to show."), r[1]);
	}

	@Test
	void licenseCommandOfAResponseFileSetsTheLicencePolicy() throws Exception {
		File policy = new File(work, "policy.xml");
		write(policy, "<licensePolicy><flex enabled='true'><server name='localhost' port='27000'/></flex></licensePolicy>");
		File input = new File(work, "input.xml");
		// policyFile points to the XML written above; the server element shows up in license.opt
		// with double quotes where the input used single quotes.
		write(input, "<agent-input><license policyFile='" + policy + "'/></agent-input>");
		String[] r = agent("-input", input.getPath());
		assertEquals("0", r[0], r[1]);
		String opt = read(new File(work, "data/license/license.opt"));
		assertTrue(opt.contains("<server name=\"localhost\" port=\"27000\"/>"), opt);
	}
}
