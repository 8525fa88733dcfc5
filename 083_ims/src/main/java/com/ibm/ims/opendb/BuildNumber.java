package com.ibm.ims.opendb;

/**
 * The driver's build number, taken from the Implementation-Version of the jar it is loaded
 * from ("unknown" when it runs from classes outside a jar).
 */
public class BuildNumber {
	public static final String BUILD_NUMBER;

	static {
		Package p = BuildNumber.class.getPackage();
		String version = p == null ? null : p.getImplementationVersion();
		BUILD_NUMBER = version == null ? "unknown" : version;
	}
}
