package com.ibm.cic.common.core.cms;

/**
 * One answer of a component map provider: the id and version of a shareable entity
 * ({@link #KIND_SHAREABLE_ENTITY}) or of an offering or fix that contains one
 * ({@link #KIND_OFFERING}, {@link #KIND_FIX}).
 */
public class ComponentMapData {

	public static final int KIND_SHAREABLE_ENTITY = 1;
	public static final int KIND_OFFERING = 2;
	public static final int KIND_FIX = 3;

	private final String identity;
	private final String version;
	private final int kind;

	public ComponentMapData(String identity, String version, int kind) {
		this.identity = identity;
		this.version = version;
		this.kind = kind;
	}

	public String getIdentity() {
		return identity;
	}

	public String getVersion() {
		return version;
	}

	public int getKind() {
		return kind;
	}

	public boolean equals(Object other) {
		if (!(other instanceof ComponentMapData)) {
			return false;
		}
		ComponentMapData data = (ComponentMapData) other;
		return kind == data.kind && identity.equals(data.identity) && version.equals(data.version);
	}

	public int hashCode() {
		return identity.hashCode() * 31 + version.hashCode() + kind;
	}

	public String toString() {
		return identity + '_' + version;
	}
}
