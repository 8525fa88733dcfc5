package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.IContentInfo;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * Support class for implementing {@link IArtifactLocator}.
 * 
 */
public abstract class AbstractArtifactLocator extends AbstractContentLocator implements IArtifactLocator {

    private IRepository artifactRepoInstance;
    private IArtifact artifact;

    /**
     * Create an artifact locator.
     * 
     * @param artifactRepoInstance
     *            Artifact repository instance. Not null.
     * @param artifact
     *            Artifact being described.
     * @param tocContentInfo
     *            Content description from the TOC. If any of the fields do not agree with those
     *            that the artifact the implementation can provide, it may raise a warning.
     * 
     */
    public AbstractArtifactLocator(IRepository artifactRepoInstance, IArtifact artifact, IContentInfo tocContentInfo) {
        // The artifact must be non-null here, since its content info is read before any field is
        // set.
        super(tocContentInfo, artifact.getContentInfo());

        this.artifactRepoInstance = artifactRepoInstance;
        this.artifact = artifact;
    }

    /**
     * @return result of {@link IArtifact#toUserString()}
     */
    public String getLogicalName() {
        return artifact.toUserString();
    }

    /**
     * @see com.ibm.cic.common.core.artifactrepo.IArtifactLocator#getArtifact()
     */
    public IArtifact getArtifact() {
        return artifact;
    }

    public IArtifactKey getArtifactKey() {
        return getArtifact().getKey();
    }

    /**
     * @return artifact repository instance.
     * @see com.ibm.cic.common.core.artifactrepo.IArtifactLocator#getArtifactRepository()
     */
    public IRepository getArtifactRepository() {
        return artifactRepoInstance;
    }

    /**
     * @return artifact repository instance.
     * @see com.ibm.cic.common.core.artifactrepo.IArtifactLocator#getArtifactWriteRepository()
     */
    public IRepository getArtifactWriteRepository() {
        // Reads and writes go to the same repository instance unless a subclass overrides one of
        // these getters.
        return artifactRepoInstance;
    }

    /**
     * Assign an artifact repository instance to this artifact locator.
     * 
     * @param artifactRepo
     *            Repository to assign.
     */
    protected void setArtifactRepo(IRepository artifactRepo) {

        this.artifactRepoInstance = artifactRepo;

        return;
    }

    /**
     * Protected to allow updating after construction.
     * 
     * @param artifact
     *            artifact to set.
     */
    protected void setArtifact(IArtifact artifact) {

        this.artifact = artifact;
    }

    /**
     * Create a non-validated download request.
     * 
     * @param dipRoot
     *            Root location with transient information.
     * @param destination
     *            Location where the file is about to be saved.
     * @return non- validated download.
     */
    @SuppressWarnings("deprecation")
    protected DownloadInProgressManager.NonValidatedDownload createNonValidatedDownloadRequest(TempUtil.UniqueTempDir dipRoot,
            IPath destination) {

        DownloadInProgressManager dipm = DownloadInProgressManager.INSTANCE;
        IArtifactKey key = getArtifact().getKey();
        // Each download in progress gets its own directory under the non-validated area of
        // dipRoot, keyed by the artifact's unique path, so concurrent downloads of different
        // artifacts do not collide.
        IPath ipp = DownloadInProgressManager.getNonValdidatedArtifactDir(
                dipRoot.getUniqueTempDir()).append(ArtifactToPathUtil.getUniquePath(key));
        DownloadInProgressManager.NonValidatedDownload nrd = dipm.getNonValidatedDownload(key, dipRoot, ipp, destination);

        return nrd;
    }

    /**
     * @copydoc IArtifactLocator#revealFile()
     */
    public File revealFile() {
        // Subclasses backed by a local file override this; callers must handle null.
        return null;    //nothing by default.
    }

}
