package com.ibm.cic.common.core.auth;

import java.util.StringTokenizer;

/**
 * Tells which store keeps saved credentials.
 */
public class AuthorizationInfo {

	static final String KEYRING_ARGUMENT = "-keyring"; //$NON-NLS-1$

	/**
	 * The value that follows option in the platform's command line (system property
	 * eclipse.commands, one argument a line), or null.
	 */
	static String getPlatformArgument(String option) {
		String commands = System.getProperty("eclipse.commands"); //$NON-NLS-1$
		if (commands == null)
			return null;
		StringTokenizer st = new StringTokenizer(commands, "\r\n"); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			if (option.equalsIgnoreCase(st.nextToken().trim()))
				return st.hasMoreTokens() ? st.nextToken().trim() : ""; //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * True when the platform was started with a legacy keyring file (-keyring), which then keeps
	 * the credentials instead of the secure storage.
	 */
	public static boolean isLegacyKeyringActive() {
		return getPlatformArgument(KEYRING_ARGUMENT) != null;
	}
}
