package com.ibm.cic.common.core.internal.artifactrepo;

import java.io.File;

public class AbstractRevealArtifactFileLocations implements IRevealArtifactFileLocations {


	/**
	 * Shared zero-length arrays; returning them never allocates, and an empty array cannot be
	 * modified by callers.
	 */
	final static String[] EMPTY_STRING_ARRAY = new String[0];
	
	
	final static File[] EMPTY_FILE_ARRAY = new File[0];


	/**
	 * We don't store file roots, so return empty array
	 */
	public String[] revealArtifactRootNames() {
		return EMPTY_STRING_ARRAY;
	}

	/**
	 * We don't store file roots, so return empty array
	 */
	public File[] revealUsedArtifactRoots() {
		return EMPTY_FILE_ARRAY;
	}

}
