package com.ibm.cic.common.core.utils;

/**
 * Checks of conditions the code relies on; a failed check is a programming error and throws
 * IllegalStateException.
 */
public class Check {

	public static void isTrue(boolean condition) {
		if (!condition)
			throw new IllegalStateException("Check failed"); //$NON-NLS-1$
	}

	public static void notNull(Object object) {
		if (object == null)
			throw new IllegalStateException("Unexpected null"); //$NON-NLS-1$
	}

	/**
	 * Fails when condition holds; the message is message bound to param.
	 */
	public static void notTrue(boolean condition, String message, Object param) {
		if (condition)
			throw new IllegalStateException(NLS.bind(message, param));
	}
}
