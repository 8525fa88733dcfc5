/*
 * Runs the install-time helpers through their run(String[]) entry points and the two selection
 * expressions through evaluate, against files in a per-test temporary folder. Each test steers the
 * helpers through system properties such as the running version, test statuses and the suppression
 * flag. After every test those properties are cleared and AgentSettings is reset, so values from
 * one test do not reach the next. The platform is started once through NativeOperationsTest, and
 * offerings and evaluation contexts are dynamic proxies built by context.
 */
package com.ibm.cic.agent.internal.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentSettings;
import com.ibm.cic.agent.nativeAdminFixup.NativeAdminFixup;
import com.ibm.cic.agent.oac.IMOAC;
import com.ibm.cic.agent.oac.IMOACViaInvoke;
import com.ibm.cic.agent.version.check.CheckAgentVersion;
import com.ibm.cic.agent.zos.launcher.ini.utils.ConvertLauncherIniToASCII;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/**
 * The helpers the native invoke operation runs during an install (launcher .ini rewriting, the
 * z/OS .ini conversion, the agent update check) and the agent update check as a selection
 * expression, as is the check of the agent version an offering tolerates, on given versions.
 */
class InstallHelpersTest {

	/**
	 * Every system property a test here sets; a property missing from this list stays set for
	 * later tests in the same JVM.
	 */
	private static final String[] PROPERTIES = { "im.version", "im.internal.version", "im.oac.executed", "im.oac.test.eol", "im.oac.test.status_1.9.0",
			"im.oac.test.status_1.9.0$uid", "im.suppress.unsupported.platform.check" };

	@TempDir
	File dir;

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		NativeOperationsTest.startPlatform(area);
	}

	@AfterEach
	void clearProperties() {
		for (int i = 0; i < PROPERTIES.length; i++)
			System.clearProperty(PROPERTIES[i]);
		// Reset after clearing, as the agent version test does after each change of
		// im.internal.version.
		AgentSettings.reset();
	}

	@Test
	void launcherIniFilesGetTheAccessRightsOfTheUser() throws Exception {
		File imcl = write("imcl.ini", "-accessRights\nadmin\n--launcher.library\nold/lib\n-vmargs\n-Xmx512m\n");
		File other = write("tool.ini", "-vmargs\n-accessRights\n");
		write("uninstall.exe", "");
		write("uninstall.ini", "");
		// The administrator flag is global, so it is saved here and restored in the finally block
		// even when run throws.
		boolean admin = CicCommonSettings.isNativeAdministrator();
		CicCommonSettings.setIsNativeAdministrator(false);
		try {
			// The arguments are the launcher library path, the .ini files to rewrite, then
			// -renameNonAdminUninstall with its folder. Traced through the assertions: imcl.ini
			// gets -toolId imcl first, admin becomes nonAdmin and old/lib becomes
			// plugins/launcher. In tool.ini the trailing -accessRights moves before -vmargs with
			// the value nonAdmin, and uninstall.exe and uninstall.ini become userinst.exe and
			// userinst.ini.
			new NativeAdminFixup().run(new String[] { "plugins/launcher", imcl.getPath(), other.getPath(), "-renameNonAdminUninstall", dir.getPath() });
		} finally {
			CicCommonSettings.setIsNativeAdministrator(admin);
		}
		assertEquals("-toolId\nimcl\n-accessRights\nnonAdmin\n--launcher.library\nplugins/launcher\n-vmargs\n-Xmx512m\n", read(imcl));
		assertEquals("-accessRights\nnonAdmin\n-vmargs\n", read(other));
		// File.list gives no order, so the names are sorted before comparing.
		assertEquals(Arrays.asList("imcl.ini", "tool.ini", "userinst.exe", "userinst.ini"), Arrays.asList(sorted(dir.list())));
	}

	@Test
	void launcherIniIsConvertedToAsciiFrom185On() throws Exception {
		File ini = new File(dir, "launcher.ini");
		// The file holds EBCDIC bytes, so any conversion changes its content.
		byte[] ebcdic = "-vm\n/usr/lpp/java\n".getBytes("IBM1047");
		Files.write(ini.toPath(), ebcdic);
		System.setProperty("im.version", "1.8.4");
		new ConvertLauncherIniToASCII().run(new String[] { ini.getPath() });
		// At version 1.8.4 the file is left byte for byte as written; at 1.8.5 it becomes the
		// ISO-8859-1 text read back below.
		assertTrue(Arrays.equals(ebcdic, Files.readAllBytes(ini.toPath())));
		System.setProperty("im.version", "1.8.5");
		new ConvertLauncherIniToASCII().run(new String[] { ini.getPath() });
		assertEquals("-vm\n/usr/lpp/java\n", read(ini));
	}

	@Test
	void agentUpdateIsRefusedOnAnOperatingSystemAtItsEndOfLife() throws Exception {
		// With the running version at 1.7.0, the update to 1.9.0 fails with an error naming 1.8 as
		// the last version. At 1.8.0 the message no longer says so, and with the suppression
		// property the run returns normally.
		System.setProperty("im.oac.test.eol", "1.8;true");
		System.setProperty("im.version", "1.7.0");
		CoreException e = assertThrows(CoreException.class, () -> new IMOACViaInvoke().run(new String[] { "1.9.0" }));
		assertEquals(IStatus.ERROR, e.getStatus().getSeverity());
		assertTrue(e.getStatus().getMessage().contains("1.8 was the last version"), e.getStatus().getMessage());
		// a running version past the end of life asks for a newer operating system instead
		System.setProperty("im.version", "1.8.0");
		e = assertThrows(CoreException.class, () -> new IMOACViaInvoke().run(new String[] { "1.9.0" }));
		assertFalse(e.getStatus().getMessage().contains("last version"), e.getStatus().getMessage());

		System.setProperty("im.suppress.unsupported.platform.check", "true");
		new IMOACViaInvoke().run(new String[] { "1.9.0" });
	}

	@Test
	void aTestStatusForTheOfferingVersionComesFirstAndTheInvokeSkipsAfterTheExpression() throws Exception {
		System.setProperty("im.suppress.unsupported.platform.check", "true");
		System.setProperty("im.oac.test.status_1.9.0", "No update");
		System.setProperty("im.oac.test.status_1.9.0$uid", "TEST0001E");
		// Only the agent's own id at version 1.9.0 picks up the test status and its message; 1.8.0
		// and another id both evaluate to OK.
		assertEquals(IStatus.OK, new IMOAC().evaluate(context("com.ibm.cic.agent", "1.8.0")).getSeverity());
		assertEquals(IStatus.OK, new IMOAC().evaluate(context("com.example.other", "1.9.0")).getSeverity());
		IStatus status = new IMOAC().evaluate(context("com.ibm.cic.agent", "1.9.0"));
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("No update", status.getMessage());
		// the selection expression ran, so the invoked check does nothing
		new IMOACViaInvoke().run(new String[] { "1.9.0" });
	}

	@Test
	void offeringIsSelectedOnlyWhenItToleratesTheRunningAgent() {
		// The offering tolerates [1.9.0,2.0.0). Version 1.8.0 lies below it, so the result is
		// ERROR, and 1.9.5 lies inside, so it is OK. Each change is followed by
		// AgentSettings.reset before evaluating.
		System.setProperty("im.internal.version", "1.8.0");
		AgentSettings.reset();
		assertEquals(IStatus.ERROR, new CheckAgentVersion().evaluate(context("com.example.tools", "2.0.0", Agent.getInstance())).getSeverity());
		System.setProperty("im.internal.version", "1.9.5");
		AgentSettings.reset();
		assertTrue(new CheckAgentVersion().evaluate(context("com.example.tools", "2.0.0", Agent.getInstance())).isOK());
	}

	private static ISelectionExpression.EvaluationContext context(String id, String version) {
		// Without an agent, getAdapter(Agent.class) on the returned context yields null.
		return context(id, version, null);
	}

	/** An offering that tolerates agents from 1.9 and, when given, the agent, adapted from the context. */
	private static ISelectionExpression.EvaluationContext context(String id, String version, final Agent agent) {
		// The tolerance range includes 1.9.0 and excludes 2.0.0.
		final LinkedProperties properties = new LinkedProperties();
		properties.setProperty("agent.tolerance", "[1.9.0,2.0.0)");
		// Answers getIdentity, getVersion, getName, getProperties and getProperty by method name;
		// every other method returns null.
		final IOffering offering = (IOffering) Proxy.newProxyInstance(IOffering.class.getClassLoader(), new Class[] { IOffering.class },
				(proxy, method, args) -> "getIdentity".equals(method.getName()) ? new SimpleIdentity(id)
						: "getVersion".equals(method.getName()) ? new Version(version)
						: "getName".equals(method.getName()) ? id
						: "getProperties".equals(method.getName()) ? properties
						: "getProperty".equals(method.getName()) ? properties.getProperty((String) args[0]) : null);
		// Implements both interfaces, but only getAdapter answers, comparing by class identity,
		// with the offering or the agent; all other calls return null.
		return (ISelectionExpression.EvaluationContext) Proxy.newProxyInstance(IOffering.class.getClassLoader(),
				new Class[] { ISelectionExpression.EvaluationContext.class, IAdaptable.class },
				(proxy, method, args) -> !"getAdapter".equals(method.getName()) ? null
						: args[0] == IOffering.class ? offering : args[0] == Agent.class ? agent : null);
	}

	private File write(String name, String text) throws Exception {
		File file = new File(dir, name);
		// ISO-8859-1 maps each character to one byte, so read returns exactly the text written.
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	private static String[] sorted(String[] names) {
		// Sorts the given array in place and returns that same array.
		Arrays.sort(names);
		return names;
	}
}
