package com.ibm.cic.common.core.utils;

import org.osgi.framework.Version;

/**
 * Utility that splits ids and version where the version is delimited
 * with an underscore
 */
public class SplitIdVersionUtil {
	/**
	 * Splits a string of the form ID_VERSION into the id and the version.
	 * The id may contain embedded underscores.  The underscore preceding the
	 * last dot is tried first; if that does not yield a valid version, the
	 * last underscore is tried.
	 * @param nameAndVersion
	 * @return Object[] where element 0 is the name (or full arg) and element
	 * one is a Version (if determinable) and version is null if none from the
	 * source string
	 */
	public static Object[] splitIdUnderscoreVersion(String nameAndVersion) {
		//first search for the dot, the underscore preceeding it
		// is likely version related or arch
		// (like win32_win32_x86_1,0,6-v2.3.1-A3-6EH1 =id + version)
		// so pick one BEFORE that, likely the version data
		final char dot = 0x2e;
		// For a_b_1.0 the underscore before the last dot splits into a_b and 1.0.
		final char underscore = 0x5f;
		int last_underscore = -1;
		int index;
		int last_dot = nameAndVersion.lastIndexOf(dot);
		if (-1 == last_dot) {
			last_underscore = nameAndVersion.lastIndexOf(underscore);
			index = last_underscore;
		}
		else {
			// this index should be at least one character before the _
			// if there is a problem
			int last_underscore_before_dot = nameAndVersion.lastIndexOf(underscore, last_dot - 1);
			if (last_underscore_before_dot == -1) {
				last_underscore = nameAndVersion.lastIndexOf(underscore);
				index = last_underscore;
			}
			else {
				index = last_underscore_before_dot;
			}
		}
		
		if (index != -1) {
			String name = nameAndVersion.substring(0, index);
			String versionText = nameAndVersion.substring(index + 1);
			try {
				// Version throws IllegalArgumentException for non-numeric parts, which sends
				// control to the fallback split.
				Version version = new Version(versionText);
				return new Object[]{name, version};
			}
			catch (IllegalArgumentException argEx) {
				// no good, may not be a version
				// index must have been misguided
				
				// search within last_underscore
				if (last_underscore == -1) {
					// The fallback runs only when the first try used the underscore before a dot;
					// otherwise the last underscore was already tried.
					last_underscore = nameAndVersion.lastIndexOf(underscore);
					// if it is the same underscore there is no other way to split
					if (last_underscore != index) {
						// there is one... check it out
						index = last_underscore;
						name = nameAndVersion.substring(0, index);
						versionText = nameAndVersion.substring(index + 1);
						try {
							Version version = new Version(versionText);
							return new Object[]{name, version};
						}
						catch (IllegalArgumentException argEx2) {
							// fall through to blind blob
						}
					}
				}
			}
		}
		// no version found, return with the nameAndVersion as the name
		Object[] result = new Object[2];
		// Element 1 stays null, meaning no version could be parsed.
		result[0] = nameAndVersion;
		return result;
	}

}
