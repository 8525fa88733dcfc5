package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.internal.artifactrepo.URLRemoteArtifactLocator;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Read-only artifact store reached through URLs below the repository location; each artifact
 * lies at its update-site compatible path.
 */
public abstract class RemoteArtifactRepository extends AbstractReadArtifactRepo {

	/**
	 * The path of the artifact relative to the repository location.
	 */
	protected IPath getUpdateSiteCompatiblePath(IArtifact artifact) {
		return ArtifactToPathUtil.getUpdateSiteCompatiblePath(artifact);
	}

	/**
	 * The URL of the given relative path below the location.
	 */
	protected URL makeURL(ICicLocation location, IPath relPath) throws CoreException {
		URL url = location.append(relPath.toString()).toURL();
		if (url == null) {
			String msg = Messages.bind(Messages.couldnt_determine_target_location, location.toString() + '/' + relPath.toString());
			throw new CoreException(StatusUtil.getError(3, msg, null));
		}
		return url;
	}

	/**
	 * The URL the artifact is read from.
	 */
	protected URL getRepositoryURL(IArtifact artifact) throws CoreException {
		return makeURL(getRepository().getLocation(), getUpdateSiteCompatiblePath(artifact));
	}

	protected IStatus doGetArtifactLocator(IArtifactSession session, IArtifact artifact, IContentInfo atocContentInfo, IProgressMonitor monitor,
			IArtifactLocator[] result) {
		try {
			URL url = getRepositoryURL(artifact);
			// The TOC info is copied, so the locator never changes the caller's object.
			SimpleContentInfo contentInfo = atocContentInfo != null ? new SimpleContentInfo(atocContentInfo) : new SimpleContentInfo();
			result[0] = new URLRemoteArtifactLocator(getRepository(), url, artifact, contentInfo);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return createGetArtifactLocatorError(artifact, e.getStatus(), null);
		}
	}

	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		ICicLocation location = getRepository().getLocation();
		try {
			return ArtifactTableOfContents.getToc(ArtifactTableOfContents.DEFAULT_ATOC_PARAMS, location.toURL());
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			String msg = Messages.bind(Messages.read_artifact_toc_failed, location.toString());
			throw new CoreException(StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_READ_ARTIFACT_TOC, msg, e));
		}
	}

	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) throws CoreException {
		// A remote store keeps no local copy of its table of contents.
		return null;
	}
}
