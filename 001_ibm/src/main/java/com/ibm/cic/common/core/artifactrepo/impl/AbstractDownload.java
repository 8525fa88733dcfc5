package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.base.IDownload;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.TransferMonitor;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Support class for implementing {@link IDownload}.
 * 
 * 
 */

public abstract class AbstractDownload implements IDownload {

    /**
     * Create an error for a download failure.
     * @param destination
     *            Destination of download
     * @param e
     *            Exception
     * @return Error status.
     */
    public IStatus createErrorDownloadToFile(File destination, Exception e) {

        String msg = NLS.bind(Messages.AbstractDownload_downloadToFile, getUserNames().getSystemName(), destination.getAbsolutePath());
        IStatus status = StatusUtil.getError(
                IStatusCodes.ERROR_STATUS_CANT_DOWNLOAD_TO_FILE, msg, e);
        return status;
    }

    /**
     * Create a multistatus for a download failure.
     * @param code status code used by {@link StatusUtil#getMultiStatus(int, String)}
     * @param destination destination
     * @return multistatus
     */
    public MultiStatus createMultiStatusDownloadToFile(int code, File destination) {

        String msg = NLS.bind(Messages.AbstractDownload_downloadToFile, getUserNames().getSystemName(), destination.getAbsolutePath());
        MultiStatus status = StatusUtil.getMultiStatus(
                code, msg);
        return status;
    }

    /**
     * @see com.ibm.cic.common.core.artifactrepo.base.IDownload#downloadToFile(com.ibm.cic.common.core.artifactrepo.IArtifactSession,
     *      org.eclipse.core.runtime.IPath, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IDownloadedFile downloadToFile(IArtifactSession session, IPath destination, IProgressMonitor monitor) {

        if (monitor == null) {
            // Fails fast, since the monitor is wrapped in a TransferMonitor and used throughout
            // the download.
            throw new NullPointerException();
        }
        IDownloadedFile result;
        if (session == null) {
            // With no caller session, a temporary one is created for this call alone and always
            // closed, even if the download throws.
            IArtifactSession singleCallSession = IArtifactSessionFactory.INSTANCE.createArtifactSession();

            try {
                result = doDownloadToFile(singleCallSession, destination, new TransferMonitor(monitor), monitor);
            } finally {
                singleCallSession.close();
            }
        } else {
            // A session supplied by the caller is left open; closing it is the caller's job.
            result = doDownloadToFile(session, destination, new TransferMonitor(monitor), monitor);
        }
        return result;
    }

    /**
     * @param session session
     * @param destination destination
     * @param monitor monitor
     * @param propagate monitor to propagate to
     * @return download
     * @see IDownload#downloadToFile(IArtifactSession, org.eclipse.core.runtime.IPath,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    protected abstract IDownloadedFile doDownloadToFile(IArtifactSession session, IPath destination, ITransferMonitor monitor, IProgressMonitor propagate);

}
