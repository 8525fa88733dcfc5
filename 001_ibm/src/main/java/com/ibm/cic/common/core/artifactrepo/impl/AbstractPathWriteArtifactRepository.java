package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.base.IArtifactSessionAtoc;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactSession;
import com.ibm.cic.common.core.internal.artifactrepo.FileArtifactLocator;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for IWriteArtifactRepository implementations that have a single base
 * repository directory (location) for both the master and TOC repository.
 * <p>
 * The class adapts to IArtifactTocUpdate for updating the TOC.
 * 
 * This class uses a AbstractPathReadArtifactRepository internally that is not exposed.
 */
public abstract class AbstractPathWriteArtifactRepository extends AbstractWriteArtifactRepo implements IArtifactTocUpdate {

	/**
	 * The read repository is private and forwards repository and path lookups back to this
	 * instance, so reads and writes always resolve to the same base directory.
	 */
	private AbstractPathReadArtifactRepository pathReadReposotory = new AbstractPathReadArtifactRepository() {

		public IRepository getRepository() {
			return AbstractPathWriteArtifactRepository.this.getRepository();
		}

		protected IPath getRepositoryPath(IArtifact artifact) throws CoreException {
			return AbstractPathWriteArtifactRepository.this.getRepositoryPath(artifact);
		}

		protected IPath getRepositoryPath() throws CoreException {
			return AbstractPathWriteArtifactRepository.this.getRepositoryPath();
		}

	};

	/**
	 * Return a path for the repository base to use for loading and saving the TOC
	 * and for reading files from the repository.
	 */
	protected abstract IPath getRepositoryPath() throws CoreException;

	protected abstract IPath getRepositoryPath(IArtifact artifact) throws CoreException;

	public IStatus initializeArtifactRepository(IRepositoryInfo repInfo) {
		return pathReadReposotory.initializeArtifactRepository(repInfo);
	}

	public abstract void createArtifactRepository(IRepositoryInfo repInfo);

	public abstract void deleteArtifactRepository();

	/**
	 * Helper for use by implementation of {@link #createArtifactRepository(IRepositoryInfo)}
	 * Ensures a TOC is created.  If an error occurs while creating a TOC, the error
	 * is logged.
	 * @param repInfo
	 */
	protected void doCreateArtifactRepository(IRepositoryInfo repInfo) {
		// When the user option suppresses the TOC, no TOC file is created.
		if (UserOptions.getDontWriteAtoc()) {
			return;
		}
		IPath basepath = new Path(repInfo.getLocationStr());
		// A TOC creation failure is only logged, so repository creation still succeeds without a
		// TOC.
		try {
			ArtifactTableOfContents.createToc(ArtifactTableOfContents.DEFAULT_ATOC_PARAMS, basepath);
		} catch (Exception e) {
			String msg = NLS.bind(Messages.create_artifact_toc_failed, basepath.toString());
			log.error(msg);
			// don't rethrow an error
		}
	}

	/**
	 * Helper for use by implementation of {@link #deleteArtifactRepository()}
	 */
	protected void doDeleteArtifactRepository() {
		IProgressMonitor monitor = new NullProgressMonitor();
		try {
			// The TOC is removed only when it exists and lists zero artifacts. A non-empty TOC is
			// left in place.
			IArtifactToc atoc = pathReadReposotory.readArtifactToc(null, monitor);
			if (atoc != null) {
				if (atoc.getSummary().getCount() == 0) {
					IPath basepath = getRepositoryPath();
					ArtifactTableOfContents.removeEmptyToc(ArtifactTableOfContents.DEFAULT_ATOC_PARAMS, basepath);
				}
			}
		} catch (CoreException e) {
			// Failure to read the TOC or resolve the path is logged at debug level only, so
			// deletion itself never reports an error.
			log.debug(e.getStatus());
			return;
		}
	}

	/** Delegates to the internal read repository */
	protected IStatus doGetArtifactLocator(IArtifactSession session, IArtifact artifact, IContentInfo tocContentInfo, IProgressMonitor monitor, IArtifactLocator[] result) {
		return pathReadReposotory.doGetArtifactLocator(session, artifact, tocContentInfo, monitor, result);
	}	

	/**
	 * Copies a file to the repository.
	 * Implementations determine the target file name and directory structure
	 * by overriding {@link #getRepositoryPath(IArtifact)}.
	 */
	protected IStatus doAddArtifact(IArtifactSession session, IArtifact artifact, IContentLocator sourceLocator, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator) {
		IPath targetPath;
		try {
			targetPath = getRepositoryPath(artifact);
		} catch (CoreException e) {
			return createAddArtifactError(artifact, e.getStatus(), null);
		}
		// Progress is split 10:1:2, in the order the three pm.next() calls are made: download,
		// preferred digests, content info computation.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 10, 1, 2 });
		IDownloadedFile dlUncached = sourceLocator.downloadToFile(session, targetPath, pm.next());
		try {
			IStatus status = dlUncached.getStatus();
			// A cancelled download is returned as is, without logging and without wrapping it in
			// an add error.
			if (status.matches(IStatus.CANCEL)) {
				return status;
			}
			// Non-OK statuses are logged to the session. Only ERROR aborts the add; warnings or
			// mixed multi-statuses continue.
			if (!status.isOK()) {
				//log status if not cancels
				session.log(status);
				//return error
				if (status.matches(IStatus.ERROR)) {
					return createAddArtifactError(artifact, status, null);
				}
				//assume multi-status contains warning or other
			}
			// A null out array means the caller wants no locator, so content info is never
			// computed and the download status is returned.
			if (outTargetLocator == null) {
				return status;
			}
			SimpleContentInfo outContentInfo = new SimpleContentInfo();
			//this will compute the content info of targetPath 
			String[] digests = getTocPreferredDigests(session, pm.next());
			IStatus statusCompute = AbstractContentLocator.computeOutContentInfo(status, session, artifact, sourceLocator, dlUncached, pm.next(), digests, outContentInfo);
			// ERROR is checked before CANCEL, so a result matching both is reported as an add
			// error.
			if (statusCompute.matches(IStatus.ERROR)) {
				return createAddArtifactError(artifact, statusCompute, null);
			}
			if (statusCompute.matches(IStatus.CANCEL)) {
				return statusCompute;
			}
			IArtifact artifactForToc = getArtifactForToc(artifact, outContentInfo);
			// The locator uses the TOC form of the artifact and the content info computed from the
			// file actually written at targetPath.
			outTargetLocator[0] = new FileArtifactLocator(getRepository(), artifactForToc, outContentInfo, targetPath.toFile());
			return statusCompute;
		}
		finally {
			// Runs on every return path, including the early returns after a failed or cancelled
			// download.
			pm.done();
		}
	}

	protected IArtifactLocator getTargetArtifactLocator(IArtifact artifact, IPath targetPath, IContentInfo contentInfo) {
		return new FileArtifactLocator(getRepository(), artifact, contentInfo, targetPath.toFile());
	}

	/**
	 * Removes the file(s) of the artifact given by the locator from the repository.
	 *
	 * @param locator the locator of the artifact to remove
	 * @param targetPath the path returned by getRepositoryPath for this artifact.
	 * @param monitor
	 * @throws CoreException when the file cannot be deleted
	 */
	protected abstract void doRemoveArtifactFile(IArtifactLocator locator, IPath targetPath, IProgressMonitor monitor) throws CoreException;

	public IReadArtifactRepo.IArtifactToc readArtifactToc(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		return pathReadReposotory.readArtifactToc(session, monitor);
	}

	public IReadArtifactRepo.IArtifactToc readCachedArtifactToc(IArtifactSession session, IPath tocCache, IProgressMonitor monitor) throws CoreException {
		return pathReadReposotory.readCachedArtifactToc(session, tocCache, monitor);
	}

	public IReadArtifactRepo.IArtifactTocCapabilities getArtifactTocCapabilities() {
		return pathReadReposotory.getArtifactTocCapabilities();
	}

	/**
	 * Removes a single artifact from the repository.
	 * <p>
	 * Other methods to override
	 * <ul>
	 *   <li> <code>doRemoveArtifactFile</code>
	 *   <li><code>getRepositoryPath(IArtifact)</code>
	 * </ul>
	 */
	protected IStatus doRemoveArtifact(IArtifactSession session, IArtifactLocator locator, IProgressMonitor monitor) {
		try {
			// The path is resolved from the locator's artifact, so subclasses must map it to the
			// same path used when adding.
			IPath targetPath = getRepositoryPath(locator.getArtifact());
			doRemoveArtifactFile(locator, targetPath, monitor);
		} catch (CoreException  e) {
			return createRemoveArtifactError(locator.getArtifact(), e.getStatus(), null);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Lazily resolved by name and cached in a static field. A race only repeats the lookup with
	 * the same result.
	 */
	static Class artifactTocUpdateClass;
	public Object getAdapter(Class adapter) {

		Class c = artifactTocUpdateClass; 
		if (c == null) {
			try {
				c = artifactTocUpdateClass = Class.forName("com.ibm.cic.common.core.artifactrepo.impl.IArtifactTocUpdate"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

		}
		// Identity comparison: only exactly IArtifactTocUpdate adapts to this; other types fall
		// through to the superclass.
		if (adapter == c) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	public IStatus updateArtifactTocAddOrChange(IArtifactSession session, IArtifact[] artifacts, IProgressMonitor monitor) {
		if (UserOptions.getDontWriteAtoc()) {
			return Status.OK_STATUS;
		}
		// The repository status is checked first, so a non-OK repository returns its own status
		// without touching the TOC.
		IStatus status = getRepository().getStatus(false);
		if (!status.isOK()) {
			return status;
		}

		IPath basepath;
		try {
			basepath = getRepositoryPath();
		} catch (CoreException e) {
			return e.getStatus();
		}
		status = Status.OK_STATUS;
		try {
			ArtifactTableOfContents.addOrUpdateTocArtifacts(ArtifactTableOfContents.DEFAULT_ATOC_PARAMS, basepath, artifacts);
			//clear the toc cached in the session
			((IArtifactSessionAtoc) session).setArtifactToc(this, null);
		} catch (Exception e) {
			String msg = NLS.bind(Messages.update_artifact_toc_failed, basepath.toString());
			// Any exception, not only CoreException, becomes error code 122 naming the base path.
			status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_UPDATE_ARTIFACT_TOC, msg, e);
		}
		return status;
	}

	public IStatus updateArtifactTocRemove(IArtifactSession session, IArtifact[] artifacts, IProgressMonitor monitor) {
		if (UserOptions.getDontWriteAtoc()) {
			return Status.OK_STATUS;
		}
		IStatus status = getRepository().getStatus(false);
		if (!status.isOK()) {
			return status;
		}

		IPath basepath;
		try {
			basepath = getRepositoryPath();
		} catch (CoreException e) {
			return e.getStatus();
		}
		status = Status.OK_STATUS;
		try {
			ArtifactTableOfContents.removeTocEntries(ArtifactTableOfContents.DEFAULT_ATOC_PARAMS, basepath, artifacts);
			//clear the toc cached in the session
			((IArtifactSessionAtoc) session).setArtifactToc(this, null);
		} catch (Exception e) {
			String msg = NLS.bind(Messages.update_artifact_toc_failed, basepath.toString());
			status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_UPDATE_ARTIFACT_TOC, msg, e);
		}
		return status;
	}
}
