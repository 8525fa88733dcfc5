package com.ibm.cic.common.core.repository;

import org.osgi.framework.Version;

/**
 * The context the repositories of an install kit are read in: it knows the versions of the
 * installed agent.
 */
public interface IInstallKitContext {

	/**
	 * Gives the versions of the installed agent when asked.
	 */
	interface IProvideAgentVersions {
		Version getDisplayVersion();

		Version getInternalVersion();
	}

	void setInstalledAgentVersions(IProvideAgentVersions provider);

	/**
	 * The provider set, or null.
	 */
	IProvideAgentVersions getInstalledAgentVersions();
}
