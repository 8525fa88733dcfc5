package com.ibm.cic.common.core.model;

/**
 * An identity made of a plain string id; two identities are equal when their ids are equal.
 */
public class SimpleIdentity implements IIdentity, Comparable {

	private final String id;

	public SimpleIdentity(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id"); //$NON-NLS-1$
		}
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof IIdentity)) {
			return false;
		}
		return id.equals(((IIdentity) other).getId());
	}

	public int hashCode() {
		return id.hashCode();
	}

	public int compareTo(Object other) {
		return id.compareTo(((IIdentity) other).getId());
	}

	public String toString() {
		return id;
	}
}
