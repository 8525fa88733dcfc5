package com.ibm.cic.common.core.model.adapterdata.impl;

import com.ibm.cic.common.core.model.adapterdata.AbstractArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import org.eclipse.core.runtime.IPath;

/**
 * The given artifact in its other exploded form: the same key and content info, the exploded flag
 * turned over, so it equals the other form of the artifact.
 */
public class OppositeExplodedArtifact extends AbstractArtifact {

	private final IArtifact artifact;

	public OppositeExplodedArtifact(IArtifact artifact) {
		this.artifact = artifact;
		setExploded(!artifact.isExploded());
		setContentInfo(artifact.getContentInfo());
	}

	public IArtifactKey getKey() {
		return artifact.getKey();
	}

	public String toUserString() {
		return artifact.toUserString();
	}

	public IPath toNamespaceUniquePath() {
		return artifact.toNamespaceUniquePath();
	}
}
