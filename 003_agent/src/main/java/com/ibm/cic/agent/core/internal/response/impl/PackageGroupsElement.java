/*
 * An action element named by the interface's NAME constant; its only accessor reads the children
 * stored under the packageGroup tag.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IPackageGroupsElement;

import java.util.List;

/**
 * The packageGroup children of a PackageGroups element.
 */
public class PackageGroupsElement extends ActionElement implements IPackageGroupsElement {

	public PackageGroupsElement() {
		super(NAME);
	}

	public List getPackageGroup() {
		// The list comes straight from the base class's child lookup, so the tag string must match
		// the child elements' name.
		return getChildren("packageGroup"); //$NON-NLS-1$
	}
}
