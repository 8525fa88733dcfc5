/*
 * Adapts a p2 artifact repository to IP2ArtifactSource by passing lookups to the wrapped
 * repository; two wrappers are equal when their repositories are equal.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2ArtifactSource;

import java.net.URI;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;

/**
 * Wraps a p2 artifact repository.
 */
public class P2ArtifactSource implements IP2ArtifactSource {

	private final IArtifactRepository fRepo;

	public P2ArtifactSource(IArtifactRepository repo) {
		fRepo = repo;
	}

	public URI getLocation() {
		return fRepo.getLocation();
	}

	public boolean contains(IP2ArtifactKey key) {
		// The program's key is turned back into the p2 key it wraps, through its adapter, before
		// the repository is asked.
		return fRepo.contains(key.getAdapter(IArtifactKey.class));
	}

	public Object getAdapter(Class adapter) {
		// Any type the repository itself implements returns the repository; other types go to the
		// platform adapter manager.
		if (adapter.isInstance(fRepo)) {
			return fRepo;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean equals(Object o) {
		return o instanceof P2ArtifactSource && ((P2ArtifactSource) o).fRepo.equals(fRepo);
	}

	public int hashCode() {
		// Uses the repository's hash so it agrees with equals.
		return fRepo.hashCode();
	}

	public String toString() {
		return fRepo.getLocation().toString();
	}
}
