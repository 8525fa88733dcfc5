package com.ibm.cic.dev.p2.generator.resolved.internal;

public class Resolved {
	public String Id;
	public String Version;

	/**
	 * Equal when identical, or when the other's id and version are both non-null and equal these;
	 * hashCode is not overridden to match.
	 */
	public boolean equals(Object other) {
		if (super.equals(other)) {
			return true;
		}
		if (other instanceof Resolved) {
			Resolved ro = (Resolved) other;
			if (ro.Id != null && ro.Id.equals(Id) && ro.Version != null && ro.Version.equals(Version))
				return true;
			return false;
		}
		return false;
	}

}
