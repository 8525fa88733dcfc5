package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.base.GetArtifactFiles;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;

/**
 * Helpers for getting artifact files.
 */
public class GetArtifactFilesUtil {

	/**
	 * Empty arguments for a get of artifact files, to collect the artifacts to get.
	 */
	public static IMultiArtifactOperationArguments createArguments() {
		return GetArtifactFiles.INSTANCE.createArguments();
	}
}
