package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IPackageElement;

import java.util.List;

/**
 * A package (offering) of a package group: id, version or minimum version,
 * with its properties, features and fixes children.
 */
public class PackageElement extends ActionElement implements IPackageElement {

	public PackageElement() {
		super(NAME);
	}

	public List getProperties() {
		return getChildren("properties"); //$NON-NLS-1$
	}

	public List getFeatures() {
		return getChildren("features"); //$NON-NLS-1$
	}

	public List getFixes() {
		return getChildren("fixes"); //$NON-NLS-1$
	}

	public String getId() {
		return getAttribute("id", null); //$NON-NLS-1$
	}

	public void setId(String id) {
		setAttribute("id", id); //$NON-NLS-1$
	}

	public String getVersion() {
		return getAttribute("version", null); //$NON-NLS-1$
	}

	public void setVersion(String value) {
		setAttribute("version", value); //$NON-NLS-1$
	}

	public String getMinVersion() {
		return getAttribute("minVersion", null); //$NON-NLS-1$
	}

	public void setMinVersion(String value) {
		setAttribute("minVersion", value); //$NON-NLS-1$
	}

	/**
	 * Matches the installed offering with the same id.
	 */
	public boolean match(IElementProxy elementProxy) {
		return elementProxy instanceof OfferingProxy && getId() != null && getId().equals(((OfferingProxy) elementProxy).getId());
	}
}
