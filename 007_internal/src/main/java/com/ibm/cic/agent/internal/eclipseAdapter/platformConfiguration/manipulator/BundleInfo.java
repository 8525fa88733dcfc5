package com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator;

/**
 * A bundle of a configuration: symbolic name, version, location, start level and expected state
 * (4: resolved, 32: active). Two infos are equal when symbolic name and version are equal, so an
 * info with another location or start level replaces the stored one in a set.
 */
public class BundleInfo {

	private String symbolicName;
	private String version;
	private String location;
	/** -1: no start level given. */
	private int startLevel = -1;
	private int expectedState;
	private boolean singleton = true;

	public String getSymbolicName() {
		return symbolicName;
	}

	public void setSymbolicName(String symbolicName) {
		this.symbolicName = symbolicName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getStartLevel() {
		return startLevel;
	}

	public void setStartLevel(int startLevel) {
		this.startLevel = startLevel;
	}

	public int expectedState() {
		return expectedState;
	}

	public void setExpectedState(int expectedState) {
		this.expectedState = expectedState;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof BundleInfo))
			return false;
		BundleInfo other = (BundleInfo) obj;
		return equal(symbolicName, other.symbolicName) && equal(version, other.version);
	}

	public int hashCode() {
		return (symbolicName == null ? 0 : symbolicName.hashCode()) * 31 + (version == null ? 0 : version.hashCode());
	}

	public String toString() {
		return symbolicName + '_' + version + '@' + location + '@' + startLevel + ':' + expectedState;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
