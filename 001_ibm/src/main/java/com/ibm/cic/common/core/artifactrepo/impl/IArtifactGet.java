package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.IPath;

/**
 * Reading artifacts from an artifact repository; got through the repository's adapter.
 */
public interface IArtifactGet {

	/** @return the repository the artifacts are read from */
	public IRepository getRepository();

	/** @return OK when the repository holds the artifact */
	public IStatus existsArtifact(IArtifactSession session, IArtifact artifact, IProgressMonitor monitor);

	/** Finds where the artifact is; the locator goes into result[0]. */
	public IStatus getArtifactLocator(IArtifactSession session, IArtifact artifact, IProgressMonitor monitor, IArtifactLocator[] result);

	/** Copies the artifact to the destination. */
	public IStatus getArtifactFile(IArtifactSession session, IArtifact artifact, IPath destination, IProgressMonitor monitor);
}
