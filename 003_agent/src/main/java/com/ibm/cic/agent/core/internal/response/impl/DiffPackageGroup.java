/*
 * Diff node for a package group; its children are the package diffs, and it builds the shadow
 * profile that all jobs in the group share.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.headless.ShadowProfile;
import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IPackageGroupElement;

import java.util.List;

public class DiffPackageGroup extends Diff {

	public DiffPackageGroup(IElementProxy source, IElementProxy element) {
		super(source, element);
	}

	/**
	 * Return list of DiffPackage
	 */
	public List getDiffPackages() {
		return getChildren();
	}
	
	public ShadowProfile createTempProfile() {
		IPackageGroupElement source = (IPackageGroupElement)getSourceElement();
		ProfileProxy target = (ProfileProxy)getTargetElement();
		// Create builds a new profile from the requested id and installation directory, while
		// remove and replace wrap the installed profile; any other kind value throws
		// IllegalArgumentException.
		if (isCreate()) {
			return new ShadowProfile(source.getId(), source.getInstallationDirectory());
		} else if (isRemove() || isReplace()){
			return new ShadowProfile(target.getProfile());
		} else {
			throw new IllegalArgumentException();
		}
	}
}
