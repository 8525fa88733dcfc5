/*
 * Checks how BundleSearch splits a bundle file name into name and version. It also checks how
 * BundleSearch locates a bundle in a plugins folder, either by plain name or by a reference:file:
 * entry.
 */
package com.ibm.cic.agent.internal.adapters.eclipse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleSearch;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/**
 * Finding the bundles of an osgi.bundles list of config.ini in the plugins folder.
 */
class BundleSearchTest {

	@TempDir
	Path eclipse;

	@Test
	void nameAndVersionSplitAtTheUnderscoreBeforeTheVersion() {
		// The underscore inside x86_64 stays in the name; the split comes at the underscore before
		// 1.0.0.v2009.
		assertArrayEquals(new Object[] { "org.eclipse.core.filesystem.linux.x86_64", new Version("1.0.0.v2009") },
				BundleSearch.getActualBundleNameAndVersion("org.eclipse.core.filesystem.linux.x86_64_1.0.0.v2009"));
		// With no version part, the version slot is null.
		assertArrayEquals(new Object[] { "org.eclipse.osgi", null }, BundleSearch.getActualBundleNameAndVersion("org.eclipse.osgi"));
	}

	@Test
	void bundlesAreFoundByNameOrByReference() throws Exception {
		Path plugins = Files.createDirectories(eclipse.resolve("plugins"));
		Files.createFile(plugins.resolve("org.foo_1.0.0.jar"));
		Files.createDirectories(plugins.resolve("org.foo_1.2.0"));
		Files.createFile(plugins.resolve("org.foobar_9.0.0.jar"));
		String folder = plugins.toFile().getPath() + File.separator;

		// By name, the folder org.foo_1.2.0 is expected over the older jar. org.foobar_9.0.0.jar
		// is not taken, although it shares the prefix and has a higher version. A reference names
		// one exact file and gives null when that file is absent.
		assertEquals(plugins.resolve("org.foo_1.2.0").toFile().toURL(), BundleSearch.searchForBundle("org.foo", folder));
		assertEquals(plugins.resolve("org.foo_1.0.0.jar").toFile().toURL(),
				BundleSearch.searchForBundle("reference:file:plugins/org.foo_1.0.0.jar", folder));
		assertNull(BundleSearch.searchForBundle("org.bar", folder));
		assertNull(BundleSearch.searchForBundle("reference:file:plugins/org.foo_2.0.0.jar", folder));
	}
}
