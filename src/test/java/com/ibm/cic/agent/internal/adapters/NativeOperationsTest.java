/*
 * Runs each native install operation directly against the root context of a fresh profile whose
 * installLocation is the per-test temporary folder, then checks the files, permissions and
 * statuses it leaves. startPlatform starts an empty OSGi framework and gives the common core and
 * agent plug-ins proxy bundles; other test classes call it too, so it skips whatever is already
 * set up. Operations are built with a leading number (21 or 51), the context and their data, and
 * run through perform with a null first argument and a NullProgressMonitor. The permission checks
 * read POSIX attributes, so those tests need a file system that supports them.
 */
package com.ibm.cic.agent.internal.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.MkdirInstallOperation;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ChmodInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils.CopyInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils.DeleteInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils.MoveInstallOperation;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.linux.DesktopIconLinuxInstallOperation;
import com.ibm.cic.common.commonNativeAdapterData.ChmodCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.FileCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.CopyCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.DeleteCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MkdirCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.MoveCommonNativeData;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.nativeAdapterData.linux.DesktopIconLinuxNativeData;
import com.ibm.cic.common.nativeAdapterData.linux.internal.NativeLinuxAdapterDataParser;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The native install operations run against an install context whose install location is a
 * temporary folder: variables, chmod, mkdir, copy, move, delete, the Linux desktop entry, and the
 * zip artifacts of the native data.
 */
class NativeOperationsTest {

	@TempDir
	File dir;

	/**
	 * Rebuilt before every test by createContext, so properties set on it do not carry over.
	 */
	private InstallContext context;

	/**
	 * The model and the agent read the platform, so an empty framework is started, and the common
	 * core and agent plug-ins are each given a bundle of their id (as the model tests do).
	 */
	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		// Starts the framework only while the common core plug-in reports no bundle; both OSGi
		// areas are placed under the temporary area as file URIs.
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			System.setProperty("osgi.configuration.area", new File(area, "configuration").toURI().toString());
			System.setProperty("osgi.instance.area", new File(area, "workspace").toURI().toString());
			// Starts the framework with no arguments and hands its context to the runtime
			// platform.
			InternalPlatform.getDefault().start(EclipseStarter.startup(new String[0], null));
			setBundle(new ComIbmCicCommonCorePlugin(), "com.ibm.cic.common.core");
		}
		// Checked on its own, so the agent activator gets a bundle even when the core was already
		// set up.
		if (AgentActivator.getDefault() == null || AgentActivator.getDefault().getBundle() == null)
			setBundle(new AgentActivator(), "com.ibm.cic.agent.core");
	}

	/**
	 * Puts a proxy bundle into the private bundle field of Plugin by reflection; the proxy answers
	 * getSymbolicName with id and every other method with null.
	 */
	private static void setBundle(Plugin plugin, final String id) throws Exception {
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? id : null);
		Field field = Plugin.class.getDeclaredField("bundle");
		field.setAccessible(true);
		field.set(plugin, bundle);
	}

	@BeforeEach
	void createContext() {
		context = new Profile("native.test", "product").getRootContext();
		// installLocation points at the temporary folder, and port is the value the substitution
		// test reaches by nested lookup.
		context.setLocalProperty("installLocation", dir.getPath());
		context.setLocalProperty("port", "9080");
	}

	@Test
	void substitutesContextVariablesWithNestedArguments() throws Exception {
		SubstitutionOperation op = new SubstitutionOperation(context, false);
		System.setProperty("native.test.key", "port");
		// Traced through: ${system:native.test.key} gives port, ${context:port} gives 9080 and
		// ${profileId} gives native.test. ${installLocation} is expected as the canonical path,
		// which differs from dir.getPath() where the temporary folder lies behind a symbolic link.
		assertEquals(dir.getCanonicalPath() + "/bin 9080 native.test",
				op.performVariableSubstitutions("${installLocation}/bin ${context:${system:native.test.key}} ${profileId}"));
		// a path variable may only stand at the start where absolute paths are refused
		assertThrows(AbstractVariableSubstitution.VariableSubstitutionException.class,
				() -> op.performVariableSubstitutions("x${homeLocation}", AbstractVariableSubstitution.AllowAbsolutePath.FALSE));
	}

	@Test
	void chmodSetsThePermissionOfRelativeFilesRecursively() throws Exception {
		File bin = new File(dir, "bin");
		bin.mkdir();
		File script = new File(bin, "run.sh");
		script.createNewFile();
		ChmodCommonNativeData data = new ChmodCommonNativeData("750", true);
		FileCommonNativeData file = new FileCommonNativeData();
		// The surrounding spaces are expected to be trimmed and bin taken relative to
		// installLocation. With recursion on, the script inside gets 750: rwx for the owner, r-x
		// for the group and nothing for others.
		file.addFileText(" bin ");
		data.addChild(file);
		assertTrue(new ChmodInstallOperation(21, null, context, data, null).perform(null, new NullProgressMonitor()).isOK());
		assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(script.toPath())));
	}

	@Test
	void mkdirRunsOnlyInThePhasesOfItsPerform() throws Exception {
		MkdirCommonNativeData data = new MkdirCommonNativeData("${installLocation}/logs/app");
		// The mask 1L << 21 has only bit 21 set. An operation built with 51 is expected to leave
		// no folder, and one built with 21 to create both levels and report createdDirectory.
		PerformCommonNativeData perform = new PerformCommonNativeData(1L << 21, 0);
		MkdirInstallOperation op = new MkdirInstallOperation(51, null, context, data, perform);
		op.perform(null, new NullProgressMonitor());
		assertFalse(new File(dir, "logs").exists());
		op = new MkdirInstallOperation(21, null, context, data, perform);
		op.perform(null, new NullProgressMonitor());
		assertTrue(new File(dir, "logs/app").isDirectory());
		assertTrue(op.createdDirectory());
	}

	@Test
	void mkdirBlockedByAFileFails() throws Exception {
		// A plain file named logs stands where the parent folder is needed, so the status is not
		// OK and nothing counts as created.
		new File(dir, "logs").createNewFile();
		MkdirCommonNativeData data = new MkdirCommonNativeData("${installLocation}/logs/app");
		MkdirInstallOperation op = new MkdirInstallOperation(21, null, context, data, new PerformCommonNativeData(1L << 21, 0));
		assertFalse(op.perform(null, new NullProgressMonitor()).isOK());
		assertFalse(op.createdDirectory());
	}

	@Test
	void copyAndMoveIntoAFolderOrToANewName() throws Exception {
		new File(dir, "a.txt").createNewFile();
		new File(dir, "b.txt").createNewFile();
		new File(dir, "c.log").createNewFile();
		// With the last argument false the target is a folder: both .txt files land in copies,
		// while c.log does not match the pattern and stays out. With true, as in the move, the
		// target is the new name.
		assertTrue(new CopyInstallOperation(21, null, context, new CopyCommonNativeData("*.txt", "copies", false))
				.perform(null, new NullProgressMonitor()).isOK());
		assertTrue(new File(dir, "copies/a.txt").isFile() && new File(dir, "copies/b.txt").isFile());
		assertFalse(new File(dir, "copies/c.log").exists());

		assertTrue(new MoveInstallOperation(21, null, context, new MoveCommonNativeData("c.log", "moved.log", true))
				.perform(null, new NullProgressMonitor()).isOK());
		assertTrue(new File(dir, "moved.log").isFile());
		assertFalse(new File(dir, "c.log").exists());

		// a renaming copy refuses an existing target, a target never takes a pattern
		IStatus status = new CopyInstallOperation(21, null, context, new CopyCommonNativeData("a.txt", "b.txt", true))
				.perform(null, new NullProgressMonitor());
		assertEquals(IStatus.ERROR, status.getSeverity());
		status = new MoveInstallOperation(21, null, context, new MoveCommonNativeData("a.txt", "x*", false))
				.perform(null, new NullProgressMonitor());
		assertEquals(IStatus.ERROR, status.getSeverity());
		// The refused move leaves its source in place.
		assertTrue(new File(dir, "a.txt").isFile());
	}

	@Test
	void deleteKeepsAFolderHoldingFilesWhenAskedTo() throws Exception {
		new File(dir, "full/sub").mkdirs();
		new File(dir, "full/sub/f").createNewFile();
		new File(dir, "empty/sub").mkdirs();
		// With true, full survives because a file lies in its tree, while empty, which holds only
		// a folder, is removed. With false, full goes along with its contents.
		new DeleteInstallOperation(51, null, context, new DeleteCommonNativeData("full", true)).perform(null, new NullProgressMonitor());
		new DeleteInstallOperation(51, null, context, new DeleteCommonNativeData("empty", true)).perform(null, new NullProgressMonitor());
		assertTrue(new File(dir, "full/sub/f").exists());
		assertFalse(new File(dir, "empty").exists());
		new DeleteInstallOperation(51, null, context, new DeleteCommonNativeData("full", false)).perform(null, new NullProgressMonitor());
		assertFalse(new File(dir, "full").exists());
	}

	@Test
	void desktopEntryIsWrittenForTheCurrentUserAndRemovedOnUninstall() throws Exception {
		String home = System.getProperty("user.home");
		// user.home is pointed at the temporary folder so the desktop entries land there, and it
		// is restored in finally even when an assertion fails.
		System.setProperty("user.home", dir.getPath());
		try {
			DesktopIconLinuxNativeData data = new DesktopIconLinuxNativeData(null, "Editor", "${installLocation}", "bin/edit", "-n",
					null, false, "Development;", "An editor", null);
			StringWriter out = new StringWriter();
			assertTrue(new DesktopIconLinuxInstallOperation(21, null, context, data, out).perform(null, new NullProgressMonitor()).isOK());
			// The file name is IM- followed by the icon name. Its keys are expected in
			// alphabetical order, with Exec joining command and arguments by a space, Path the
			// canonical install location and Comment the description.
			File kde = new File(dir, ".local/share/applications/IM-Editor.desktop");
			assertEquals("[Desktop Entry]\nCategories=Development;\nComment=An editor\nEncoding=UTF-8\nExec=bin/edit -n\nName=Editor\n"
					+ "Path=" + dir.getCanonicalPath() + "\nType=Application\n", new String(Files.readAllBytes(kde.toPath()), "UTF-8"));
			assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(kde.toPath())));
			File gnome = new File(dir, ".gnome2/vfolders/applications/IM-Editor.desktop");
			assertTrue(gnome.isFile());

			// Built with 51, the same operation is expected to remove both entries.
			new DesktopIconLinuxInstallOperation(51, null, context, data, out).perform(null, new NullProgressMonitor());
			assertFalse(kde.exists() || gnome.exists());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void zipArtifactWithoutKeyIsNamedByItsIdAndVersion() {
		final List<String> problems = new ArrayList<String>();
		NativeLinuxAdapterDataParser parser = new NativeLinuxAdapterDataParser();
		// The proxy reporter records each call as the method name followed by its last argument.
		parser.initialize(null, (IErrorReporter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IErrorReporter.class },
				(proxy, method, args) -> problems.add(method.getName() + ' ' + args[args.length - 1])));
		// With no key, the zip artifact takes its key id and version from the common attributes.
		ZipArtifact zip = (ZipArtifact) parser.startArtifactNoKey("", "artifact", "artifact", new AttributesImpl(),
				new ArtifactCommonAttributes("zip", "com.example.tools", "1.2.0"));
		parser.endArtifact();
		assertEquals("com.example.tools", zip.getKey().getId().getId());
		assertEquals("1.2.0", zip.getKey().getVersion().toString());
		// A jar type yields no artifact and exactly one invalidAttributeValue report naming jar,
		// so the zip above reported nothing.
		assertEquals(null, parser.startArtifactNoKey("", "artifact", "artifact", new AttributesImpl(),
				new ArtifactCommonAttributes("jar", "com.example.tools", "1.2.0")));
		assertEquals("[invalidAttributeValue jar]", problems.toString());
	}
}
