/*
 * Constants for the atoc processing instruction and the versions of the atoc format, plus the
 * names of two properties.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public interface AtocVersionInfo {
	/*
	 * versions:  atoc PI version identifier
	 */
	public static final String PI_ATOC = "atoc"; //$NON-NLS-1$
	public static final String PI_VERSION = "version"; //$NON-NLS-1$
	/**
	 * Spells out ATOC_VERSION_1 as text for the processing instruction.
	 */
	public static final String PI_ATOC_VERSION = "0.0.1"; //$NON-NLS-1$
	public static final Version ATOC_VERSION_0 = new Version(0, 0, 0);
	public static final Version ATOC_VERSION_1 = new Version(0, 0, 1);
	public static final Version ATOC_VERSION_LATEST = ATOC_VERSION_1;
	public static final Version ATOC_VERSION_MAX = new Version(0, 1, 0);
	/**
	 * Half-open range from 0.0.0 inclusive to 0.1.0 exclusive, so 0.0.1 and 0.0.9 fall inside and
	 * 0.1.0 does not.
	 */
	public static final VersionRange ATOC_TOLERANCE = new VersionRange(ATOC_VERSION_0, true, AtocVersionInfo.ATOC_VERSION_MAX, false);

	// overrides
	public static final String PROP_ATOC_VERSION = "cic.atoc.version"; //$NON-NLS-1$
	public static final String PROP_ATOC_TOLERANCE = "cic.atoc.tolerance"; //$NON-NLS-1$
}
