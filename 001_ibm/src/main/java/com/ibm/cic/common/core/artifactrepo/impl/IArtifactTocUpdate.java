package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Updating the table of contents of an artifact repository; got through the repository's
 * adapter.
 */
public interface IArtifactTocUpdate {

	/** Records the artifacts as added or changed. */
	public IStatus updateArtifactTocAddOrChange(IArtifactSession session, IArtifact[] artifacts, IProgressMonitor monitor);

	/** Removes the artifacts from the table of contents. */
	public IStatus updateArtifactTocRemove(IArtifactSession session, IArtifact[] artifacts, IProgressMonitor monitor);
}
