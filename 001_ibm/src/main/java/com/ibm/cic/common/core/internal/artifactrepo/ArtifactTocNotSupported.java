/*
 * Reports that a repository has no artifact table of contents; both digest queries throw
 * UnsupportedOperationException, so callers should check isTocSupported first.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;

public class ArtifactTocNotSupported implements IReadArtifactRepo.IArtifactTocCapabilities {

	public boolean isTocSupported() {
		return false;
	}

	public String getPreferredDigestAlgorithm() {
		throw new UnsupportedOperationException();
	}

	public String[] getDigestAlgorithms() {
		throw new UnsupportedOperationException();
	}

}
