/*
 * Pairs a loaded p2 artifact repository with the manager that loaded it. The repository is exposed
 * through adaptation, and close removes its location from that manager.
 */
package com.ibm.cic.common.internal.p2.artifacts;

import com.ibm.cic.common.p2.artifacts.IP2ArtifactRepository;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;

public class P2ArtifactRepository implements IP2ArtifactRepository {

	private IArtifactRepositoryManager manager;
	private IArtifactRepository repo;

	public P2ArtifactRepository(IArtifactRepositoryManager manager, IArtifactRepository repo) {
		this.manager = manager;
		this.repo = repo;
	}

	public Object getAdapter(Class adapter) {
		if (IArtifactRepository.class.equals(adapter)) {
			return repo;
		}
		// Any other adapter type is handed on to the platform adapter manager.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public void close() {
		manager.removeRepository(repo.getLocation());
	}
}
