/*
 * Resolves and fetches artifacts for a read repository. A locator lookup first consults the
 * repository's table of contents (TOC), cached per session through IArtifactSessionAtoc, then asks
 * the subclass's doGetArtifactLocator, and finally checks existence and, if the session's policy
 * requires it, validation. getArtifactFile builds on that lookup: it gets a locator through the
 * IArtifactGet adapter and downloads its content to the destination. When a caller passes a null
 * session, a temporary one is created for the call. The static helpers build error statuses with
 * fixed status codes and localized messages.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.base.IArtifactSessionAtoc;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.NotValidatedPolicy;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactSession;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for read artifact repositories.  This class implements the <code>getAdapter</code>
 * method making <code>IReadArtifactRepo</code> objects adaptable to
 * <code>IArtifactGet</code>.
 *
 */
public abstract class AbstractReadArtifactRepo implements IReadArtifactRepo, IArtifactGet, IArtifactTocRead {

	/**
	 * Shared by all subclasses because it is protected and static; here it only reports a mismatch
	 * in exploded state at debug level.
	 */
	protected final static Logger log = Logger.getLogger(AbstractReadArtifactRepo.class, ComIbmCicCommonCorePlugin.getDefault());

	/**
	 * The locator found by the lookup is discarded, so only the returned status answers the
	 * question. A missing artifact comes back with code STATUS_CODE_CONTENT_NOT_FOUND and OK
	 * severity when the TOC lacks it. A null monitor throws, as in getArtifactLocator.
	 */
	public IStatus existsArtifact(IArtifactSession session, IArtifact artifact, IProgressMonitor monitor) {
		IArtifactLocator[] result = new IArtifactLocator[1];
		return getArtifactLocator(session, artifact,  monitor, result);
	}

	/**
	 * Default has nothing to set up and reports success; subclasses override this when they need a
	 * setup step.
	 */
	public IStatus initializeArtifactRepository(IRepositoryInfo repInfo) {
		return Status.OK_STATUS;
	}

	public abstract IRepository getRepository();

	public boolean hasArtifactToc(IArtifactSession session, IProgressMonitor monitor) {
		// With no session, the method calls itself with a newly created session, so the TOC read
		// is cached in that session rather than in one the caller owns.
		if (session == null) {
			//XXX unchecked
			IArtifactSession callSession = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			return hasArtifactToc(callSession, monitor);
		}
		IArtifactToc atoc = getArtifactToc(session, monitor);
		// Identity comparison with the sentinel: any TOC object, including an empty one, counts as
		// present.
		if (ArtifactSession.ATOC_UNAVAILABLE != atoc) {
			return true;
		}
		return false;
	}

	public IStatus getArtifactLocator(IArtifactSession session, IArtifact artifact, IProgressMonitor monitor, IArtifactLocator[] result) {
		if (artifact == null) {
			throw new NullPointerException();
		}
		if (monitor == null) {
			throw new NullPointerException();
		}
		if (result == null) {
			throw new NullPointerException();
		}
		// The array is an out parameter, and exactly one slot receives the locator.
		if (result.length != 1) {
			throw new IllegalArgumentException();
		}
		// Only a session created here is stored in singleCallSession, so the finally block closes
		// that session and never one the caller passed in.
		IArtifactSession singleCallSession = null;
		IArtifactSession callSession = null;
		if (session == null) {
			//XXX unchecked
			singleCallSession = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			callSession = singleCallSession;
		} else {
			callSession = session;
		}

		// Progress is split into 1 unit for reading the TOC and 9 units for the lookup itself.
		monitor.beginTask("", 10); //$NON-NLS-1$
		IArtifactToc callToc = null;
		// When the session disables the TOC, callToc stays null. doGetArtifactLocatorChecked then
		// skips the TOC step and confirms the artifact through the locator's existence check
		// instead.
		if (callSession.getUseToc()) {
			callToc = getArtifactToc(callSession, new SubProgressMonitor(monitor, 1));
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
		} else {
			monitor.worked(1);
		}

		try {
			IStatus status = doGetArtifactLocatorChecked(callSession, callToc, artifact, new SubProgressMonitor(monitor, 9), result);
			return status;
		}
		finally {
			if (singleCallSession != null) {
				singleCallSession.close();
			}
			monitor.done();
		}
	}

	protected IStatus doGetArtifactLocatorChecked(IArtifactSession session, IArtifactToc atoc, IArtifact artifact, IProgressMonitor monitor, IArtifactLocator[] result) {
		try {
			monitor.beginTask("", 10); //$NON-NLS-1$
			IContentInfo atocContentInfo = null;
			boolean checkedExist = false;
			// A null TOC and the ATOC_UNAVAILABLE sentinel are handled alike: the lookup proceeds
			// without TOC data.
			if (atoc != null && atoc != ArtifactSession.ATOC_UNAVAILABLE) {
				try {
					// When the TOC exists but has no entry for the key, the artifact is reported
					// as not found with OK severity, and the subclass is never asked.
					IArtifact tocArtifact = atoc.getTocArtifact(session, artifact.getKey(), new SubProgressMonitor(monitor, 2));
					if (tocArtifact == null) {
						return createArtifactNotFoundStatus(IStatus.OK, getRepository(), artifact);
					}
					if (log.isDebugLoggable() && (tocArtifact.isExploded() != artifact.isExploded())) {
						String msg = tocArtifact.isExploded() ? NLS.bind(Messages.get_locator_with_unexploded_requested_stored_exploded, tocArtifact.toUserString())
								: NLS.bind(Messages.get_locator_with_exploded_requested_stored_unexploded, tocArtifact.toUserString());
						log.debug(msg);
					}
					atocContentInfo = tocArtifact.getContentInfo();
					// Recording that the TOC vouched for the artifact lets the later
					// validateExists call be skipped.
					checkedExist = true;
				} catch (CoreException e) {
					// A failing TOC lookup is only logged. The code then falls through to the
					// subclass lookup with empty content info, and checkedExist stays false.
					session.log(e.getStatus());
				}
			} else {
				monitor.worked(1);
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// EMPTY_CONTENT_INFO stands in when the TOC gave nothing, so subclasses always receive
			// a non-null content info.
			IStatus status = doGetArtifactLocator(session, artifact, atocContentInfo != null ? atocContentInfo : ContentInfo.EMPTY_CONTENT_INFO, new SubProgressMonitor(monitor, 8), result);
			if (!status.isOK()) {
				//assume only warnings are returned that don't need to be displayed together with cancel and error. 
				session.log(status);
			}
			// The mask matches a status whose severity is either CANCEL or ERROR; these return at
			// once, and result may then be unset.
			if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
				return status;
			}
			// code 1: artifact not found
			if (status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
				return status;
			}

			// Without TOC confirmation, the locator is asked whether its content exists. If it is
			// not found, the slot is cleared so the caller does not receive a locator to missing
			// content.
			if (!checkedExist) {
				IStatus statusExists = result[0].validateExists(IStatus.OK);
				if (statusExists.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
					result[0] = null;
					return statusExists;
				}
				if (statusExists.matches(IStatus.ERROR)) {
					return statusExists;
				}
			}
			// When validation is required, the validation status is returned instead of the lookup
			// status. Warnings from the lookup have already been logged at that point.
			if (session.getValidationPolicy().isValidationRequired()) {
				IStatus statusValidation = result[0].validate(NotValidatedPolicy.NVP_SILENT);
				if (!statusValidation.isOK()) {
					//assume only warnings are returned that don't need to be displayed together with cancel and error. 
					session.log(statusValidation);
				}
				if (status.matches(IStatus.ERROR)) {
					return statusValidation;
				}
				return statusValidation;
			}
			return status;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Passing reread as true clears this repository's cached TOC in the session, which forces a
	 * fresh read. The sentinel is turned into null for callers outside this class.
	 */
	public IArtifactToc getArtifactToc(IArtifactSession session, boolean reread, IProgressMonitor monitor) {
		if (reread)
			((IArtifactSessionAtoc) session).setArtifactToc(this, null);
		IArtifactToc atoc = getArtifactToc(session, monitor);
		return atoc == ArtifactSession.ATOC_UNAVAILABLE ? null : atoc;
	}

	/**
	 * The TOC is cached lazily, once per session and repository. If reading fails or returns null,
	 * the sentinel is cached instead. Later calls then return the sentinel without another read
	 * until the cache is cleared. For example, with a CoreException on the first call, the second
	 * call does no read.
	 */
	private IArtifactToc getArtifactToc(IArtifactSession session, IProgressMonitor monitor) {
		monitor.beginTask("", 1); //$NON-NLS-1$
		try {
			IArtifactToc atoc = ((IArtifactSessionAtoc) session).getArtifactToc(this);
			if (atoc == null) {
				// The base capabilities are NOT_SUPPORTED, so without an override this branch
				// stores the sentinel and never calls readArtifactToc.
				if (getArtifactTocCapabilities().isTocSupported()) {
					try {
						atoc = readArtifactToc(session, new SubProgressMonitor(monitor, 1));
					} catch (CoreException e) {
						session.log(e.getStatus());
						atoc = ArtifactSession.ATOC_UNAVAILABLE;
					}
					if (atoc == null) {
						atoc = ArtifactSession.ATOC_UNAVAILABLE;
					}
				} else {
					atoc = ArtifactSession.ATOC_UNAVAILABLE;
					monitor.worked(1);
				}
				((IArtifactSessionAtoc) session).setArtifactToc(this, atoc);
			}
			return atoc;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Like {@link #getArtifactLocator(IArtifactSession, IArtifact, IProgressMonitor, IArtifactLocator[])}
	 * but parameters are checked before called.
	 * <p>
	 * This method reports a status with code 1 if the artifact does not exist. 
	 * @param session session for the repository operation.
	 * @param artifact the artifact to return a locator for.
	 * @param atocContentInfo the content info from the artifact TOC, or an empty content info.
	 * @param monitor a progress monitor
	 * @param result the result
	 * @return the status of the operation.
	 */
	protected abstract IStatus doGetArtifactLocator(IArtifactSession session, IArtifact artifact, IContentInfo atocContentInfo, IProgressMonitor monitor, IArtifactLocator[] result);

	/**
	 * Create a status for artifact not found.
	 * @param severity the severity of the status.
	 * @return a status with code 1 describing the missing artifact.
	 */
	public static IStatus createArtifactNotFoundStatus(int severity, IRepository repo, IArtifact artifact) {
		// The message names the repository's pure system name only when both the user names and
		// that name are non-null; otherwise the generic message is used.
		UserNames context = repo != null ? repo.getUserNames() : null;
		String contextLocation = context != null ? context.getPureSystemName() : null; 
		String msg;
		if (contextLocation == null) {
			msg = NLS.bind(Messages.artifact_does_not_exist, artifact.toUserString());
		} else {
			msg = NLS.bind(Messages.artifact_does_not_exist_in_repo, artifact.toUserString(), contextLocation);
		}
		// The severity is up to the caller, while the code always marks not found: the lookup uses
		// OK and getArtifactFile uses ERROR.
		return StatusUtil.getStatus(severity, IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND, msg, null);
	}

	public static IStatus createGetArtifactLocatorError(IArtifact artifact, IStatus childStatus, Exception e) {
		// A single child is wrapped into an array, so the result becomes a multi-status. In that
		// case the exception is not kept.
		if (childStatus != null) {
			return createGetArtifactLocatorError(artifact, new IStatus[] { childStatus }, e);	
		}
		String msg = NLS.bind(Messages.get_artifact_locator_failed, artifact.toUserString());
		return StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_GET_LOCATOR, msg, e);
	}

	public static IStatus createGetArtifactLocatorError(IArtifact artifact, IStatus[] children, Exception e) {
		String msg = NLS.bind(Messages.get_artifact_locator_failed, artifact.toUserString());
		// When children are given, the result is a multi-status and the exception is ignored; only
		// a null array produces a plain error carrying the exception.
		if (children != null) {
			return StatusUtil.getMultiStatus(IStatusCodes.ERROR_STATUS_CANT_GET_LOCATOR, msg, children);
		}
		return StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_GET_LOCATOR, msg, e);
	}

	protected IStatus createGetError(IArtifact artifact, IPath destination, IStatus childStatus) {
		return createGetError(artifact, destination, new IStatus[] { childStatus });
	}

	protected IStatus createGetError(IArtifact artifact, IPath destination, IStatus children[]) {
		// The message binds the artifact's user string and the destination path. The children
		// become entries of a multi-status with code ERROR_STATUS_GET_ARTIFACT_FILE_FAILED.
		String msg = NLS.bind(Messages.error_get_artifact_file_failed, artifact.toUserString(), destination.toString());
		return StatusUtil.getMultiStatus(IStatusCodes.ERROR_STATUS_GET_ARTIFACT_FILE_FAILED, msg, children);
	}

	public IStatus getArtifactFile(IArtifactSession session, IArtifact artifact, IPath destination, IProgressMonitor monitor) {
		if (artifact == null) {
			throw new NullPointerException();
		}
		if (destination == null) {
			throw new NullPointerException();
		}
		if (monitor == null) {
			throw new NullPointerException();
		}
		// The destination is checked before any session is created, so a bad destination returns
		// without opening a session.
		IStatus statusDestination = FileUtil.checkDestination(destination.toFile());
		if (!statusDestination.isOK()) {
			return statusDestination;
		}

		IArtifactSession singleCallSession = null;
		IArtifactSession callSession = null;
		if (session == null) {
			//XXX unchecked
			singleCallSession = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			callSession = singleCallSession;
		} else {
			callSession = session;
		}

		try {
			IStatus status = doGetArtifactFileChecked(callSession, artifact, destination, monitor);
			return status;
		}
		finally {
			if (singleCallSession != null) {
				singleCallSession.close();
			}
		}
	}

	/**
	 * Progress is split into 1 unit for finding the locator and 9 units for the download.
	 */
	protected IStatus doGetArtifactFileChecked(IArtifactSession session, IArtifact artifact, IPath destination, IProgressMonitor monitor) {
		String task = NLS.bind(Messages.task_simple_get_artifact, artifact.toUserString());
		monitor.beginTask("", 10); //$NON-NLS-1$
		monitor.subTask(task);
		try {
			IArtifactLocator[] resultLocator = new IArtifactLocator[1];
			// The lookup goes through the IArtifactGet adaptation of this object rather than a
			// direct call, so any adapter that subclasses return takes part.
			IStatus statusGetLocator = RepoAs.IArtifactGet(this).getArtifactLocator(session, artifact, new SubProgressMonitor(monitor, 1), resultLocator);

			// code 1: artifact not found
			if (statusGetLocator.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
				// A not-found status from the lookup, which carries OK severity when the TOC lacks
				// the artifact, is raised to ERROR here because a file was explicitly requested.
				return createArtifactNotFoundStatus(IStatus.ERROR, getRepository(), artifact);
			}
			if (statusGetLocator.matches(IStatus.CANCEL)) {
				return statusGetLocator;
			}
			if (statusGetLocator.matches(IStatus.ERROR)) {
				return createGetError(artifact, destination, statusGetLocator);
			}

			IArtifactLocator locator = resultLocator[0];
			long[] outReadBytes = new long[1];
			// The artifact's own content info is passed as the expected info. outReadBytes is an
			// out slot that the base download does not fill.
			IStatus statusGetFile = doGetArtifactFile(session, artifact.getContentInfo(), locator, destination, new SubProgressMonitor(monitor, 9), outReadBytes);
			if (statusGetFile.matches(IStatus.ERROR)) {
				// Only errors are logged to the session; warnings reach the caller through the
				// returned status alone.
				session.log(statusGetFile);
			}
			return statusGetFile;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Downloads a file from the given locator to the destination.
	 * The file does not need to match the artifact's content info.
	 * @return the status of the download.
	 */
	protected IStatus doGetArtifactFile(IArtifactSession session, IContentInfo expectedContentInfo, IContentLocator locator, IPath destination, IProgressMonitor monitor, long[] outReadBytes) {
		// The base version ignores expectedContentInfo and outReadBytes. The downloaded file's
		// status is the result.
		IDownloadedFile dlUncached = locator.downloadToFile(session, destination, monitor);
		return dlUncached.getStatus();
	}

	public static IStatus createGetArtifactFilesFailedOperationError(String location, IStatus childStatus, Exception e) {
		// Follows the same rule as createGetArtifactLocatorError: a single child becomes a
		// multi-status, otherwise an error carrying the exception is built.
		if (childStatus != null) {
			return createGetArtifactFilesFailedOperationError(location, new IStatus[] { childStatus }, e);
		}
		String msg = NLS.bind(Messages.get_artifact_files_failed, location);
		return StatusUtil.getError(IStatusCodes.ERROR_STATUS_ARTIFACT_FILES_FAILED, msg, e);
	}

	public static IStatus createGetArtifactFilesFailedOperationError(String location, IStatus[] children, Exception e) {
		String msg = NLS.bind(Messages.get_artifact_files_failed, location);
		if (children != null) {
			return StatusUtil.getMultiStatus(IStatusCodes.ERROR_STATUS_ARTIFACT_FILES_FAILED, msg, children);
		}
		return StatusUtil.getError(IStatusCodes.ERROR_STATUS_ARTIFACT_FILES_FAILED, msg, e);
	}

	public IArtifactTocCapabilities getArtifactTocCapabilities() {
		// With no TOC support, getArtifactToc caches the sentinel for this repository and
		// hasArtifactToc returns false.
		return IArtifactTocCapabilities.NOT_SUPPORTED;
	}

	/**
	 * Holds the IArtifactGet class once it has been resolved by name in getAdapter.
	 */
	static Class artifactGetClass;

	public Object getAdapter(Class adapter) {

		Class c = artifactGetClass; 
		if (c == null) {
			try {
				// If the class cannot be loaded, the checked exception is rethrown as
				// NoClassDefFoundError.
				c = artifactGetClass = Class.forName("com.ibm.cic.common.core.artifactrepo.impl.IArtifactGet"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

		}
		// The adapter is matched by class identity, so only these exact interfaces adapt to this
		// object; a subtype or supertype does not.
		if (adapter == c || adapter == IArtifactTocRead.class) {
			return this;
		}
		// Only IArtifactGet and IArtifactTocRead adapt. Any other type returns null and does not
		// delegate further.
		return null;
	}

}
