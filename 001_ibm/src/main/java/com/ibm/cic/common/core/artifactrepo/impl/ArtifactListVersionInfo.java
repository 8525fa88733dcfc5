package com.ibm.cic.common.core.artifactrepo.impl;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Version constants for the alist processing instruction.
 */
public interface ArtifactListVersionInfo {
	/**
	 * The version the writer puts into the processing instruction.
	 */
	public static final Version ALIST_VERSION_1 = new Version(0, 0, 1);
	/**
	 * Readers accept any 0.0.x version: from 0.0.0 inclusive up to 0.1.0 exclusive.
	 */
	public static final VersionRange ALIST_TOLERANCE = new VersionRange(new Version(0, 0, 0), true, new Version(0, 1, 0), false);
}
