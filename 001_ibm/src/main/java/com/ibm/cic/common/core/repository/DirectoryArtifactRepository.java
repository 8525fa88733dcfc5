/*
 * Provides an artifact repository whose files sit under the location of the repository a subclass
 * returns from getRepository(). An artifact's path is that location plus an update-site-compatible
 * relative path, and removing an artifact deletes its file, turning a failed delete into a
 * CoreException. It also adapts itself to IRevealArtifactFileLocations, so callers can ask
 * ArtifactToPathUtil for the artifact roots under that location.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractPathWriteArtifactRepository;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public abstract class DirectoryArtifactRepository extends AbstractPathWriteArtifactRepository implements
        IRevealArtifactFileLocations {

    public abstract IRepository getRepository();

    protected IPath getRepositoryPath(IArtifact artifact) throws CoreException {
        IPath destPath = new Path(getRepository().getLocationStr());
        IPath relPath = ArtifactToPathUtil.getUpdateSiteCompatiblePath(artifact);
        // Throws when no update-site path can be derived for the artifact, so callers never
        // receive a partial path.
        if (relPath == null) {
            String msg = NLS.bind(Messages.couldnt_determine_target_location, artifact
                    .toUserString());
            throw new CoreException(StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_DETERMINE_TARGET_LOCATION,
                    msg, null));
        }
        return destPath.append(relPath);
    }

    static Class revealClass;

    public Object getAdapter(Class adapter) {
        // The interface Class is looked up by name once and cached in revealClass; a missing class
        // becomes NoClassDefFoundError.
        Class c = revealClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            revealClass = c;
        }
        // Returns this object for the reveal interface and leaves every other adapter to the
        // superclass.
        if (adapter == c) {
            IRevealArtifactFileLocations ral = this;
            return ral;
        }
        return super.getAdapter(adapter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations
     * #revealUsedArtifactRoots()
     */
    public File[] revealUsedArtifactRoots() {
        File[] files = ArtifactToPathUtil.revealUsedArtifactRoots(getRepository().getLocation().toFile());
        return files;
    }

    public String[] revealArtifactRootNames() {
        return ArtifactToPathUtil.revealArtifactRootNames();
    }

    /**
     * Unlike the one-argument form, this returns the repository location itself, with no artifact
     * path added.
     */
    protected IPath getRepositoryPath() throws CoreException {
        return new Path(getRepository().getLocationStr());
    }

    protected void doRemoveArtifactFile(IArtifactLocator locator, IPath path,
            IProgressMonitor monitor) throws CoreException {
        try {
            // One unit of work; done() runs in finally, even when the delete throws.
            monitor.beginTask("", 1); //$NON-NLS-1$
            File file = path.toFile();
            removeFile(file);
        } finally {
            monitor.done();
        }
    }

    private static void removeFile(File file) throws CoreException {
        // File.delete also returns false for a file that does not exist, so that case throws too.
        if (!file.delete()) {
            String msg = NLS.bind(Messages.delete_file_failed, file.getAbsolutePath());
            throw new CoreException(StatusUtil.getError(
                    IStatusCodes.ERROR_STATUS_CANT_DELETE_FILE, msg, null));
        }
    }

}
