package com.ibm.cic.common.core.utils;

import java.util.regex.Pattern;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class MetaInfo {
	/**
	 * The version that the metadata should be
	 * like.
	 */
	public static final Version METADATA_VERSION = new Version(0,0,4);
	/**
	 * The metadata version that we can handle 
	 */
	public static final VersionRange METADATA_TOLERANCE = new VersionRange(new Version(0,0,2),true,METADATA_VERSION, true);
	/**
	 * The property name that defines the metadata version
	 */
	public static final String PROP_METADATA_VERSION = "cic.metadata.version";
	/**
	 * The property name that defines the meta data tolerance range
	 */
	public static final String PROP_METADATA_TOLERANCE = "cic.metadata.tolerance";
	
	
	/**
	 * The version that the InstallRegistry data should be like
	 */
	public static final Version INSTALL_REGISTRY_VERSION = new Version(0,0,2);
	
	
	/**
	 * The version that the ProfileRegistry data should be like
	 */
	public static final Version PROFILE_REGISTRY_VERSION = new Version(0,0,1);
	/**
	 * The property name for the profile registry version
	 */
	public static final String PROP_PROFILE_REGISTRY_VERSION = "cic.profileregistry.version"; 
	
	private static final String PI_VERSION = "version"; //$NON-NLS-1$
	/**
	 * Captures the quoted value at the end of the input, such as version='0.0.4', where the value
	 * starts with a word character and then holds word characters or dots.
	 */
	private static final String PI_VERSION_REGEX = PI_VERSION + "=['\"]([\\w\\d][\\w\\d\\.]*)['\"]$"; //$NON-NLS-1$ 
	private static final Pattern PI_VERSION_PATTERN = Pattern.compile(PI_VERSION_REGEX);
	/**
	 * extractVersion
	 * @param data
	 * @return Version containing version number
	 */
	public static Version extractVersion(String data) {
		// Only the matched part is replaced, so any text before version= stays in the string and
		// makes Version throw IllegalArgumentException.
		return new Version(PI_VERSION_PATTERN.matcher(data).replaceAll("$1")); //$NON-NLS-1$
	}
	
	/**	
	 * formats a version string
	 * @param version
	 * @return version='version'
	 */
	public static String formatVersion(Version version) {
		// Doubled single quotes are escaped quotes in NLS.bind, so version 0.0.4 gives
		// version='0.0.4', which extractVersion reads back.
		return NLS.bind("{0}=''{1}''", PI_VERSION, version); //$NON-NLS-1$
	}

	private MetaInfo() {
		//cant make me
		assert false : "No instances";
	}
	/**
	 * The cic.tolerance.workaround setting indicates whether or not to 
	 * introduce a workaround to honor some bad tolerance entries found 
	 * in registry data.
	 */
	public static final String PROP_CIC_TOLERANCE_WORKAROUND = "cic.tolerance.workaround";
	/**
	 * Cached after the first call, so changing the system property later has no effect.
	 */
	private static Boolean workaroundBadToleranceMetadata = null;
	
	/**
	 * shouldWorkaroundBadToleranceMetadata returns whether or not the
	 * workaround should be invoked.  It is enabled unless the system
	 * property is set to "false".
	 * @return boolean
	 */
	public static boolean shouldWorkaroundBadToleranceMetadata() {
		if (workaroundBadToleranceMetadata == null) {
			// Only the exact word false, in any case, disables the workaround; unset or any other
			// value enables it.
			if ("false".equalsIgnoreCase(System.getProperty(PROP_CIC_TOLERANCE_WORKAROUND))) {
				workaroundBadToleranceMetadata = Boolean.FALSE;
			}
			else {
				workaroundBadToleranceMetadata = Boolean.TRUE;
			}
		}
		return workaroundBadToleranceMetadata;		
	}

	/**
	 * Version of the installed.xml publication of what is installed.
	 */
	public static final Version INSTALL_PUBLICATION_VERSION = new Version(0, 0, 3);
}
