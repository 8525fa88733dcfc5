package com.ibm.cic.common.core.utils;

/**
 * Message binding for code that runs with or without the OSGi framework; it binds the same way
 * as {@link org.eclipse.osgi.util.NLS}.
 */
public class NLS {

	public static String bind(String message, Object binding) {
		return org.eclipse.osgi.util.NLS.bind(message, binding);
	}

	public static String bind(String message, Object binding1, Object binding2) {
		return org.eclipse.osgi.util.NLS.bind(message, binding1, binding2);
	}

	public static String bind(String message, Object[] bindings) {
		return org.eclipse.osgi.util.NLS.bind(message, bindings);
	}
}
