package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IPackagesElement;

import java.util.List;

/**
 * The package children of a Packages element.
 */
public class PackagesElement extends ActionElement implements IPackagesElement {

	public PackagesElement() {
		super(NAME);
	}

	public List getPackage() {
		return getChildren("package"); //$NON-NLS-1$
	}
}
