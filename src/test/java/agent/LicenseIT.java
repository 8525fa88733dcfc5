package agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File("bin/agent").getAbsolutePath());
		cmd.addAll(Arrays.asList(args));
		cmd.add("-dataLocation");
		cmd.add(new File(work, "data").getPath());
		File out = new File(work, "out.txt");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("CIC_WORK_AREA", work.getPath());
		// the licence enrolment records the licence data location in the user's home
		pb.environment().put("JAVA_OPTS", "-Duser.home=" + work.getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS), "the agent did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
	}

	@Test
	void installNeedsTheLicenceAccepted() throws Exception {
		File dir = new File(work, "inst");
		String[] r = agent("install", "com.example.licensed", "-repositories", REPO, "-installationDirectory", dir.getPath(),
				"-sharedResourcesDirectory", new File(work, "shared").getPath());
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("The license of Licensed Tool must be accepted"), r[1]);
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
		Files.write(lic.toPath(), "VendorID=a1b2\nProductID=1234\nProductVersion=1.0\nProductPassword=none\nProductAnnotation=example\n"
				.getBytes(StandardCharsets.UTF_8));
		File kit = new File(work, "pek");
		kit.mkdirs();
		ProcessBuilder pb = new ProcessBuilder(new File("bin/app").getAbsolutePath(), "org.eclipse.ant.core.antRunner", "-buildfile",
				new File("src/test/resources/ant/CreatePEK.xml").getAbsolutePath(), "-Dout=" + kit, "-Dlicense=" + lic).inheritIO();
		pb.environment().put("CIC_WORK_AREA", new File(work, "ant").getPath());
		Process p = pb.start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS) && p.exitValue() == 0, "CreatePEK failed");
		String[] r = agent("install", "com.example.pek.offering", "-repositories", new File(kit, "com.example.pek_pek.jar").getPath(),
				"-installationDirectory", new File(work, "inst").getPath(), "-sharedResourcesDirectory", new File(work, "shared").getPath(),
				"-acceptLicense", "-launcher", new File(work, "im/launcher").getPath());
		assertEquals("0", r[0], r[1]);
		assertTrue(new File(work, "SDPpaks/LUM/example.dat").isFile(), r[1]);
		String nodelock = new String(Files.readAllBytes(new File(work, "data/license/nodelock").toPath()), StandardCharsets.UTF_8);
		assertTrue(nodelock.contains("a1b2 none \"example\" \"1.0\""), nodelock);
	}

	@Test
	void viewLicensePrintsTheLicenceText() throws Exception {
		String[] r = agent("viewLicense", "com.example.licensed", "-repositories", REPO);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("EXAMPLE LICENCE AGREEMENT"), r[1]);
		r = agent("viewLicense", "com.example.tool", "-repositories", new File("src/test/resources/agent/repo").getAbsolutePath());
		assertNotEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("com.example.tool has no license to show."), r[1]);
	}

	@Test
	void licenseCommandOfAResponseFileSetsTheLicencePolicy() throws Exception {
		File policy = new File(work, "policy.xml");
		Files.write(policy.toPath(), "<licensePolicy><flex enabled='true'><server name='localhost' port='27000'/></flex></licensePolicy>"
				.getBytes(StandardCharsets.UTF_8));
		File input = new File(work, "input.xml");
		Files.write(input.toPath(), ("<agent-input><license policyFile='" + policy + "'/></agent-input>").getBytes(StandardCharsets.UTF_8));
		String[] r = agent("-input", input.getPath());
		assertEquals("0", r[0], r[1]);
		String opt = new String(Files.readAllBytes(new File(work, "data/license/license.opt").toPath()), StandardCharsets.UTF_8);
		assertTrue(opt.contains("<server name=\"localhost\" port=\"27000\"/>"), opt);
	}
}
