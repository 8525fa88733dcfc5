package com.ibm.cic.common.core.model.utils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The os, ws and arch triples the program runs on.
 */
public class SupportedPlatforms {

	private static final SupportedPlatforms INSTANCE = new SupportedPlatforms();

	private static final String[][] PLATFORMS = {
			{ "win32", "win32", "x86" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "win32", "win32", "x86_64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "linux", "gtk", "x86" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "linux", "gtk", "x86_64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "linux", "gtk", "ppc" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "linux", "gtk", "ppc64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "linux", "gtk", "s390" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "linux", "gtk", "s390x" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "solaris", "gtk", "sparc" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "solaris", "gtk", "x86" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "aix", "motif", "ppc" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "aix", "gtk", "ppc" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "aix", "motif", "ppc64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "aix", "gtk", "ppc64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "hpux", "motif", "ia64_32" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "hpux", "gtk", "ia64_32" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "hpux", "motif", "ia64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "hpux", "gtk", "ia64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "hpux", "motif", "PA_RISC" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "macosx", "cocoa", "x86" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ "macosx", "cocoa", "x86_64" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	public static SupportedPlatforms getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the window systems supported on os and arch, in table order; empty when none
	 */
	public Set<String> getWsValues(String os, String arch) {
		Set<String> result = new LinkedHashSet<String>(2);
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (PLATFORMS[i][0].equals(os) && PLATFORMS[i][2].equals(arch))
				result.add(PLATFORMS[i][1]);
		}
		return Collections.unmodifiableSet(result);
	}

	/**
	 * @return the operating systems of the table, in table order
	 */
	public Set<String> getOsValues() {
		Set<String> result = new LinkedHashSet<String>();
		for (int i = 0; i < PLATFORMS.length; i++)
			result.add(PLATFORMS[i][0]);
		return Collections.unmodifiableSet(result);
	}

	/**
	 * @return the architectures supported on os, in table order; empty when none
	 */
	public Set<String> getArchValues(String os) {
		Set<String> result = new LinkedHashSet<String>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (PLATFORMS[i][0].equals(os))
				result.add(PLATFORMS[i][2]);
		}
		return Collections.unmodifiableSet(result);
	}

	/**
	 * @return every supported platform as a row { ws, os, arch }, in table order
	 */
	public String[][] getAllSupportedPlatforms() {
		String[][] result = new String[PLATFORMS.length][];
		for (int i = 0; i < PLATFORMS.length; i++)
			result[i] = new String[] { PLATFORMS[i][1], PLATFORMS[i][0], PLATFORMS[i][2] };
		return result;
	}

	private SupportedPlatforms() {
	}
}
