package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;

/**
 * An artifact session that keeps the table of contents read from each repository.
 */
public interface IArtifactSessionAtoc {

	public IReadArtifactRepo.IArtifactToc getArtifactToc(IReadArtifactRepo repo);

	public void setArtifactToc(IReadArtifactRepo repo, IReadArtifactRepo.IArtifactToc atoc);
}
