/*
 * Wraps an artifact so that it reports a different content info (size and digests), while its key,
 * path, exploded flag and user string still come from the wrapped artifact.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoUtil;
import com.ibm.cic.common.core.model.adapterdata.AbstractArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.downloads.IContentInfo;

import org.eclipse.core.runtime.IPath;

public class ArtifactNewContentInfo extends AbstractArtifact {
	private IArtifact wrapped;

	public ArtifactNewContentInfo(IArtifact artifact, IContentInfo info) {
		this.wrapped = artifact;
		// contentInfo is the inherited AbstractArtifact field that the wrapper reports in place of
		// the wrapped artifact's own info.
		this.contentInfo = info;
	}

	/**
	 * Returns the artifact unchanged only when download sizes match and each digest listed by the
	 * expected info is equal; otherwise it returns a wrapper. Algorithms present only on the
	 * artifact are never checked.
	 */
	public static IArtifact getArtifactWithAtLeastGivenContentInfo(IArtifact artifact, IContentInfo expectedContentInfo) {
		IContentInfo artifactContentInfo = artifact.getContentInfo();
		if (expectedContentInfo.getSizeInfo().getDownloadSize() != artifactContentInfo.getSizeInfo().getDownloadSize()) {
			return new ArtifactNewContentInfo(artifact, expectedContentInfo);
		}

		String[] digests = expectedContentInfo.getAvailableMessageDigestAlgorithms();
		for (int ii = 0; ii < digests.length; ii++) {
			String id = digests[ii];
			byte[] expected = expectedContentInfo.getMessageDigest(id);
			byte[] actual = artifactContentInfo.getMessageDigest(id);
			if (!ContentInfoUtil.isEqual(expected, actual)) {
				return new ArtifactNewContentInfo(artifact, expectedContentInfo);
			}
		}

		return artifact;
	}

	public IArtifactKey getKey() {
		return wrapped.getKey();
	}

	public IPath toNamespaceUniquePath() {
		return wrapped.toNamespaceUniquePath();
	}

	public boolean isExploded() {
		return wrapped.isExploded();
	}

	public String toUserString() {
		return wrapped.toUserString();
	}

	/**
	 * Shows both the wrapped artifact and this wrapper.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" wrapped="); //$NON-NLS-1$
		sb.append(wrapped.toString());
		sb.append(" this="); //$NON-NLS-1$
		sb.append(super.toString());
		return sb.toString();
	}

}
