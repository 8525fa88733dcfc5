package com.ibm.cic.common.core.model;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * An offering a fix applies to: its id and the range of its versions.
 */
public class FixApplicableOffering implements IFixApplicableOffering {

	private final IIdentity identity;
	private final Version version;
	private final VersionRange tolerance;

	public FixApplicableOffering(IIdentity identity, Version version, VersionRange tolerance) {
		this.identity = identity;
		this.version = version;
		this.tolerance = tolerance;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public Version getVersion() {
		return version;
	}

	public VersionRange getTolerance() {
		return tolerance;
	}

	public String toString() {
		return identity + " " + tolerance; //$NON-NLS-1$
	}
}
