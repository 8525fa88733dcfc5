package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Supplies further repositories to look in for an artifact none of the source repositories has.
 */
public interface IAlternativeRepositories {

	/**
	 * The repositories that may hold the artifact of the given parent (offering or fix).
	 */
	IAlternativeArtifactRepositories getAlternativeRepos(Object artifactParent, IArtifact artifact, IProgressMonitor monitor);

	/**
	 * Called once no more artifacts are looked for.
	 */
	void done();

	/**
	 * The alternative repositories of one artifact, opened one after the other.
	 */
	interface IAlternativeArtifactRepositories {
		int count();

		boolean hasNext();

		/**
		 * Opens the next repository; only valid while hasNext is true.
		 */
		IReopenRepositoryPrompter.ReopenRepositoryResult nextRepo(IArtifactSession session);
	}
}
