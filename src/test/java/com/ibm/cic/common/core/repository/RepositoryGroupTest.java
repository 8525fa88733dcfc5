/*
 * One setup, run before the tests, starts an empty OSGi framework, gives the common core plug-in a
 * proxy bundle with its id and creates an extension registry from the TYPES contribution. That
 * registry holds the directory repository type and the file download handler. Tests build
 * repository folders in temporary directories, by writing files or by creating them through a
 * group, and open them with RepositoryGroup. A group that opens a folder another group created
 * first resets the file cache for that location, so the files are read from disk. The tests cover
 * type detection, offering lookup, the round trip of site properties, a failed import, a missing
 * location, and one repository shared by two groups.
 */
package com.ibm.cic.common.core.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Opening repositories through a group: the group finds the repository type that opens a
 * location, and reads the repository's metadata from disk.
 */
public class RepositoryGroupTest {

	/**
	 * The extension points are declared without a namespace and referenced with the contributor's
	 * name, com.ibm.cic.common.core, which is why the contribution below uses that contributor.
	 */
	private static final String TYPES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plugin>"
			+ "<extension-point id=\"repositories\" name=\"Repository Types\"/>"
			+ "<extension-point id=\"repositoryHandler\" name=\"Repository Handlers\"/>"
			+ "<extension-point id=\"downloadHandlers\" name=\"Download Handlers\"/>"
			+ "<extension point=\"com.ibm.cic.common.core.downloadHandlers\">"
			+ "<downloadHandler type=\"file\" class=\"com.ibm.cic.common.downloads.FileDownloadHandler\" defaultHandler=\"true\"/></extension>"
			+ "<extension id=\"Dir\" point=\"com.ibm.cic.common.core.repositories\">"
			+ "<repository class=\"com.ibm.cic.common.core.repository.DirectoryRepository\" version=\"0.0.0.1\"><Priority name=\"normal\"/></repository>"
			+ "</extension></plugin>";

	/**
	 * An empty framework, the common core plug-in with a bundle of its id, and a registry that
	 * declares the directory repository type and the file download handler.
	 */
	@BeforeAll
	public static void startPlatform(@TempDir File area) throws Exception {
		// The guard skips the startup when another test class in the same run has already brought
		// up the plug-in and its bundle.
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			// Both areas have to be set before startup, so that the framework keeps its
			// configuration and workspace under the temporary directory.
			System.setProperty("osgi.configuration.area", new File(area, "configuration").toURI().toString());
			System.setProperty("osgi.instance.area", new File(area, "workspace").toURI().toString());
			BundleContext context = EclipseStarter.startup(new String[0], null);
			InternalPlatform.getDefault().start(context);
			// The proxy bundle answers getSymbolicName with the plug-in id and null to every other
			// call, so only calls with object results can be made on it, because a null answer for
			// a primitive result throws.
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
			Field field = Plugin.class.getDeclaredField("bundle");
			field.setAccessible(true);
			// The bundle field is private in Plugin and is set by reflection; the steps below rely
			// on getDefault() returning this new instance.
			field.set(new ComIbmCicCommonCorePlugin(), bundle);
		}
		// The artifact table of contents traces through the plug-in's tracer, made in start().
		Method createTracer = ComIbmCicCommonCorePlugin.class.getDeclaredMethod("createTracer");
		createTracer.setAccessible(true);
		// The tracer is created on every setup, also when the platform was already running.
		createTracer.invoke(ComIbmCicCommonCorePlugin.getDefault());
		if (RegistryFactory.getRegistry() == null) {
			Object key = new Object();
			// The same key object is both the master and the user token, so it must be passed
			// again to addContribution.
			IExtensionRegistry registry = RegistryFactory.createRegistry(null, key, key);
			// RegistryFactory.getRegistry() now returns this registry to the code under test.
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
			registry.addContribution(new ByteArrayInputStream(TYPES.getBytes(StandardCharsets.UTF_8)),
					ContributorFactorySimple.createContributor("com.ibm.cic.common.core"), false, "types", null, key);
		}
	}

	/** A directory repository as written on disk: its site properties and one offering. */
	private static void makeRepository(File dir) throws Exception {
		// The config file and the Offerings folder holding one .offering file are what the opening
		// reads; the file name repeats the offering's id and version.
		Files.write(new File(dir, "repository.config").toPath(), "LayoutPolicy=P1\nLayoutPolicyVersion=0.0.0.1\n".getBytes(StandardCharsets.UTF_8));
		File offerings = new File(dir, "Offerings");
		offerings.mkdirs();
		Files.write(new File(offerings, "com.example.offering_1.2.0.offering").toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<?metadata version='0.0.4'?>\n"
				+ "<offering id='com.example.offering' version='1.2.0' assemblyId='com.example.assembly' assemblyVersion='1.2.0'>\n"
				+ "  <information name='Example'>An offering.</information>\n"
				+ "</offering>\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void directoryRepositoryIsOpenedByLocationAndItsOfferingsRead(@TempDir File dir) throws Exception {
		makeRepository(dir);
		RepositoryGroup group = new RepositoryGroup("reader");
		// Given a path, the group finds the repository type that opens it and returns the open
		// repository, or null.
		IRepository opened = group.addExistingRepository(dir.getAbsolutePath(), false);
		assertNotNull(opened);
		assertTrue(opened.isOpen());
		assertEquals(DirectoryRepository.REPOSITORY_TYPE, opened.getRepositoryInfo().getType());

		List offerings = group.getAllOfferings(null);
		assertEquals(1, offerings.size());
		assertEquals("com.example.offering", ((IOffering) offerings.get(0)).getIdentity().getId());
		// The lookup matches the exact version, so 1.2.0 is found and 1.3.0 is not.
		assertNotNull(group.findOffering(new SimpleIdentity("com.example.offering"), new Version(1, 2, 0), null));
		assertNull(group.findOffering(new SimpleIdentity("com.example.offering"), new Version(1, 3, 0), null));
		group.removeAllRepositories();
		// Once every repository is removed, the group has no offerings to return.
		assertEquals(0, group.getAllOfferings(null).size());
	}

	@Test
	void createdRepositoryCanBeOpenedAgain(@TempDir File dir) throws Exception {
		RepositoryGroup writer = new RepositoryGroup("writer");
		IRepositoryInfo info = writer.createRepositoryInfo(dir.getName(), DirectoryRepository.REPOSITORY_TYPE, DirectoryRepository.REPOSITORY_VERSION,
				new CicFileLocation(dir.getAbsolutePath()), null);
		assertNotNull(writer.createRepository(info));
		// Creating the repository writes its config file at once.
		assertTrue(new File(dir, "repository.config").isFile());
		writer.removeAllRepositories();

		RepositoryGroup reader = new RepositoryGroup("reader");
		// Like the agent before it adds a location again: forget the files cached while creating.
		reader.getFileCacheManager().resetPathTree(new CicFileLocation(dir.getAbsolutePath()));
		assertNotNull(reader.addExistingRepository(dir.getAbsolutePath(), false));
		// A newly created repository holds no offerings.
		assertEquals(0, reader.getAllOfferings(null).size());
	}

	@Test
	void sitePropertyWithBackslashesReadsBackTheSame(@TempDir File dir) throws Exception {
		RepositoryGroup writer = new RepositoryGroup("writer");
		IRepositoryInfo info = writer.createRepositoryInfo(dir.getName(), DirectoryRepository.REPOSITORY_TYPE, DirectoryRepository.REPOSITORY_VERSION,
				new CicFileLocation(dir.getAbsolutePath()), null);
		IRepository created = writer.createRepository(info);
		// The value contains backslashes, which the Properties format treats as escapes, so it has
		// to be stored escaped to read back unchanged.
		created.getSiteProperties().setProperty("RequireContext", "C:\\sites\\tools");
		created.getSiteProperties().save();
		writer.removeAllRepositories();

		RepositoryGroup reader = new RepositoryGroup("reader");
		// Resetting the cache makes the reader see the saved file and not what the writer cached.
		reader.getFileCacheManager().resetPathTree(new CicFileLocation(dir.getAbsolutePath()));
		IRepository opened = reader.addExistingRepository(dir.getAbsolutePath(), false);
		assertEquals("C:\\sites\\tools", opened.getSiteProperties().getProperty("RequireContext"));
	}

	@Test
	void importOfAContentFileThatCannotBeReadKeepsTheContentJar(@TempDir File dir) throws Exception {
		makeRepository(dir);
		File contentJar = new File(dir, "content.jar");
		// The two bytes are not a complete archive.
		Files.write(contentJar.toPath(), new byte[] { 'P', 'K' });
		IRepository opened = new RepositoryGroup("writer").addExistingRepository(dir.getAbsolutePath(), false);
		// The import fails because its source file is missing, and the content jar that was
		// already there must survive.
		assertFalse(opened.importP2Repository(new File(dir, "missing.xml"), null).isOK());
		assertTrue(contentJar.isFile());
	}

	@Test
	void locationWithoutRepositoryIsNotAdded(@TempDir File dir) {
		RepositoryGroup group = new RepositoryGroup("g");
		// A folder with no repository gives null and leaves the group empty.
		assertNull(group.addExistingRepository(new File(dir, "missing").getAbsolutePath(), false));
		assertEquals(0, group.size());
	}

	@Test
	void sameLocationIsSharedAndClosedWithTheLastGroup(@TempDir File dir) throws Exception {
		RepositoryGroup first = new RepositoryGroup("first");
		IRepositoryInfo info = first.createRepositoryInfo(dir.getName(), DirectoryRepository.REPOSITORY_TYPE, DirectoryRepository.REPOSITORY_VERSION,
				new CicFileLocation(dir.getAbsolutePath()), null);
		IRepository a = first.createRepository(info);
		RepositoryGroup second = new RepositoryGroup("second");
		// Adding an already open repository to another group returns the same instance.
		IRepository b = second.addExistingRepository(a, false);
		assertSame(a, b);

		first.removeRepository(a);
		// The repository stays open while any group still holds it and closes when the last one
		// removes it.
		assertTrue(b.isOpen());
		second.removeRepository(b);
		assertTrue(!b.isOpen());
	}
}
