package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.core.artifactrepo.impl.ArtifactPathMapperUtil;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactRepositoryAdapters;

import org.eclipse.core.runtime.IPath;

/**
 * An artifact made of its key and exploded flag alone; its user string and path come from the
 * repository adapter of the key's namespace.
 */
public class KeyBasedArtifact extends AbstractArtifact {

	private final IArtifactKey key;

	public KeyBasedArtifact(IArtifactKey key, boolean exploded) {
		this.key = key;
		setExploded(exploded);
	}

	public IArtifactKey getKey() {
		return key;
	}

	public String toUserString() {
		return ArtifactRepositoryAdapters.toUserString(key);
	}

	public IPath toNamespaceUniquePath() {
		return ArtifactPathMapperUtil.toNamespaceUniquePath(key);
	}
}
