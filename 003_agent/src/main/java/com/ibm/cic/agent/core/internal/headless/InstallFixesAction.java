package com.ibm.cic.agent.core.internal.headless;

/**
 * Which fixes are installed along with an offering: the value of the
 * installFixes attribute and of the -installFixes option.
 */
public final class InstallFixesAction {

	public static final InstallFixesAction NONE = new InstallFixesAction("none"); //$NON-NLS-1$
	public static final InstallFixesAction RECOMMENDED = new InstallFixesAction("recommended"); //$NON-NLS-1$
	public static final InstallFixesAction ALL = new InstallFixesAction("all"); //$NON-NLS-1$

	private static final InstallFixesAction[] VALUES = { NONE, RECOMMENDED, ALL };

	private final String name;

	private InstallFixesAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	private static InstallFixesAction find(String name) {
		if (name != null) {
			for (int i = 0; i < VALUES.length; i++) {
				if (VALUES[i].name.equalsIgnoreCase(name.trim()))
					return VALUES[i];
			}
		}
		return null;
	}

	public static boolean isValidInstallFixesString(String name) {
		return find(name) != null;
	}

	/**
	 * Returns the action named, or the default when the name is null or not
	 * valid: no fixes when a version was given, all fixes otherwise.
	 */
	public static InstallFixesAction getInstallFixesAction(String name, boolean versionSpecified) {
		InstallFixesAction action = find(name);
		if (action != null)
			return action;
		return versionSpecified ? NONE : ALL;
	}

	public static InstallFixesAction getInstallFixesAction(String name) {
		return getInstallFixesAction(name, false);
	}
}
