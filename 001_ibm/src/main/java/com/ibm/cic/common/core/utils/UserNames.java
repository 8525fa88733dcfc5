package com.ibm.cic.common.core.utils;

/**
 * The names of a thing shown to a user: a logical name (such as an artifact's label) and the
 * system name it has on disk or on the network (a path or URL). Either may be missing.
 */
public class UserNames extends UserName {

	private final String logicalName;
	private final String systemName;

	public UserNames(String logicalName, String systemName) {
		this.logicalName = logicalName;
		this.systemName = systemName;
	}

	/**
	 * The logical name, else the system name.
	 */
	public String getLogicalName() {
		return logicalName != null ? logicalName : systemName;
	}

	/**
	 * The system name, else the logical name.
	 */
	public String getSystemName() {
		return systemName != null ? systemName : logicalName;
	}

	/**
	 * The system name as given, possibly null.
	 */
	public String getPureSystemName() {
		return systemName;
	}

	/**
	 * Whether both names are given and differ.
	 */
	public boolean hasDistinctSystemName() {
		return logicalName != null && systemName != null && !logicalName.equals(systemName);
	}

	/**
	 * The logical name, followed by the system name in parentheses when it differs.
	 */
	public String toString() {
		if (hasDistinctSystemName())
			return logicalName + " (" + systemName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return String.valueOf(getLogicalName());
	}
}
