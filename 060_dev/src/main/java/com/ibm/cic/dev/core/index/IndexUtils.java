/*
 * Static helpers for the index: parsing strings into versions and ranges, picking the
 * highest-versioned entry, and mapping artifact type names to flags.
 */
package com.ibm.cic.dev.core.index;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class IndexUtils {

	/**
	 * Returns null for null or unparseable input instead of throwing.
	 */
	public static Version safeToVersion(String ver) {
		if (ver == null)
			return null;
		try {
			return new Version(ver);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Returns null for null input or a tolerance the VersionRange constructor rejects.
	 */
	public static VersionRange safeToRange(String tolerance) {
		if (tolerance == null)
			return null;
		try {
			return new VersionRange(tolerance);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Entries with a null version are skipped. The result is null for an empty array or when every
	 * version is null; on equal versions the first one found is kept.
	 */
	public static IContentEntry getHighest(IContentEntry[] values) {
		IContentEntry highest = null;
		for (int i = 0; i < values.length; i++) {
			if (highest == null && values[i].getVersion() != null) {
				highest = values[i];
			} else if (values[i].getVersion() != null && values[i].getVersion().compareTo(highest.getVersion()) > 0) {
				highest = values[i];
			}
		}
		return highest;
	}
	
	/**
	 * Returns only the kind flag, without the ARTIFACT bit, or -1 for any other string, null
	 * included.
	 */
	public static int getIndexTypeFromTypeStr(String type) {
		if ("plugin".equals(type)) {
			return IIndexTypes.PLUGIN;
		}
		if ("feature".equals(type)) {
			return IIndexTypes.FEATURE;
		}
		if ("file".equals(type)) {
			return IIndexTypes.AFILE;
		}
		if ("zip".equals(type)) {
			return IIndexTypes.NATIVE;
		}
		return -1;
	}
}
