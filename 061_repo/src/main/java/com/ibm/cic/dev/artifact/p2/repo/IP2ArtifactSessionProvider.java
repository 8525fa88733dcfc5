package com.ibm.cic.dev.artifact.p2.repo;

/**
 * Implementations are found through the p2ArtifactSessionProvider extension point; the first valid
 * one is cached.
 */
public interface IP2ArtifactSessionProvider {

	/**
	 * Return a new instance of {@link IP2ArtifactSession}
	 * 
	 * @return new instance of {@link IP2ArtifactSession} specific to
	 *         implementation.
	 */
	IP2ArtifactSession createArtifactSession();
}
