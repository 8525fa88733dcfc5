/*
 * Adds a writable flag on top of the read repository. The flag is stored in the repository info
 * and counts only while the repository's status, taken without re-evaluation, is OK. Setting a new
 * repository info marks it writable right away. The artifact table-of-contents methods return null
 * here.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.repository.listeners.RepositoryEventWritable;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractWriteRepository extends AbstractReadRepository {

	public AbstractWriteRepository(String repType, String repVersion) {
		super(repType, repVersion);
	}

    /**
     * Does nothing unless the status is OK and the value really changes, so listeners never get an
     * event for a repeated set.
     */
    public void setWritable(boolean writable) {
        if (this.getStatus(false).isOK() && writable != getRepositoryInfo().isWritable()) {
        	getRepositoryInfo().setWritable(writable);
            publishEvent(new RepositoryEventWritable(this, writable));
        }
    }

    public boolean isWritable() {
		if ( getRepositoryInfo().isWritable() &&
				getStatus(false).isOK() ) {
	        return true;
	    }
        return false;
    }

    /**
     * The info is marked writable only after the superclass accepts it; if the superclass throws,
     * the flag is left untouched.
     */
    protected void setRepositoryInfo( IRepositoryInfo repInfo ) throws CoreException, IOException {
    	super.setRepositoryInfo(repInfo);
    	repInfo.setWritable(true);
    }

  
	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		return null;
	}
	
	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session,
			IProgressMonitor monitor) throws CoreException {
		return null;
	}
	
	
	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache,
			IProgressMonitor monitor) throws CoreException {
		return null;
	}	
}
