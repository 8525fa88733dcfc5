package com.ibm.cic.common.core.internal.artifactrepo;

import java.io.File;

/**
 * contract used to reveal a repos file aka artifact location. This interface
 * is used to query a repository for its artifact root locations.
 */
public interface IRevealArtifactFileLocations {

	/**
	 * Returns the artifact root directories the repository is using.
	 */
	public File[] revealUsedArtifactRoots();

	/**
	 * Returns the names of the artifact roots.
	 */
	public String[] revealArtifactRootNames();
}
