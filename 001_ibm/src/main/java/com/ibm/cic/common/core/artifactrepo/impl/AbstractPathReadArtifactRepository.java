package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.internal.artifactrepo.FileArtifactLocator;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Base class for path-based artifact repositories.
 * 
 * 
 */
@SuppressWarnings("deprecation")
public abstract class AbstractPathReadArtifactRepository extends AbstractReadArtifactRepo  {

    /**
     * Get repository object.
     * 
     * @return Current location.
     */
    public abstract IRepository getRepository();

    /**
     * Given an artifact, compute the path within the repository.
     * 
     * @param artifact
     *            Artifact to resolve.
     * @return Path within repository. May differ from by the path of an {@link IArtifactLocator}.
     * @throws CoreException
     *             Error.
     */
    protected abstract IPath getRepositoryPath(IArtifact artifact)
        throws CoreException;

    /**
     * Get the repository path (from the repository).
     * 
     * @return Path of the specified location
     * @throws CoreException
     *             Location is not path-based.
     */
    protected abstract IPath getRepositoryPath()
        throws CoreException;

    /**
     * @see com.ibm.cic.common.core.artifactrepo.impl.AbstractReadArtifactRepo#initializeArtifactRepository(com.ibm.cic.common.core.repository.IRepositoryInfo)
     */
    public IStatus initializeArtifactRepository(IRepositoryInfo repInfo) {
        // Initialization reports no progress, so a throwaway monitor is enough.
        IProgressMonitor monitor = new NullProgressMonitor();
        try {
            readArtifactToc(null, repInfo, monitor);
        } catch (CoreException e) {
            // Only logs the cause; callers see a generic cannot-access repository status.
            log.info(e.getStatus());
            return new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, getRepository());
        }

        return Status.OK_STATUS;
    }
    /**
     * Get an artifact locator.
     * 
     * @param session
     *            Session if applicable. May be null.
     * @param artifact
     *            Artifact to locate. Not null.
     * @param tocContentInfo
     *            Content information obtained from the TOC, which may be a superset of information
     *            from that obtained by the media type-specific role. If there is any conflict with
     *            the media type-specific role (such as size), this value must be null and the data
     *            provided by the role. Nullable.
     * @param monitor
     *            Progress monitor, not null. Not null. This operation should take less than one
     *            work unit.
     * @param result
     *            Either null (failure) or the array is modified to contain the {@link IArtifactLocator}.
     * @return Operation status. Informational statuses may be returned if a non-fatal condition is
     *         detected.
     * 
     */
    public IStatus doGetArtifactLocator(IArtifactSession session,
            IArtifact artifact,
            IContentInfo tocContentInfo,
            IProgressMonitor monitor,
            IArtifactLocator result[]) {

        // One unit of work; done() in the finally block ends the task on both the success and the
        // error path.
        monitor.beginTask("", 1); //$NON-NLS-1$
        try {

            IPath targetPath;
            FileArtifactLocator locator;
            try {

                targetPath = getRepositoryPath(artifact);

                File artifactFile = targetPath.toFile();

                SimpleContentInfo contentInfo;

                if (tocContentInfo != null) {
                    // Copies the TOC info so that setting the size below does not change the
                    // caller's object.
                    contentInfo = new SimpleContentInfo(tocContentInfo);
                } else {
                    contentInfo = new SimpleContentInfo();
                }

                // The locator keeps contentInfo by reference, so the size set on the next line is
                // still seen by it.
                locator = new FileArtifactLocator(getRepository(), artifact, contentInfo, artifactFile);

                // Size comes from the file on disk and overrides any TOC size; a missing file
                // gives 0.
                contentInfo.setSize(artifactFile.length());

            } catch (CoreException e) {

                // result[0] is left unset on error; callers must check the status.
                return createGetArtifactLocatorError(artifact, e.getStatus(), null);
            }

            result[0] = locator;

            monitor.worked(1);

            return Status.OK_STATUS;
        } finally {
            monitor.done();
        }
    }

    /**
     * @see com.ibm.cic.common.core.artifactrepo.base.IReadArtifactRepoCommon#readArtifactToc(com.ibm.cic.common.core.artifactrepo.IArtifactSession,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException {

        return readArtifactToc(session, getRepository().getRepositoryInfo(), monitor);
    }

    /**
     * Read TOC
     * @param session session
     * @param repoInfo repo
     * @param monitor monitor
     * @return TOC
     * @throws CoreException errors
     */
    public static IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IRepositoryInfo repoInfo, IProgressMonitor monitor) throws CoreException {

        // The repository location string is treated directly as a file system path.
        IPath basepath = new Path(repoInfo.getLocationStr());

        try {
            ArtifactTableOfContents.TocHolder tocHolder = 
                    ArtifactTableOfContents.getToc(ArtifactTableOfContents.DEFAULT_ATOC_PARAMS, basepath);

            return tocHolder;
        } catch (Exception e) {

            String msg = Messages.bind(Messages.read_artifact_toc_failed, basepath.toString());

            IStatus status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_READ_ARTIFACT_TOC, msg, e);

            throw new CoreException(status);

        }

    }

    /**
     * @see com.ibm.cic.common.core.artifactrepo.base.IReadArtifactRepoCommon#readCachedArtifactToc(com.ibm.cic.common.core.artifactrepo.IArtifactSession,
     *      org.eclipse.core.runtime.IPath,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) {

        throw new AssertionError("NYI"); //$NON-NLS-1$
    }
    
    
    /**
	 * @see com.ibm.cic.common.core.artifactrepo.base.IReadArtifactRepoCommon#getArtifactTocCapabilities()
	 */
	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		
        // A new object on every call; TOC support is always reported as available.
        return new IReadArtifactRepo.IArtifactTocCapabilities() {

			public String[] getDigestAlgorithms() {

				return ContentInfoComputation.getPreferredAlgorithms();
			}

			public String getPreferredDigestAlgorithm() {
				// Index 0 is taken as preferred, so the preferred-algorithms list must not be
				// empty.
				return getDigestAlgorithms()[0];
			}

			public boolean isTocSupported() {
				return true;
			}};
	}
}
