package com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.osgi.framework.Version;

/**
 * Finds the bundles named in an osgi.bundles list on disk.
 */
public class BundleSearch {

	private static final String REFERENCE = "reference:"; //$NON-NLS-1$
	private static final String FILE_SCHEME = "file:"; //$NON-NLS-1$

	/**
	 * Finds a bundle of osgi.bundles: "reference:file:path" or "file:path" (a relative path is taken
	 * relative to the folder holding the plugins folder), or a bare symbolic name, for which the
	 * highest version in the plugins folder is taken.
	 *
	 * @return the file URL of the bundle, or null when it is not on disk
	 */
	public static URL searchForBundle(String location, String pluginFolder) throws MalformedURLException {
		String name = location.startsWith(REFERENCE) ? location.substring(REFERENCE.length()) : location;
		if (name.startsWith(FILE_SCHEME)) {
			File file = new File(name.substring(FILE_SCHEME.length()));
			if (!file.isAbsolute() && pluginFolder.length() > 0)
				file = new File(new File(pluginFolder).getParentFile(), file.getPath());
			return file.exists() ? file.toURL() : null;
		}
		if (name.indexOf(':') >= 0 || pluginFolder.length() == 0)
			return null;
		File[] candidates = new File(pluginFolder).listFiles();
		File found = null;
		Version foundVersion = null;
		for (int i = 0; candidates != null && i < candidates.length; i++) {
			String candidate = candidates[i].getName();
			if (candidate.endsWith(".jar")) //$NON-NLS-1$
				candidate = candidate.substring(0, candidate.length() - 4);
			Object[] nameAndVersion = getActualBundleNameAndVersion(candidate);
			if (!name.equals(nameAndVersion[0]))
				continue;
			Version version = nameAndVersion[1] == null ? Version.emptyVersion : (Version) nameAndVersion[1];
			if (found == null || version.compareTo(foundVersion) > 0) {
				found = candidates[i];
				foundVersion = version;
			}
		}
		return found == null ? null : found.toURL();
	}

	/**
	 * Splits "name_version" at the first '_' that is followed by a valid version, so names may hold
	 * '_' too: "a.b.x86_64_1.0.0" gives "a.b.x86_64" and 1.0.0.
	 *
	 * @return { String name, Version version }; the version is null when there is none
	 */
	public static Object[] getActualBundleNameAndVersion(String nameAndVersion) {
		int index = nameAndVersion.indexOf('_');
		while (index > 0) {
			try {
				Version version = new Version(nameAndVersion.substring(index + 1));
				return new Object[] { nameAndVersion.substring(0, index), version };
			} catch (IllegalArgumentException e) {
				index = nameAndVersion.indexOf('_', index + 1);
			}
		}
		return new Object[] { nameAndVersion, null };
	}
}
