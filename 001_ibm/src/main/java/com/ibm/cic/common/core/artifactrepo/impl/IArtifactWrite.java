package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;

/**
 * Adding and removing artifacts of an artifact repository; got through the repository's
 * adapter.
 */
public interface IArtifactWrite {

	/** Adds the artifact from the source and records it in the table of contents. */
	public IStatus addArtifact(IArtifactSession session, AddOption addOption, IArtifact artifact, IContentLocator sourceLocator, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator);

	/** Adds the artifact from the source without touching the table of contents. */
	public IStatus addArtifactNoTocUpdate(IArtifactSession session, AddOption addOption, IArtifact artifact, IContentLocator sourceLocator, boolean verifyTarget, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator);

	/** Removes the artifact and its entry in the table of contents. */
	public IStatus removeArtifact(IArtifactSession session, IArtifactLocator locator, IProgressMonitor monitor);

	/** Removes the artifact without touching the table of contents. */
	public IStatus removeArtifactNoTocUpdate(IArtifactSession session, IArtifactLocator locator, IProgressMonitor monitor);
}
