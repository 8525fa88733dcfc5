package com.ibm.ims.opendb;

import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The driver's build number, taken from the Implementation-Version of the jar it is loaded
 * from, or of the manifest beside its classes when they are loaded from a folder ("unknown"
 * where neither has one).
 */
public class BuildNumber {
	public static final String BUILD_NUMBER;

	static {
		Package p = BuildNumber.class.getPackage();
		String version = p == null ? null : p.getImplementationVersion();
		if (version == null) {
			try (InputStream in = new URL(BuildNumber.class.getProtectionDomain().getCodeSource().getLocation(), "META-INF/MANIFEST.MF").openStream()) {
				version = new Manifest(in).getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			} catch (Exception e) {
				// no manifest there
			}
		}
		BUILD_NUMBER = version == null ? "unknown" : version;
	}

	/**
	 * The number at the index of the build number's dotted parts (0 the major, 1 the minor
	 * version); 0 where it has none.
	 */
	public static int versionPart(int index) {
		String[] parts = BUILD_NUMBER.split("[.-]");
		try {
			return Integer.parseInt(parts[index]);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
