package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.internal.artifactrepo.ArtifactSession;

/**
 * Makes new artifact sessions.
 */
public interface IArtifactSessionFactory {

	public static final IArtifactSessionFactory INSTANCE = new IArtifactSessionFactory() {
		public IArtifactSession createArtifactSession() {
			return new ArtifactSession() {
			};
		}
	};

	/** @return a new session with the default settings */
	public IArtifactSession createArtifactSession();
}
