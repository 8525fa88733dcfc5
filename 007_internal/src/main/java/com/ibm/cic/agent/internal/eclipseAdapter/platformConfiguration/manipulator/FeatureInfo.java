/*
 * Holds the attributes of one feature entry: id, version, location, plugin id and version, primary
 * flag and application. equals and hashCode depend only on symbolic name and version, so two
 * entries that differ only in location or the other fields compare equal.
 */
package com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator;

public class FeatureInfo {

	private String symbolicName;

	private String version;

	private String location;

	private String pluginId = null;

	private String pluginVersion = null;

	private boolean primary = false;

	private String application = null;

	public String getSymbolicName() {
		return symbolicName;
	}

	public String getVersion() {
		return version;
	}

	public String getLocation() {
		return location;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getPluginVersion() {
		return pluginVersion;
	}

	public boolean isPrimary() {
		return primary;
	}

	public String getApplication() {
		return application;
	}

	public void setSymbolicName(String id) {
		symbolicName = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void setApplication(String application) {
		this.application = application;
	}
	
	@Override
	public int hashCode()
	{
		// Sums the hashes of the two fields that equals compares, so equal objects get equal hash
		// codes; a null field adds 0.
		int result = symbolicName == null ? 0 : symbolicName.hashCode();
		result += version == null ? 0 : version.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object toCompare) {
		//Two feature info objects are equal if they have the same symbolic name and version
		if (toCompare instanceof FeatureInfo) {
			FeatureInfo info = (FeatureInfo) toCompare;
			if(info.symbolicName.equals(this.symbolicName) && info.version.equals(this.version)) return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("FeatureInfo("); //$NON-NLS-1$

		buffer.append(symbolicName);
		buffer.append('_');
		buffer.append(version);

		buffer.append(", location="); //$NON-NLS-1$
		buffer.append(location);

		// Optional fields are printed only when they add information. pluginId appears when it is
		// non-empty and differs from the symbolic name, and pluginVersion when it differs from the
		// version. primary appears only when true, and application when set, so a plain entry
		// prints as FeatureInfo(a_1.0, location=x).
		if (pluginId!=null
				&& !pluginId.equals(symbolicName)
				&& pluginId.length()>0) {
			buffer.append(", pluginId="); //$NON-NLS-1$
			buffer.append(pluginId);
		}
		if (pluginVersion != null && !pluginVersion.equals(version)) {
			buffer.append(", pluginVersion="); //$NON-NLS-1$
			buffer.append(pluginVersion);
		}
		if (primary) {
			buffer.append(", primary="); //$NON-NLS-1$
			buffer.append(primary);
		}
		if (application != null) {
			buffer.append(", application="); //$NON-NLS-1$
			buffer.append(application);
		}

		buffer.append(')');
		return buffer.toString();

	}

}
