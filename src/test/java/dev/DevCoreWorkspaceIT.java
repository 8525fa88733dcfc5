package dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The dev core's jobs inside the laid-out Equinox (target/eclipse, its config.ini) with a workspace
 * of the test: the framework runs in this JVM and the jobs are called through the bundles' classes.
 */
class DevCoreWorkspaceIT {

	private static final String REPO = new File("src/test/resources/agent/repo").getAbsolutePath();

	@TempDir
	static File work;

	private static BundleContext context;

	@BeforeAll
	static void startFramework() throws Exception {
		File home = new File("target/eclipse").getAbsoluteFile();
		File conf = new File(work, "configuration");
		conf.mkdirs();
		Files.copy(new File(home, "configuration/config.ini").toPath(), new File(conf, "config.ini").toPath());
		System.setProperty("osgi.install.area", home.toURI().toString());
		System.setProperty("osgi.configuration.area", conf.toURI().toString());
		System.setProperty("osgi.instance.area", new File(work, "ws").toURI().toString());
		System.setProperty("osgi.syspath", new File(home, "plugins").getPath());
		System.setProperty("eclipse.ignoreApp", "true");
		System.setProperty("osgi.noShutdown", "true");
		System.setProperty("com.ibm.cic.dev.nlmatcher", "matcherFromProperty");
		System.setProperty("com.ibm.cic.dev.nlset", "setFromProperty");
		context = EclipseStarter.startup(new String[0], null);
	}

	@AfterAll
	static void stopFramework() throws Exception {
		EclipseStarter.shutdown();
	}

	private static Class<?> type(String bundle, String name) throws Exception {
		for (Bundle b : context.getBundles())
			if (bundle.equals(b.getSymbolicName()))
				return b.loadClass(name);
		throw new ClassNotFoundException(name);
	}

	/** Calls the public method of the name that takes the arguments. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(target, args);
				} catch (IllegalArgumentException e) {
					// another overload
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object devCore() throws Exception {
		return type("com.ibm.cic.dev.core", "com.ibm.cic.dev.core.CICDevCore").getMethod("getDefault").invoke(null);
	}

	/**
	 * A project given the repository nature (for a repository outside the workspace) is built by its
	 * builder: the repository's metadata is cached in the project.
	 */
	@Test
	void repositoryProjectIsBuiltByItsBuilder() throws Exception {
		Object workspace = type("org.eclipse.core.resources", "org.eclipse.core.resources.ResourcesPlugin").getMethod("getWorkspace").invoke(null);
		Object project = call(call(workspace, "getRoot"), "getProject", "repo");
		call(project, "create", new Object[] { null });
		call(project, "open", new Object[] { null });
		Object options = type("com.ibm.cic.dev.core", "com.ibm.cic.dev.core.RepositoryProjectOptions").getConstructor().newInstance();
		options.getClass().getField("Location").set(options, REPO);
		options.getClass().getField("Type").set(options, (byte) 2);
		call(devCore(), "configureRepositoryProject", project, options);
		assertTrue((Boolean) call(project, "hasNature", "com.ibm.cic.dev.core.repositoryNature"));

		call(project, "build", 6, null); // a full build
		File cache = new File(work, "ws/repo/.cache");
		assertTrue(new File(cache, "repository.config").isFile(), Arrays.toString(cache.list()));
		// the cache holds the repository's two offerings (in the cache's own format, one jar each)
		TreeSet<String> cached = new TreeSet<String>(Arrays.asList(new File(cache, "Offerings").list()));
		assertTrue(cached.contains("com.example.tool_1.0.0.jar") && cached.contains("com.example.tool_2.0.0.jar"), cached.toString());
	}

	/** The simplified API reads the offerings of the repository that the agent lists (com.example.tool 1.0.0 and 2.0.0). */
	@Test
	void simplifiedApiReadsARepository() throws Exception {
		Object api = type("com.ibm.cic.dev.core", "com.ibm.cic.dev.core.simplified.api.SimplifiedAPI").getConstructor().newInstance();
		Object monitor = type("org.eclipse.equinox.common", "org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance();
		Object source = call(api, "createMetadataSource", new File(REPO), monitor);
		Object offerings = call(source, "getOfferings", monitor);
		TreeSet<String> read = new TreeSet<String>();
		for (int i = 0; i < Array.getLength(offerings); i++) {
			Object o = Array.get(offerings, i);
			read.add(call(call(o, "getIdentity"), "getId") + "_" + call(o, "getVersion"));
		}
		assertEquals(new TreeSet<String>(Arrays.asList("com.example.tool_1.0.0", "com.example.tool_2.0.0")), read);
		assertTrue(((java.util.List<?>) api.getClass().getField("fStatus").get(api)).isEmpty());
	}

	/** The NL configuration takes its matcher and NL set from the system properties. */
	@Test
	void nlConfigurationReadsItsSystemProperties() throws Exception {
		Object model = type("com.ibm.cic.dev.core", "com.ibm.cic.dev.p2.nl.NLConfigModel").getConstructor().newInstance();
		assertEquals("matcherFromProperty", call(model, "getMatcherId"));
		assertEquals("setFromProperty", call(model, "getMappingScheme"));
		// the map and matcher the dev core registers: the ies NL groups and the default matcher
		call(model, "setMatcherId", "default");
		call(model, "setMappingScheme", "ies");
		Object handler = type("com.ibm.cic.dev.core", "com.ibm.cic.dev.p2.nl.NLConfigHandler").getConstructors()[0].newInstance(model);
		assertTrue((Boolean) call(call(handler, "initialize"), "isOK"));
		Object matcher = call(handler, "getMatcher");
		assertEquals(true, call(matcher, "isNLFeature", "org.eclipse.jdt.nl1"));
		assertEquals("org.eclipse.jdt", call(matcher, "getHostFeatureId", "org.eclipse.jdt.nl1"));
	}

	/**
	 * The compare rules contributed to com.ibm.cic.dev.core.CompareRule: an offering whose
	 * metadata changed must change its version (the version attribute itself is ignored), unless
	 * the rule is set off.
	 */
	@Test
	void compareRulesCheckOfferingVersions() throws Exception {
		String dev = "com.ibm.cic.dev.core";
		Object xml = type(dev, "com.ibm.cic.common.xml.core.CicXMLCore").getConstructor().newInstance();
		Object same = offering(xml, "1.0.0", "a1");
		assertEquals(4, severity(xml, offering(xml, "1.0.0", "a1"), offering(xml, "1.0.0", "a2"), null)); // changed, same version
		assertEquals(0, severity(xml, same, offering(xml, "2.0.0", "a2"), null)); // changed, new version
		assertEquals(0, severity(xml, same, offering(xml, "1.0.0", "a1"), null)); // unchanged
		assertEquals(0, severity(xml, same, offering(xml, "1.0.0", "a2"), "disable.offering")); // rule set off
	}

	/** A second generate gives the same offering or assembly, its features, selectors and includes once. */
	@Test
	void generatorsWriteTheSameDocumentTwice() throws Exception {
		String dev = "com.ibm.cic.dev.core";
		Class<?> factory = type(dev, "com.ibm.cic.dev.core.gen.GeneratorFactory");
		Object off = factory.getMethod("newOfferingGenerator", Version.class).invoke(null, (Object) null);
		call(off, "setIdentity", "com.example.tool", "1.0.0");
		Constructor<?> feature = type(dev, "com.ibm.cic.dev.core.gen.model.Feature").getConstructors()[0];
		Object kind = feature.getParameterTypes()[4].getField("REQUIRED_VISIBLE").get(null);
		call(call(off, "getRootFeatureGroup"), "addFeature", feature.newInstance("main", "main", "Main", null, kind));
		assertEquals(call(off, "generate"), call(off, "generate"));

		Object asm = factory.getMethod("newAssemblyGenerator", Version.class).invoke(null, (Object) null);
		call(asm, "setId", "com.example.assembly");
		call(asm, "setVersion", new Version(1, 0, 0));
		call(asm, "addSelector", type(dev, "com.ibm.cic.dev.core.gen.model.Selector").getConstructor(String.class).newInstance("main"));
		call(asm, "addIncludedShareableEntity", type(dev, "com.ibm.cic.dev.core.gen.model.IncludedShareableEntity").getConstructor(String.class).newInstance("com.example.se"));
		assertEquals(call(asm, "generate"), call(asm, "generate"));
	}

	private static Object offering(Object xml, String version, String assembly) throws Exception {
		Object item = call(xml, "createItem", "offering");
		call(item, "setAttributeValue", "id", "com.example.tool");
		call(item, "setAttributeValue", "version", version);
		call(item, "setAttributeValue", "assemblyId", assembly);
		Object off = type("com.ibm.cic.dev.core", "com.ibm.cic.dev.core.model.internal.SourceOffering").getConstructors()[0].newInstance(null, null, null);
		call(off, "setXMLTextModelItem", item);
		return off;
	}

	/** The severity of the comparison of the offerings by the active rules. */
	private static int severity(Object xml, Object source, Object target, String property) throws Exception {
		String dev = "com.ibm.cic.dev.core";
		Object delta = call(type(dev, "com.ibm.cic.common.xml.core.delta.XMLDeltaProcessor").getConstructor().newInstance(), "compute",
				call(source, "getXMLTextModelItem"), call(target, "getXMLTextModelItem"));
		Object entry = type(dev, "com.ibm.cic.dev.core.delta.model.internal.DeltaEntry").getConstructors()[0].newInstance(source, target, delta);
		Object config = type(dev, "com.ibm.cic.dev.core.delta.model.internal.CompareConfiguration").getConstructor().newInstance();
		if (property != null)
			call(config, "setProperty", property);
		Object check = type(dev, "com.ibm.cic.dev.core.delta.MetadataAPIDeltaCheck").getConstructors()[0].newInstance(config);
		return (Integer) call(call(check, "check", entry), "getSeverity");
	}
}
