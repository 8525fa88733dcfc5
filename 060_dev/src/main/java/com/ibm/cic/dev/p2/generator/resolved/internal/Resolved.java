package com.ibm.cic.dev.p2.generator.resolved.internal;

public class Resolved {
	public String fId;
	public String fVersion;

	/**
	 * Equal when identical, or when the other's id and version are both non-null and equal these;
	 * hashCode is overridden to match.
	 */
	public boolean equals(Object other) {
		if (super.equals(other)) {
			return true;
		}
		if (other instanceof Resolved) {
			Resolved ro = (Resolved) other;
			if (ro.fId != null && ro.fId.equals(fId) && ro.fVersion != null && ro.fVersion.equals(fVersion))
				return true;
			return false;
		}
		return false;
	}

	public int hashCode() {
		int result = 17;
		result = 31 * result + (fId == null ? 0 : fId.hashCode());
		result = 31 * result + (fVersion == null ? 0 : fVersion.hashCode());
		return result;
	}

}
