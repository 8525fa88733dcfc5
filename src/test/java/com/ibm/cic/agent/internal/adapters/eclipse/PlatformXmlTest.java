/*
 * Checks that the platform configuration reads, changes and writes platform.xml, using a temporary
 * directory laid out like an Eclipse install. eclipseShaped builds the layout: two plug-in jars
 * and one plug-in directory, a feature directory, and a platform.xml with one site. Each test then
 * calls load to get a PlatformConfiguration. It inspects the plug-in path, the feature entries or
 * the change stamp, or it edits sites and features, saves, and loads a second instance to compare.
 * eclipseShaped must run before load(false), because without platform.xml only load(true)
 * succeeds.
 */
package com.ibm.cic.agent.internal.adapters.eclipse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.eclipse.internals.update.configurator.PlatformConfiguration;
import com.ibm.cic.eclipse.internals.update.configurator.SiteEntry;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.update.configurator.IPlatformConfiguration;
import org.eclipse.update.configurator.IPlatformConfiguration.ISitePolicy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * platform.xml of an Eclipse-shaped directory, read, changed and written by the configurator the
 * adaptor uses for configurations that are not the running one.
 */
class PlatformXmlTest {

	/**
	 * JUnit makes a new directory for each test and deletes it afterwards, so each test starts
	 * with an empty install root.
	 */
	@TempDir
	Path eclipse;

	private File platformXml() {
		return eclipse.resolve("configuration/org.eclipse.update/platform.xml").toFile();
	}

	/**
	 * The site uses the USER-EXCLUDE policy and lists plugins/c_1.0.0.jar. Of the three plug-ins
	 * on disk, only a_1.0.0.jar and the b_2.0.0 directory should therefore reach the plug-in path.
	 * Feature f is marked primary, which the first test reads back.
	 */
	private void eclipseShaped() throws IOException {
		Files.createDirectories(eclipse.resolve("plugins/b_2.0.0"));
		Files.createFile(eclipse.resolve("plugins/a_1.0.0.jar"));
		Files.createFile(eclipse.resolve("plugins/c_1.0.0.jar"));
		Files.createDirectories(eclipse.resolve("features/f_1.0.0"));
		// The parent directories are created first because Files.writeString throws when the
		// directory it writes into does not exist.
		Files.createDirectories(platformXml().getParentFile().toPath());
		Files.writeString(platformXml().toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<config date=\"1\" transient=\"false\" version=\"3.0\">\n"
				+ "<site enabled=\"true\" policy=\"USER-EXCLUDE\" updateable=\"true\" url=\"platform:/base/\" list=\"plugins/c_1.0.0.jar\">\n"
				+ "<feature id=\"f\" url=\"features/f_1.0.0/\" version=\"1.0.0\" primary=\"true\">\n</feature>\n"
				+ "</site>\n</config>\n");
	}

	/**
	 * The first URL is platform.xml and the second is the install root. createIfMissing decides
	 * whether a missing platform.xml gives an empty configuration or makes the constructor throw.
	 */
	private PlatformConfiguration load(boolean createIfMissing) throws Exception {
		return new PlatformConfiguration(platformXml().toURI().toURL(), eclipse.toUri().toURL(), createIfMissing, false);
	}

	/**
	 * Each URL is reduced to its last path element, and the names are sorted. Assertions then
	 * depend neither on the order the configuration returns nor on the temporary path. For
	 * example, a URL ending in plugins/b_2.0.0/ gives b_2.0.0, because File drops the trailing
	 * separator.
	 */
	private static List<String> names(URL[] urls) {
		return Arrays.stream(urls).map(u -> new File(u.getFile()).getName()).sorted().collect(Collectors.toList());
	}

	@Test
	void excludedPluginsAreLeftOutOfThePluginPath() throws Exception {
		eclipseShaped();
		PlatformConfiguration config = load(false);

		// c_1.0.0.jar is absent only because the site's exclude list names it; the jar itself
		// exists on disk.
		assertEquals(List.of("a_1.0.0.jar", "b_2.0.0"), names(config.getPluginPath()));
		assertEquals("1.0.0", config.findConfiguredFeatureEntry("f").getFeatureVersion());
		assertEquals("f", config.getPrimaryFeatureIdentifier());
	}

	@Test
	void siteAndFeatureChangesSurviveSaveAndReload() throws Exception {
		eclipseShaped();
		Path ext = Files.createDirectories(eclipse.resolve("ext"));
		Files.createDirectories(ext.resolve("features/g_2.0.0"));
		Files.createFile(Files.createDirectories(ext.resolve("plugins")).resolve("p_1.0.0.jar"));
		PlatformConfiguration config = load(false);

		URL extUrl = ext.toUri().toURL();
		// Adds ext as a second site with USER_INCLUDE listing p_1.0.0.jar, so p is the one plug-in
		// this site contributes.
		config.configureSite(config.createSiteEntry(extUrl,
				config.createSitePolicy(ISitePolicy.USER_INCLUDE, new String[] { "plugins/p_1.0.0.jar" })));
		config.configureFeatureEntry(config.createFeatureEntry("g", "2.0.0", "g.plugin", "2.0.0", false, null, null));
		// f is unconfigured through a new entry with the same id and version, so the lookup by id
		// after reloading must return null.
		config.unconfigureFeatureEntry(config.createFeatureEntry("f", "1.0.0", null, false, null, null));
		// The transient flag is set before save so that the reloaded instance can show it was
		// written to the file.
		config.isTransient(true);
		config.save();

		PlatformConfiguration reloaded = load(false);
		// There are two sites: the base site from the original platform.xml and the added ext
		// site.
		assertEquals(2, reloaded.getConfiguredSites().length);
		assertNull(reloaded.findConfiguredFeatureEntry("f"));
		IPlatformConfiguration.IFeatureEntry g = reloaded.findConfiguredFeatureEntry("g");
		assertEquals("g.plugin", g.getFeaturePluginIdentifier());
		IPlatformConfiguration.ISiteEntry extSite = reloaded.findConfiguredSite(extUrl);
		// The ext site's feature list comes from the directory found on disk under ext/features,
		// written with a trailing slash.
		assertArrayEquals(new String[] { "features/g_2.0.0/" }, extSite.getFeatures());
		assertEquals(ISitePolicy.USER_INCLUDE, extSite.getSitePolicy().getType());
		// p from the ext site joins a and b from the base site, while c is still excluded by the
		// base site's list.
		assertEquals(List.of("a_1.0.0.jar", "b_2.0.0", "p_1.0.0.jar"), names(reloaded.getPluginPath()));
		assertTrue(reloaded.isTransient());
	}

	@Test
	void aMissingPlatformXmlIsEmptyOnlyWhenAskedFor() throws Exception {
		// In an empty temporary directory, load(true) gives a configuration with zero sites, while
		// load(false) throws.
		assertEquals(0, load(true).getConfiguredSites().length);
		assertThrows(Exception.class, () -> load(false));
	}

	@Test
	void pluginsAddedOnDiskChangeTheChangeStamp() throws Exception {
		eclipseShaped();
		PlatformConfiguration config = load(false);
		// The stamp is taken before d_1.0.0.jar appears. refresh rescans the plug-ins, so both the
		// stamp and the plug-in path must change.
		long before = config.getChangeStamp();
		Files.createFile(eclipse.resolve("plugins/d_1.0.0.jar"));
		config.refresh();

		assertTrue(before != config.getChangeStamp());
		assertTrue(names(config.getPluginPath()).contains("d_1.0.0.jar"));
	}

	@Test
	void theChangeStampOfASavedConfigurationIsTheOneReadBack() throws Exception {
		eclipseShaped();
		PlatformConfiguration config = load(false);
		// The base site read from platform.xml is removed here and replaced by an entry built in
		// code.
		config.unconfigureSite(config.getConfiguredSites()[0]);
		// A plain JVM has no handler for the platform: protocol, so new URL would throw
		// MalformedURLException without one. The handler passed here exists only so that this URL
		// can be built.
		SiteEntry base = (SiteEntry) config.createSiteEntry(new URL(null, "platform:/base/", new java.net.URLStreamHandler() {
			protected java.net.URLConnection openConnection(URL u) {
				return null;
			}
		}), config.createSitePolicy(ISitePolicy.USER_EXCLUDE, new String[] { "plugins/a_1.0.0.jar" }));
		base.noPlugins();
		base.initialized();
		config.configureSite(base);
		config.save();

		// A fresh load of the saved file must report the same change stamp that the saving
		// instance holds.
		assertEquals(config.getChangeStamp(), load(false).getChangeStamp());
	}
}
