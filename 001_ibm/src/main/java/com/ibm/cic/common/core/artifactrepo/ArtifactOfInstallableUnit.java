/*
 * Pairs an artifact with the installable unit it belongs to, both fixed at construction, so the
 * two travel together through code that handles artifacts.
 */
package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

/**
 * An artifact together with the installable unit that refers to it.
 */
public class ArtifactOfInstallableUnit {

	private final IInstallableUnit iu;
	private final IArtifact artifact;

	public ArtifactOfInstallableUnit(IInstallableUnit iu, IArtifact artifact) {
		this.iu = iu;
		this.artifact = artifact;
	}

	public IInstallableUnit getInstallableUnit() {
		return iu;
	}

	public IArtifact getArtifact() {
		return artifact;
	}

	/**
	 * Reads as "<artifact> of <iu>", using each object's toString.
	 */
	public String toString() {
		return artifact + " of " + iu; //$NON-NLS-1$
	}
}
