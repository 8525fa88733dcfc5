/*
 * Exposes the config element of a response. Its variable, preferences and package-group children
 * are looked up by element name, and the acceptLicense and rebootLater attributes are read as
 * booleans that default to false.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IConfigElement;
import com.ibm.cic.agent.core.internal.response.IPreferencesElement;

import java.util.List;

/**
 * The config element: variables, preferences and package groups, with the
 * acceptLicense and rebootLater flags (false when unset).
 */
public class ConfigElement extends ActionElement implements IConfigElement {

	private static final String ACCEPT_LICENSE = "acceptLicense"; //$NON-NLS-1$
	private static final String REBOOT_LATER = "rebootLater"; //$NON-NLS-1$

	public ConfigElement() {
		super(NAME);
	}

	public List getVariables() {
		return getChildren("variable"); //$NON-NLS-1$
	}

	public IPreferencesElement getPreferences() {
		List prefs = getChildren("preferences"); //$NON-NLS-1$
		// Only the first preferences child is used; with none, the result is null.
		return prefs.isEmpty() ? null : (IPreferencesElement) prefs.get(0);
	}

	public List getPackageGroups() {
		return getChildren("packageGroups"); //$NON-NLS-1$
	}

	/**
	 * Package groups are looked up both as packageGroups and as imPackageGroup children, and each
	 * kind comes back in its own list.
	 */
	public List getImPackageGroup() {
		return getChildren("imPackageGroup"); //$NON-NLS-1$
	}

	public boolean isAcceptLicense() {
		return getBooleanAttribute(ACCEPT_LICENSE, false);
	}

	public void setAcceptLicense(boolean acceptLicense) {
		setBooleanAttribute(ACCEPT_LICENSE, acceptLicense);
	}

	public void unsetAcceptLicense() {
		unsetAttribute(ACCEPT_LICENSE);
	}

	/**
	 * An unset acceptLicense reads as false; this tells an unset attribute apart from an explicit
	 * false.
	 */
	public boolean isSetAcceptLicense() {
		return isAttributeSet(ACCEPT_LICENSE);
	}

	public boolean isRebootLater() {
		return getBooleanAttribute(REBOOT_LATER, false);
	}
}
