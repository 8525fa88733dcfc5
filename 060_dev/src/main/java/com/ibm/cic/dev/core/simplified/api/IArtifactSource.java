package com.ibm.cic.dev.core.simplified.api;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * The artifacts of a repository or of a set of folders, looked up by type, id and version.
 */
public interface IArtifactSource {

	public ISimpleArtifact[] getArtifacts(IProgressMonitor monitor);

	public ISimpleArtifact[] getArtifacts(byte type, IProgressMonitor monitor);

	/** The artifact of exactly the version; null when there is none. */
	public ISimpleArtifact find(byte type, String id, Version ver);

	/** The artifacts of the id whose version is in the range (any version when null). */
	public ISimpleArtifact[] findAll(byte type, String id, VersionRange tol);

	public ISimpleArtifact[] findAll(String id);

	public void refresh(IProgressMonitor monitor);

	public boolean isEmpty();
}
