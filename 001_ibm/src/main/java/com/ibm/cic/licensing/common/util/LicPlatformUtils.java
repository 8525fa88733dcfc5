package com.ibm.cic.licensing.common.util;

/**
 * Platform helpers of the licensing code.
 */
public class LicPlatformUtils {

	/** The value of an environment variable, or null when it is not set. */
	public static String getEnvironmentVariable(String name) {
		return System.getenv(name);
	}
}
