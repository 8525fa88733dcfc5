/*
 * Acts as a download retrieval result that only ever reports cancellation. getStatus always
 * returns the shared cancel status, and moving to a final location or setting a status does
 * nothing.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.downloads.ResumeableDownload;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Retrieval result that always reports cancellation.
 */
final class AbstractContentLocatorClosure implements ResumeableDownload.IRetrievalResult {
    final AbstractContentLocator.ContentLocatorRetrievelHelper helper;

    AbstractContentLocatorClosure(AbstractContentLocator.ContentLocatorRetrievelHelper helper) {
        this.helper = helper;
    }

    /**
     * @see com.ibm.cic.common.downloads.ResumeableDownload.IRetrievalResult#getStatus()
     */
    public IStatus getStatus() {
        // Calls to setStatus never change this, so every caller sees cancellation.
        return Status.CANCEL_STATUS;
    }

    /**
     * @see com.ibm.cic.common.downloads.ResumeableDownload.IRetrievalResult#moveToFinalLocation(java.io.File)
     */
    public void moveToFinalLocation(File location) {
    }

    /**
     * @see com.ibm.cic.common.downloads.ResumeableDownload.IRetrievalResult#setStatus(org.eclipse.core.runtime.IStatus)
     */
    public void setStatus(IStatus status) {
    }
}
