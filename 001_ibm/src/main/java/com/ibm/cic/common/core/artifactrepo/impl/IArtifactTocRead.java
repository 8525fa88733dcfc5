package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reading the table of contents of an artifact repository; got through the repository's adapter.
 */
public interface IArtifactTocRead {

	/**
	 * Returns the repository's table of contents, or null where it has none.
	 * 
	 * @param reread
	 *            true to read it from the repository again rather than take the one the session
	 *            holds
	 */
	public IReadArtifactRepo.IArtifactToc getArtifactToc(IArtifactSession session, boolean reread, IProgressMonitor monitor);
}
