/*
 * Writes an installed.xml and an executable shell launcher into a temporary directory and points
 * the install info code at them through system properties. The tests then check what the API reads
 * back and what the launcher receives. The launcher echoes its arguments to standard output and
 * also into a launched file, so a test can read either the process output or whether the process
 * ran at all. The licensing UI activator is started first with a proxy bundle that answers
 * getSymbolicName and returns null for everything else.
 */
package com.ibm.cic.licensing.common.ui.install.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

import com.ibm.cic.ide.ui.actions.LaunchInstallationManagerAction;
import com.ibm.cic.licensing.common.ui.Activator;
import com.ibm.cic.licensing.common.ui.launcher.InstallationManagerLauncher;

/**
 * The install info API of the licensing UI (installed.xml in the agent's data location, in the
 * form the agent publishes) and the agent's launcher that the IDE action and the
 * manage-licences dialog start through it.
 */
class InstallInfoTest {

	@TempDir
	static File dir;

	private static File launcher;

	@BeforeAll
	static void setUp() throws Exception {
		// the plug-in as started by the framework (its id names the statuses)
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> "getSymbolicName".equals(m.getName()) ? "com.ibm.cic.licensing.common.ui" : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null);
		new Activator().start(context);

		// a launcher that prints the arguments it is started with (and notes that it was started)
		launcher = new File(dir, "IBMIM");
		// The script runs under /bin/sh, and the second echo overwrites the launched file on every
		// run.
		Files.write(launcher.toPath(), ("#!/bin/sh\necho \"$@\"\necho \"$@\" > " + new File(dir, "launched") + "\n")
				.getBytes(StandardCharsets.UTF_8));
		// Without the execute bit the launcher could not be started as a process.
		launcher.setExecutable(true);
		File product = new File(dir, "tool");
		product.mkdirs();
		// The document has two locations. The product location's path is the tool directory. The
		// self location names the launcher in its agent.launcher property and holds the agent
		// package whose version the uninstall test relies on.
		Files.write(new File(dir, "installed.xml").toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<?installInfo version='0.0.3'?>\n"
				+ "<installInfo xmlns:xsi='x' xmlns:installed='y' xsi:schemaLocation='z'>\n"
				+ "  <property name='cic.appDataLocation' value='" + dir + "'/>\n"
				+ "  <location id='Example Tool' kind='product' path='" + product + "'>\n"
				+ "    <package kind='offering' name='Example Tool' id='com.example.tool' version='1.0.0'>\n"
				+ "      <package kind='feature' id='core'/>\n"
				+ "    </package>\n"
				+ "  </location>\n"
				+ "  <location id='Installer' kind='self' path='" + dir + "'>\n"
				+ "    <property name='agent.launcher' value='" + launcher + "'/>\n"
				+ "    <package kind='offering' id='com.ibm.cic.agent' version='1.2.0.20080501_0100'/>\n"
				+ "  </location>\n"
				+ "</installInfo>\n").getBytes(StandardCharsets.UTF_8));
		// The data location property tells the code where installed.xml is. The current location
		// is expected to be the one whose path matches PRODUCT_INSTALL_LOCATION, given here in
		// canonical form.
		System.setProperty(InstallInfoUtils.CIC_APP_DATA_LOCATION, dir.getPath());
		System.setProperty("PRODUCT_INSTALL_LOCATION", product.getCanonicalPath());
	}

	private static String output(Process p) throws Exception {
		// The process gets up to 30 seconds to finish before its output is read. The output is
		// trimmed so the echo's trailing newline drops off.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	@Test
	void installInfoGivesThePackagesAndLocations() throws Exception {
		ILocation current = InstallInfoUtils.getCurrentLocation();
		assertEquals("Example Tool", current.getId());
		IPackage[] offerings = current.getPackages();
		assertEquals(1, offerings.length);
		assertEquals("com.example.tool", offerings[0].getId());
		assertEquals(new Version("1.0.0"), offerings[0].getVersion());
		assertEquals("core", offerings[0].getPackages()[0].getId());
		assertEquals(launcher.getPath(), InstallInfoUtils.getInstallationManagerLauncherPath());
		assertEquals(new Version("1.2.0.20080501_0100"), InstallInfoUtils.getInstallationManagerPackage().getVersion());
	}

	@Test
	void launcherRunsTheAgentLauncherWithAnInputFile() throws Exception {
		// runInstallationManager passes its arguments straight through, so the script echoes "-x
		// y".
		assertEquals("-x y", output(InstallationManagerLauncher.runInstallationManager(new String[] { "-x", "y" })));

		// runApplyLicense starts the launcher with -input and a file path. That file holds an
		// agent-input with a license element.
		String[] args = output(InstallationManagerLauncher.runApplyLicense()).split(" ");
		assertEquals("-input", args[0]);
		assertTrue(new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8).contains("<agent-input>\n<license/>\n</agent-input>"));

		// this agent version takes -restartPackage
		args = output(InstallationManagerLauncher.runUninstall("com.example.tool", false)).split(" ");
		// args[1] is the input file and args[2] is -restartPackage. The input file asks to
		// uninstall the offering from the profile named by the product location's id.
		assertEquals("-restartPackage", args[2]);
		assertTrue(new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8)
				.contains("<uninstall><offering profile='Example Tool' id='com.example.tool'/></uninstall>"));
	}

	@Test
	void ideActionStartsTheInstallersLauncher() throws Exception {
		File launched = new File(dir, "launched");
		// The marker file is removed first, so only this run can create it.
		launched.delete();
		new LaunchInstallationManagerAction().run(null);
		// The test does not wait on the process itself. It polls every 100 ms, up to 100 times,
		// until the file has content.
		for (int i = 0; i < 100 && launched.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(launched.isFile());
	}

	@Test
	void aBadFileIsRefused() throws Exception {
		File bad = new File(dir, "old.xml");
		Files.write(bad.toPath(), "<?installInfo version='0.0.1'?><installInfo xmlns:xsi='x' xmlns:installed='y' xsi:schemaLocation='z'/>"
				.getBytes(StandardCharsets.UTF_8));
		// An installInfo document of version 0.0.1 must be refused with a CoreException.
		assertThrows(CoreException.class, () -> InstallInfoUtils.getInstallInfo(bad));
	}
}
