/*
 * Static shortcuts that ask a repository for one of its adapter interfaces through getAdapter.
 * Each method is named after the interface it returns, so callers can write
 * RepoAs.IArtifactWrite(repo), and each returns whatever the repository's getAdapter gives for
 * that class.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;

public class RepoAs {
	public RepoAs() {
	}

	public static IArtifactGet IArtifactGet(IReadArtifactRepo repo) {
		return repo.getAdapter(IArtifactGet.class);
	}

	public static IVolumeAccessByDisk IVolumeAccessByDisk(IReadArtifactRepo repo) {
		return repo.getAdapter(IVolumeAccessByDisk.class);
	}
	public static IArtifactTocUpdate IArtifactTocUpdate(IReadArtifactRepo repo) {
		return repo.getAdapter(IArtifactTocUpdate.class);
	}

	public static IArtifactTocRead IArtifactTocRead(IReadArtifactRepo repo) {
		return repo.getAdapter(IArtifactTocRead.class);
	}

	public static IArtifactWrite IArtifactWrite(IReadArtifactRepo repo) {
		return repo.getAdapter(IArtifactWrite.class);
	}

}
