package com.ibm.cic.common.core.definitions;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The architectures a profile can have (the OSGi arch names), as pairs of the 32 bit and the 64 bit name of one
 * processor family.
 */
public class ProfileArch {

	private static final String[][] PAIRS = {
		{ "x86", "x86_64" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "ppc", "ppc64" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "s390", "s390x" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "ia64_32", "ia64" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "sparc", "sparcv9" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "arm", "aarch64" }, //$NON-NLS-1$ //$NON-NLS-2$
	};

	private static int[] find(String arch) {
		for (int i = 0; i < PAIRS.length; i++)
			for (int j = 0; j < 2; j++)
				if (PAIRS[i][j].equals(arch))
					return new int[] { i, j };
		return null;
	}

	/**
	 * The 32 bit name of the family of arch; arch itself when it is unknown.
	 */
	public static String get32bitArch(String arch) {
		int[] at = find(arch);
		return at == null ? arch : PAIRS[at[0]][0];
	}

	/**
	 * The 64 bit name of the family of arch; arch itself when it is unknown.
	 */
	public static String get64bitArch(String arch) {
		int[] at = find(arch);
		return at == null ? arch : PAIRS[at[0]][1];
	}

	public static boolean is64bitArch(String arch) {
		int[] at = find(arch);
		return at != null && at[1] == 1;
	}

	public static Set<String> getArchitectures() {
		Set<String> set = new LinkedHashSet<String>();
		for (int i = 0; i < PAIRS.length; i++)
			set.addAll(Arrays.asList(PAIRS[i]));
		return Collections.unmodifiableSet(set);
	}

	public static Set<String> get64bitArchitectures() {
		Set<String> set = new LinkedHashSet<String>();
		for (int i = 0; i < PAIRS.length; i++)
			set.add(PAIRS[i][1]);
		return Collections.unmodifiableSet(set);
	}
}
