package author;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The startup checks of the licensing plug-ins in the authoring workbench (bin/author's configuration, plus a bundle
 * that declares a licensed, metered product and carries its LUM licence file, which the running p2 profile names):
 * the licence clients' stand-ins refuse, so each check takes its no-licence path. Needs a display (e.g. Xvfb).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class LicensingWorkbenchIT {

	@TempDir
	static File work;

	private static Process workbench;

	private static String output;

	@BeforeAll
	static void startWorkbench() throws Exception {
		File home = new File("target/eclipse").getAbsoluteFile();
		File product = new File("src/test/resources/workbench/plugins/com.ibm.example.lum.lic").getAbsoluteFile();
		String config = new String(Files.readAllBytes(new File(home, "author-configuration/config.ini").toPath()), StandardCharsets.UTF_8)
				.replaceFirst("(plugins/com.ibm.cic.ide.int[^\n]*)\n", "$1, reference:file:" + product + "@5\n");
		File configuration = new File(work, "configuration");
		configuration.mkdirs();
		Files.write(new File(configuration, "config.ini").toPath(), config.getBytes(StandardCharsets.UTF_8));
		File options = new File(work, ".options");
		Files.write(options.toPath(), ("com.ibm.cic.licensing.common/debug/methods=true\n"
				+ "com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative/debug=true\n").getBytes(StandardCharsets.UTF_8));
		new File(work, "p2home").mkdirs();
		File out = new File(work, "out.txt");
		workbench = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dcic.appDataLocation=" + new File(work, "im-data"), "-Dinstall.lic.p2.home=" + new File(work, "p2home"),
				"-Declipse.p2.data.area=" + new File("src/test/resources/workbench/p2").getAbsoluteFile().toURI(),
				"-Declipse.p2.profile=ExampleProfile", "-jar", new File(home, "plugins/org.eclipse.equinox.launcher-1.6.0.jar").getPath(),
				"-install", home.getPath(), "-configuration", configuration.toURI().toString(), "-data", new File(work, "ws").getPath(),
				"-application", "com.ibm.cic.author.ros.ui.ROSApplication", "-consoleLog", "-nosplash", "-debug", options.getPath())
				.redirectErrorStream(true).redirectOutput(out).start();
		// the checks run at start; the no-licence dialog then waits for the user
		long end = System.currentTimeMillis() + 120000;
		do {
			Thread.sleep(1000);
			output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		} while (System.currentTimeMillis() < end && workbench.isAlive()
				&& !(output.contains("No license for") && output.contains("ITLM_") && output.contains("LUM Error")));
	}

	@AfterAll
	static void stopWorkbench() throws Exception {
		// stopped as by a signal, so it removes its temporary files
		if (workbench != null) {
			workbench.destroy();
			if (!workbench.waitFor(20, TimeUnit.SECONDS)) {
				workbench.destroyForcibly();
			}
		}
	}

	@Test
	void earlyLicenceCheckFindsTheProductUnlicensed() {
		assertTrue(output.contains("!MESSAGE No license for Example Licensed Product"), output);
		assertFalse(output.contains("License configuration error"), output);
	}

	@Test
	void withoutALicenceTheManageLicencesDialogClosesTheWorkbench() throws Exception {
		// the user acknowledges the no-licence message, then leaves the manage-licences dialog (its default button)
		Robot robot = new Robot();
		for (int i = 0; i < 2 && workbench.isAlive(); i++) {
			Thread.sleep(3000);
			robot.keyPress(KeyEvent.VK_ENTER);
			robot.keyRelease(KeyEvent.VK_ENTER);
		}
		assertTrue(workbench.waitFor(60, TimeUnit.SECONDS), "the workbench did not close");
	}

	@Test
	void meteringCheckIsNotGranted() {
		assertTrue(output.contains("com.example.licensed--> Status : ITLM_AGENT_NOT_RUNNING"), output);
	}

	@Test
	void profileScanEnrolsTheUnitsLicenceFileWhichIsRefused() throws Exception {
		assertTrue(output.contains("Scanning IUs from current profile: ExampleProfile"), output);
		assertTrue(output.contains("Found LUM IU with lumLicFile: com.ibm.example.lum.lic -> example.lic"), output);
		assertTrue(output.contains("LUM Error while setting client option."), output);
		// the trial is not recorded as enrolled
		assertEquals(0, new File(work, "p2home/nodelock").length());
	}

	@Test
	void helpStartsTheLauncherOfTheAgentPreferencesWithTheProfile() throws Exception {
		// bin/author's configuration area holds the agent core's preferences; the launcher records its arguments
		File launcher = new File(work, "launcher");
		Files.write(launcher.toPath(), ("#!/bin/sh\necho \"$@\" > " + new File(work, "args.txt") + "\n").getBytes(StandardCharsets.UTF_8));
		launcher.setExecutable(true);
		File prefs = new File("target/eclipse/author-configuration/.settings/com.ibm.cic.agent.core.prefs");
		prefs.getParentFile().mkdirs();
		Files.write(prefs.toPath(), ("agentExe=" + launcher + "\nprofileName=Example Profile\n").getBytes(StandardCharsets.UTF_8));
		File area = new File(work, "author");
		area.mkdirs();
		AuthorProgram author = new AuthorProgram(area);
		try {
			author.start();
			author.focus();
			AuthorProgram.keys("alt+h", "Return"); // Help > Start the Installer
			AuthorProgram.waitFor(new File(work, "args.txt"));
			assertEquals("-profile Example Profile\n", AuthorProgram.read(new File(work, "args.txt")), author.output());
		} finally {
			author.stop();
			prefs.delete();
		}
	}
}
