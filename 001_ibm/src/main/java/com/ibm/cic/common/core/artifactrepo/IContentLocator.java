package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.base.IDownload;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Locates one piece of content and can copy it to a local file.
 */
public interface IContentLocator extends IDownload {
    /**
     * An informative check to verify that the content exists.
     * This is a quick check, the exact behaviour depends on the repo/artifact type.
     * @param severity severity of the returned status for problems
     * 
     * @return IStatus for any problems, OK otherwise.
     */
    IStatus validateExists(int severity);

    /**
     * Returns information about the content. The implementations often do not
     * perform any additional download to retrieve this information. If the repository
     * does not provide such information, nulls/0 values are returned.
     */
    IContentInfo getContentInfo();

    /**
     * sets the content info, this overrides any prior data.
     */
    void setContentInfo(IContentInfo contentInfo);

    /**
     * Validates the existence and integrity of the artifact
     * @param policy
     * 
     * @return IStatus
     */
    IStatus validate(NotValidatedPolicy policy);

    /**
     * @return expected content info, known before cache was populated.
     */
    IContentInfo getExpectedContentInfo();

    /**
     * @return the validated content info, this is populated after validation.
     * This is generally what should be used downstream.
     */
    IContentInfo getValidatedContentInfo();

    /**
     * Downloads the content to file.
     * 
     * @param session
     * @param path
     * @param progress
     * @return IDownloadedFile
     */
    IDownloadedFile downloadToFile(IArtifactSession session, IPath path, IProgressMonitor progress);
}
