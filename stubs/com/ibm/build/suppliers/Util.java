/*
 * Stand-in for the outside supplier lookup library (not served; see SupplierSession): its settings.
 */
package com.ibm.build.suppliers;

public class Util {

	private static boolean verbose;

	/** Verbose sessions print each supplier they resolve. */
	public static void setVerbose(boolean on) {
		verbose = on;
	}

	public static boolean isVerbose() {
		return verbose;
	}
}
