package com.ibm.cic.common.core.model;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * An offering a fix applies to: the offering id with the version range of the offerings the fix
 * fits.
 */
public interface IFixApplicableOffering {

	IIdentity getIdentity();

	/**
	 * The version the fix was made against, or null.
	 */
	Version getVersion();

	VersionRange getTolerance();
}
