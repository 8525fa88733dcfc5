package com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator;

import java.io.File;

import org.osgi.framework.Version;

/**
 * A place for static helper utilities used in configuration processing
 * 
 *
 */
public class ConfigurationUtil {
	
	private static final String PLUGINS = "plugins"; // $NON-NLS$
	private static final String OSGI_ID = "org.eclipse.osgi"; // $NON-NLS$
	
	/**
	 * @param location
	 * @param _installLocation
	 * @return true if the given location string is located in the given install location
	 */
	public static boolean isPlatformBaseLocation(String location, File _installLocation) {
		// Only file: URLs can be matched against a local install, so every other scheme is
		// rejected.
		if (!location.startsWith("file:")) //$NON-NLS-1$
		{
			return false;
		}

		// Removes the 5-character "file:" prefix, leaving the path.
		File _location = new File(location.substring(5));
		//Check if location starts with <path>/plugins/
		String _locationStr = _location.toString();
		// The trailing separator keeps a sibling such as "<install>/pluginsX" from matching; a
		// location right inside <install>/plugins/ does match.
		String _installLocationStr = new StringBuilder().append(_installLocation.toString()).append(File.separatorChar).append(PLUGINS).append(File.separatorChar).toString();
		if (_locationStr.startsWith(_installLocationStr)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Iterates through the input list of bundles to determine the location of the OSGi framework bundle
	 * @param bundles
	 * @param _installLocation
	 * @return the location string in bundles.info for the OSGi runtime bundle this means that it is a full location URL e.g. file:xxx.jar
	 */
	public static String computeOsgiFramework(BundleInfo[] bundles, File _installLocation) {
		// Picks the highest org.eclipse.osgi version. Between equal versions, a copy under the
		// install's plugins folder wins over an earlier pick. The result is null when no such
		// bundle is listed.
		String framework = null;
		org.osgi.framework.Version highestVersion = null;
		for (BundleInfo bundle : bundles) {
			if (OSGI_ID.equals(bundle.getSymbolicName())) {
				String bundleLocation = bundle.getLocation();
				if (highestVersion==null) {
					framework = bundleLocation;
					// Throws if the bundle's version string cannot be parsed as an OSGi version.
					highestVersion = new org.osgi.framework.Version(bundle.getVersion());
				} else {
					org.osgi.framework.Version currentVersion = new org.osgi.framework.Version(bundle.getVersion());
					if (currentVersion.compareTo(highestVersion)>0) {
						framework = bundleLocation;
						highestVersion = currentVersion;
					} else if (currentVersion.equals(highestVersion)) {
						if (isPlatformBaseLocation(bundleLocation, _installLocation)) {
							framework = bundleLocation;
						}
					}
				}		
			}
		}
		return framework;
	}
}
