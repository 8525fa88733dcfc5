package com.ibm.cic.common.core.model;

/**
 * The install phases an installable unit goes through, with the names used for them in the
 * metadata (the <code>phases</code> attribute). Phases below 40 install, the others undo them.
 */
public final class Phases {

	private static final int[] PHASES = { 10, 21, 30, 40, 51, 60 };
	private static final String[] NAMES = { "pre_install_configure", "install", "post_install_configure", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"pre_uninstall_configure", "uninstall", "post_uninstall_configure" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Phases() {
	}

	public static int[] getAllPhases() {
		return PHASES.clone();
	}

	/**
	 * Returns the name of the phase, or null for an unknown phase.
	 */
	public static String phaseToName(int phase) {
		for (int i = 0; i < PHASES.length; i++) {
			if (PHASES[i] == phase) {
				return NAMES[i];
			}
		}
		return null;
	}

	/**
	 * Returns the phase with the given name, or -1 for an unknown name.
	 */
	public static int nameToPhase(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return PHASES[i];
			}
		}
		return -1;
	}

	public static boolean isInstallationPhase(int phase) {
		return phaseToName(phase) != null && phase < 40;
	}

	public static boolean isUninstallationPhase(int phase) {
		return phaseToName(phase) != null && phase >= 40;
	}
}
