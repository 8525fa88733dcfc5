package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Copies files(artifacts) into fix or update parent directory 
 */
public abstract class FixOrUpdateCopyHelper extends CopyContentHelper.ICopyContentCallback {

	private IFixOrUpdateCollector updateCollector;
    private Logger log;

	public FixOrUpdateCopyHelper(Logger log, IFixOrUpdateCollector updateCollector) {
    	this.log = log;
    	this.updateCollector = updateCollector;
    }

    /**
     * Copies a fix or an update (IOfferingOrFix) from an open metadata repository to a specified repo group,
     * using an open artifact repository as the source for artifacts
     * @param copyWithinNewRepoGroup the target of the copy
     * @param sourceMetadataRepo metadata for the fix is read from this open repository
     * @param sourceArtifactRepo artifacts for the fix are read from this open repository
     * @param oofInSourceRepo the fix or update to copy
     * @param monitor progress monitor
     * @return the status of the copy
     */
    public IStatus copyFixOrOffering(IRepositoryGroup copyWithinNewRepoGroup, IRepository sourceMetadataRepo, IRepository sourceArtifactRepo, IOfferingOrFix oofInSourceRepo, IProgressMonitor monitor) {
        //
        //copy artifacts and then metadata
        //
        ArtifactCopy copyArtifacts = new ArtifactCopy();
        // The artifact copy is prepared before the try, so close() runs only once prepare has
        // returned without throwing.
        copyArtifacts.prepare(copyWithinNewRepoGroup, sourceArtifactRepo);
        // Weights 10 and 90 split the monitor, but only the first 10 percent slice is handed to
        // the copy; done() in finally completes the rest.
        SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[]{10, 90});
        try {
	        CopyContentHelper copyContent = new CopyContentHelper(sourceMetadataRepo);
	        IStatus status = copyContent.copyContent(this, copyArtifacts, oofInSourceRepo, spm.next(), null);
	        return status;
        } finally {
        	// close() runs even when copyContent throws, releasing whatever prepare opened.
        	copyArtifacts.close();
        	spm.done();
        }
    }
    
    /**
     * Overridable callback
     */
    public int[] getCollectAndCopyProgressWeights() {
    	return new int[]{10,90};
    }
    
    /*
     * implementation of ICopyContentCallback
     */
    public void assignArtifacts(ArtifactCopy pArtifactsToCopy, IContent content, IProgressMonitor amonitor, ArtifactCopy.ICopyProgressCallBack copyProgressCallback) {
    	// Artifacts come from the collector given to the constructor, not from the content
    	// argument, which is not read here.
    	Collection iuArtifacts = updateCollector.getIuArtifacts();
    	IStatus astatus = pArtifactsToCopy.assignIuArtifacts(iuArtifacts, amonitor);
        // A cancelled status is not logged; other non-OK statuses are logged but not returned, so
        // the copy carries on.
        if (!astatus.isOK() && !astatus.matches(IStatus.CANCEL))
            log.status(astatus);
    }

}
