package com.ibm.cic.agent.internal.eclipse.qualification;

/**
 * Run in the JVM of an existing Eclipse: prints the listed system properties of that JVM, one
 * "name=value" a line, so that qualification learns which Java the Eclipse runs on. Kept to the
 * oldest Java language so that old JVMs can run it.
 */
public class JavaSystemProperties {

	/**
	 * The system properties every Java runtime defines.
	 */
	public static final String[] JAVA_SYSTEM_PROPERTIES = new String[] { "java.version", //$NON-NLS-1$
			"java.vendor", "java.vendor.url", "java.home", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"java.vm.specification.version", "java.vm.specification.vendor", "java.vm.specification.name", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"java.vm.version", "java.vm.vendor", "java.vm.name", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"java.specification.version", "java.specification.vendor", "java.specification.name", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"java.class.version", "os.name", "os.arch", "os.version" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Vendor properties that tell whether the JVM is 32 or 64 bit.
	 */
	public static final String[] NON_STANDARD_JAVA_SYSTEM_PROPERTIES = new String[] { "sun.arch.data.model", //$NON-NLS-1$
			"com.ibm.vm.bitmode" }; //$NON-NLS-1$

	public static void main(String[] args) {
		print(JAVA_SYSTEM_PROPERTIES);
		print(NON_STANDARD_JAVA_SYSTEM_PROPERTIES);
	}

	private static void print(String[] names) {
		for (int i = 0; i < names.length; i++) {
			String value = System.getProperty(names[i]);
			if (value != null)
				System.out.print(names[i] + '=' + value + '\n');
		}
	}
}
