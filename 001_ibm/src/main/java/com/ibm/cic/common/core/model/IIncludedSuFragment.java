package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

/**
 * A shareable unit fragment included by an assembly, by id and version.
 */
public interface IIncludedSuFragment {

	IIdentity getIdentity();

	Version getVersion();

	ISuFragment getSuFragment();

	void setSuFragment(ISuFragment suFragment);
}
