package com.ibm.cic.common.core.repository;

import java.io.File;

/**
 * internal
 */
public interface IRevealFileLocations {

	/**
	 * Returns the root directories of the artifact repositories that use this location repository.
	 */
	public File[] revealUsedArtifactRoots();

	/**
	 * Returns name of roots of artifact repositories using this location repo
	 */
	public abstract String[] revealArtifactRootNames();

	/**
	 * dir visible to manager of artifact repositories using this location
	 * repo
	 * 
	 * @return tempDir or null if none
	 */
	public abstract File getTempDir();

	/**
	 * extra dir visible to manager of artifact repositories using this location
	 * repo 
	 * 
	 * @return extraDir or null if none
	 */
	public abstract File getExtraDir();

}
