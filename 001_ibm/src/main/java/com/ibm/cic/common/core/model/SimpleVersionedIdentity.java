package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

/**
 * An identity with one version; two are equal when their identities and versions are equal, so it
 * serves as a map key.
 */
public class SimpleVersionedIdentity implements IVersionedIdentity {

	private final IIdentity identity;
	private final Version version;

	public SimpleVersionedIdentity(IIdentity identity, Version version) {
		this.identity = identity;
		this.version = version;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public Version getVersion() {
		return version;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof IVersionedIdentity)) {
			return false;
		}
		IVersionedIdentity o = (IVersionedIdentity) other;
		return identity.equals(o.getIdentity()) && (version == null ? o.getVersion() == null : version.equals(o.getVersion()));
	}

	public int hashCode() {
		return identity.hashCode() * 31 + (version == null ? 0 : version.hashCode());
	}

	public String toString() {
		return identity + "_" + version; //$NON-NLS-1$
	}
}
