/*
 * Base for package-group elements that keeps the installation directory as an attribute and reads
 * packages and properties as named child lists.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.ISimplePackageGroupType;

import java.util.List;

abstract public class SimplePackageGroup extends ActionElement implements ISimplePackageGroupType {
	private static final String INSTALLATION_DIRECTORY = "installationDirectory"; //$NON-NLS-1$

	public SimplePackageGroup(String elmName) {
		super(elmName);
	}

	public String getInstallationDirectory() {
		// Null is the default passed when the attribute is absent.
		return getAttribute(INSTALLATION_DIRECTORY, null);
	}

	public List getPackages() {
		return getChildren("packages"); //$NON-NLS-1$
	}

	public void setInstallationDirectory(String value) {
		setAttribute(INSTALLATION_DIRECTORY, value);
	}

	public List getProperties() {
		return getChildren("properties"); //$NON-NLS-1$
	}
}
