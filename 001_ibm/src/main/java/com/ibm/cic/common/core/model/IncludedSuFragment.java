package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

/**
 * A shareable unit fragment included by an assembly. Once the fragment is resolved, its identity
 * and version are the fragment's.
 */
public class IncludedSuFragment implements IIncludedSuFragment {

	private final IIdentity identity;
	private final Version version;
	private ISuFragment suFragment;

	public IncludedSuFragment(ISuFragment suFragment) {
		this.identity = suFragment.getIdentity();
		this.version = suFragment.getVersion();
		this.suFragment = suFragment;
	}

	public IIdentity getIdentity() {
		return suFragment != null ? suFragment.getIdentity() : identity;
	}

	public Version getVersion() {
		return suFragment != null ? suFragment.getVersion() : version;
	}

	public ISuFragment getSuFragment() {
		return suFragment;
	}

	public void setSuFragment(ISuFragment suFragment) {
		this.suFragment = suFragment;
	}

	public String toString() {
		return getIdentity() + "_" + getVersion(); //$NON-NLS-1$
	}
}
