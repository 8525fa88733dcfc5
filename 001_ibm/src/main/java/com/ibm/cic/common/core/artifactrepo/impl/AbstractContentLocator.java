/*
 * Downloads a locator's content to a file and checks the downloaded bytes against known digests.
 * Each locator keeps three content infos: the one it reports itself, the one expected of it, and a
 * lazily created record of digests already validated. doDownloadToFile checks the destination,
 * picks a resumable or non-resumable byte retriever, and lets ResumeableDownload drive a retrieval
 * helper. The helper calls the static doDownloadToFileNoValidationNoResumeRetry, which runs
 * doDownloadToFileWithValidationNoResumeRetry: the subclass download first, then
 * validateDownloaded. Both steps go through a static test callback that every locator shares, so
 * one installed callback intercepts downloads and validations for all of them.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.NotValidatedPolicy;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserName;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.DigestUtil;
import com.ibm.cic.common.downloads.DigestValue;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloaded;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Subclasses supply the raw transfer and the non-validated request; this class adds digest
 * selection, validation and status wrapping around them.
 */
public abstract class AbstractContentLocator extends AbstractDownload implements IContentLocator {

	/**
	 * The content info the locator itself reports; setContentInfo stores whatever it is given,
	 * null included.
	 */
	private IContentInfo locatorContentInfo;
	/**
	 * Filled through the out parameter of ContentInfoUtil.validate in validate(); a non-empty
	 * value switches computeUnionValidExpected to the union.
	 */
	private SimpleContentInfo validatedContentInfo = null;
	/**
	 * Never null, because both the constructor and setExpectedContentInfo replace null with
	 * ContentInfo.EMPTY_CONTENT_INFO.
	 */
	private IContentInfo expectedContentInfo;

	/**
	 * Starts with no expected digests, so reference selection falls back to the locator's own
	 * content info until one is set.
	 */
	public AbstractContentLocator(IContentInfo locatorContentInfo) {
		this(locatorContentInfo, ContentInfo.EMPTY_CONTENT_INFO);
	}
	
	public AbstractContentLocator(IContentInfo locatorContentInfo, IContentInfo expectedContentInfo) {
		this.locatorContentInfo = locatorContentInfo;
		this.expectedContentInfo = expectedContentInfo != null ? expectedContentInfo : ContentInfo.EMPTY_CONTENT_INFO; 
	}	
	
	public IContentInfo getExpectedContentInfo() {
		return this.expectedContentInfo;
	}	
	
	public void setExpectedContentInfo(IContentInfo ci) {
		this.expectedContentInfo = (ci != null) ?  ci : ContentInfo.EMPTY_CONTENT_INFO;
	}	
	
	public IContentInfo getContentInfo() {
		return this.locatorContentInfo;
	}
	
	public void setContentInfo(IContentInfo ci) {
		this.locatorContentInfo = ci;
	}	

	public IContentInfo getValidatedContentInfo() {
		return getValidatedContentInfoInternal();
	}
	
	/**
	 * Creates the record on first use and returns the same instance afterwards, so digests
	 * recorded by successive validate calls accumulate in one object.
	 */
	protected SimpleContentInfo getValidatedContentInfoInternal() {
		if (this.validatedContentInfo == null) {
			this.validatedContentInfo = new SimpleContentInfo();
		}
		return this.validatedContentInfo;
	}
	
	/**
	 * Messages.getLocalizedMessage receives four template variants (plain, with location, in a
	 * context, in a context with location) and builds the text from the context and locator names.
	 * The status code is STATUS_CODE_CONTENT_NOT_FOUND, the code that isNotFound and
	 * doDownloadToFileWithValidationNoResumeRetry test for.
	 */
	public static IStatus makeDoesNotExistStatus(int severity, final UserNames context, final IContentLocator locator, Exception e) {
		String msg = Messages.getLocalizedMessage(context, locator.getUserNames(),
				new String[] {
						Messages.locator_does_not_exists,
						Messages.locator_does_not_exists_with_location,
						Messages.locator_does_not_exists_in,
						Messages.locator_does_not_exists_in_with_location });
		IStatus status = StatusUtil.getStatus(severity, IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND, msg, e);
		return status;
	}		

	public IStatus validate(NotValidatedPolicy nvp) {
		// With the ignore option set, nothing is checked and the validated record is left
		// untouched.
		if (UserOptions.getIgnoreUnexpectedDigest())
			return Status.OK_STATUS;
		
		SimpleContentInfo sci = getValidatedContentInfoInternal();
		// Passes true for the silent flag only when the policy is NVP_SILENT; sci receives the
		// digests that validated.
		IStatus status = ContentInfoUtil.validate(nvp == NotValidatedPolicy.NVP_SILENT, getExpectedContentInfo(), getContentInfo(), sci);
		if (!status.isOK()) {
			// The wrapper keeps the child's code, so callers comparing codes see the same value as
			// the unwrapped status.
			MultiStatus ms = StatusUtil.getMultiStatus(status.getCode(),
					NLS.bind(Messages.pre_download_validation_failed, getUserNames().getLogicalName()));
			ms.merge(status);
			return ms;
		}
		return status;		
	}
	
	/*
	 * A locator has a 'validated content info' which is digests that have been validated and can be used in download validation.
	 * Once at least one digest has been validated, the union of the expected content info and the locator's content info
	 * is used; otherwise only the expected content info is used.
	 */	
	public static IContentInfo computeUnionValidExpected(IContentLocator locator) {
		IContentInfo validated = locator.getValidatedContentInfo();
		// Example: if a locator reports SHA-256 but nothing has validated yet, only the expected
		// info is returned and the locator's SHA-256 is ignored.
		if (validated.getAvailableDigestsCount() > 0) {
			return ContentInfoUtil.union(locator.getExpectedContentInfo(), locator.getContentInfo());
		}
		return locator.getExpectedContentInfo();
	}
	
	/**
	 * Pairs the content info used as the comparison reference with the status to return on
	 * success; that status also decides which failure message a mismatch gets.
	 */
	public static class ReferenceContentInfo {
		private IContentInfo contentInfo;
		private IStatus successStatus;
		
		public ReferenceContentInfo(IContentInfo contentInfo, IStatus successStatus) {
			this.contentInfo = contentInfo;
			this.successStatus = successStatus;
		}
		
		public IContentInfo getContentInfo() {
			return this.contentInfo;
		}
		
		public IStatus getSuccessStatus() {
			return this.successStatus;
		}
		
		/**
		 * Three outcomes: the all-digests-validated constant, compared by identity, becomes the
		 * success status; a digest mismatch is wrapped under a message chosen by the success
		 * status; any other status is returned unchanged.
		 */
		public IStatus getReportStatus(IStatus comparisonStatus, String msgExpectedVsGivenFailed, String msgLocatorVsGivenFailed) {
			if (comparisonStatus == IStatusCodes.STATUS_OK_VALIDATION_DIGESTS_VALIDATED) {
				return getSuccessStatus();
			}
			
			if (comparisonStatus instanceof ContentInfoUtil.DigestMismatchStatus) {
				MultiStatus ms;
				// Identity comparison against the constant, so only the exact instance stored by
				// the constructor selects the expected-vs-given message.
				if (getSuccessStatus() == IStatusCodes.STATUS_OK_VALIDATION_EXPECTED_VS_DOWNLOADED) {
					ms = StatusUtil.getMultiStatus(comparisonStatus.getCode(), msgExpectedVsGivenFailed);
				} else { 
					ms = StatusUtil.getMultiStatus(comparisonStatus.getCode(), msgLocatorVsGivenFailed);
				}
				ms.merge(comparisonStatus);
				return ms;
			}
			return comparisonStatus;
		}
	}
	
	/**
	 * Compares the digests of two locators, preferring their expected content infos and falling
	 * back to what each locator reports.
	 */
	public static class LocatorDigestCmp {
		private IContentLocator locator;
		private ReferenceContentInfo rciExpected;
		private ReferenceContentInfo rciLocator;
		
		public LocatorDigestCmp(IContentLocator locator) {
			this.locator = locator;
			// Uses the same rule as computeUnionValidExpected: the union applies only after some
			// digest has validated.
			IContentInfo expandedValidExpected = computeUnionValidExpected(locator);
			if (expandedValidExpected.getAvailableDigestsCount() > 0) {
				this.rciExpected = new ReferenceContentInfo(expandedValidExpected, IStatusCodes.STATUS_OK_VALIDATION_EXPECTED_VS_DOWNLOADED);
			} else {
				// Null marks "no expected digest", and compare tests for it before using the
				// expected path.
				this.rciExpected = null;
			}
			this.rciLocator = new ReferenceContentInfo(locator.getContentInfo(), IStatusCodes.STATUS_OK_VALIDATION_EXPECTED_VS_DOWNLOADED);
		}
		
		/**
		 * The expected infos are used only when both sides have one; otherwise the locators' own
		 * infos are compared. Either way validation runs silently with a null out record, so
		 * neither locator's validated info changes.
		 */
		public IStatus compare(LocatorDigestCmp rhs, String msgExpectedVsGivenFailed, String msgLocatorVsGivenFailed) {
			IStatus cmpStatus;
			if (rhs.rciExpected != null && this.rciExpected != null) {
				cmpStatus = ContentInfoUtil.validate(true, this.rciExpected.getContentInfo(), rhs.rciExpected.getContentInfo(), null);
				return this.rciExpected.getReportStatus(cmpStatus, msgExpectedVsGivenFailed,  msgLocatorVsGivenFailed);
			}
		
			//one of the expected does not have a digest, so let's use the locator's digests
			cmpStatus = ContentInfoUtil.validate(true, this.rciLocator.getContentInfo(), rhs.rciLocator.getContentInfo(), null);
			return this.rciLocator.getReportStatus(cmpStatus, msgExpectedVsGivenFailed,  msgLocatorVsGivenFailed);
		}
		
		public String toString() {
			// Includes the wrapped locator's own string so log lines show which locator was
			// compared.
			return new StringBuffer("LocatorDigestCmp: ").append(this.locator.toString()).toString(); //$NON-NLS-1$
		}
	}
	
	/**
	 * Chooses what downloaded bytes are checked against. Example: with the ignore option set, the
	 * union is replaced by an empty info with no digests, so the locator's own content info is
	 * used with STATUS_OK_VALIDATION_LOCATOR_VS_DOWNLOADED. Otherwise, if the union has at least
	 * one digest, it is used with STATUS_OK_VALIDATION_EXPECTED_VS_DOWNLOADED.
	 */
	public static ReferenceContentInfo getReferenceContentInfo(IContentLocator locator) {
		IContentInfo expandedValidExpected;
		if (UserOptions.getIgnoreUnexpectedDigest())
			expandedValidExpected = ContentInfo.EMPTY_CONTENT_INFO;
		else
			expandedValidExpected = computeUnionValidExpected(locator);
		IStatus successCode;
		IContentInfo expectedReference;
		if (expandedValidExpected.getAvailableDigestsCount() > 0) {
			successCode = IStatusCodes.STATUS_OK_VALIDATION_EXPECTED_VS_DOWNLOADED;
			expectedReference = expandedValidExpected;
		}
		else {
			successCode = IStatusCodes.STATUS_OK_VALIDATION_LOCATOR_VS_DOWNLOADED;
			expectedReference = locator.getContentInfo();
		}

		final ReferenceContentInfo reference = new ReferenceContentInfo(expectedReference, successCode);
		return reference;
	}	
	
	/**
	 * Routes through the shared test callback when one is installed; the callback receives the
	 * default implementation so it can still delegate to it.
	 */
	private IStatus validateDownloaded(IArtifactSession session, NotValidatedPolicy nvp, IDownloaded dl, ResumeableDownload.IVerificationProgress progress) {
		TestDownloadFileHook.TestCallback testCallback = getTestCallback();
		if (testCallback != null) {
			return testCallback.validateDownloaded(DoValidateDownloaded.INSTANCE, session, this, nvp, dl, progress);
		}
		else {
			return DoValidateDownloaded.INSTANCE.validateDownloaded(session, this, nvp, dl, progress);
		}
	}
	
	/**
	 * Logs any non-OK download status before deciding anything, so warnings are kept even when
	 * validation later succeeds.
	 */
	private IStatus doValidateDownloaded(IArtifactSession session, NotValidatedPolicy nvp, IDownloaded dl, ResumeableDownload.IVerificationProgress progress) {
		final IStatus statusDownload = dl.getStatus();
		if (!statusDownload.isOK())
			session.log(statusDownload);
		
		// matches is true when the severity is ERROR or CANCEL; those statuses are returned
		// without checking any digest, while warnings and infos go on to validation.
		if (statusDownload.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return statusDownload;
		}
			
		final ReferenceContentInfo refContentInfo = getReferenceContentInfo(this);
		final IStatus statusVsDownloadedComputed = ArtifactValidationUtil.validateDownloadedBytes(session, nvp, refContentInfo.getContentInfo(), dl, progress, null);
		
		// A mismatch is reported under a message naming which reference was used: expected digests
		// or the locator's own.
		IStatus reportStatus = refContentInfo.getReportStatus(statusVsDownloadedComputed,
				Messages.download_validation_failed_expected_vs_downloaded,
				Messages.download_validation_failed_locator_vs_downloaded);		
		return reportStatus;
	}
	
	//keeps the wrapped downloaded file but reports a different status
	static class DownloadedFileWrapper implements IDownloadedFile {
		
		IDownloadedFile df;
		IStatus status;
		
		/**
		 * Only the reported status differs from the wrapped file; the file, the content info and
		 * move notifications all go to the wrapped object.
		 */
		DownloadedFileWrapper(IDownloadedFile df, IStatus status) {
			this.df = df;
			this.status = status;
		}
		public File getFile() {
			return df.getFile();
		}

		public IStatus getStatus() {
			return status;
		}

		public IContentInfo getDownloadContentInfo() {
			return df.getDownloadContentInfo();
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Wrapper with new status=");
			sb.append(this.status.toString());
			sb.append("[");
			sb.append(df.toString());
			sb.append("]");
			return sb.toString();
		}

		public void notifyMoved(File location) {
			df.notifyMoved(location);
		}
	}
	
	/**
	 * Lets a downloaded file act as a ResumeableDownload retrieval result, and lets the retrieval
	 * code replace its status without touching the file.
	 */
	public static class DownloadedFileResultAdapter implements IDownloadedFile, ResumeableDownload.IRetrievalResult {
		
		private IDownloadedFile df;
		private IStatus otherStatus = null;
		
		public DownloadedFileResultAdapter(IDownloadedFile df) {
			this.df = df;
		}
		
		public IDownloadedFile getDownloadedFile() {
			return this.df;
		}
		
		public void setDownloadedFile(IDownloadedFile df) {
			this.df = df;
		}
		
		public IStatus getStatus() {
			// A status set through setStatus takes precedence; setting null goes back to the
			// wrapped file's status.
			return otherStatus == null ? this.df.getStatus() : otherStatus;
		}
		
		public void setStatus(IStatus status) {
			otherStatus = status;
		}
		
		/**
		 * Moves nothing itself; it only tells the wrapped file its new location.
		 */
		public void moveToFinalLocation(File location) {
			this.df.notifyMoved(location);
		}		
		
		public File getFile() {
			return this.df.getFile();
		}
		public void notifyMoved(File location) {
			df.notifyMoved(location);
		}

		public IContentInfo getDownloadContentInfo() {
			return this.df.getDownloadContentInfo();
		}
	}		
	
	/**
	 * Returns a DownloadedFile carrying just a status when the destination check fails, when no
	 * retriever can be built, or when the retrieval result is not an adapter. Only an adapter
	 * result carries a real file back to the caller.
	 */
	protected IDownloadedFile doDownloadToFile(IArtifactSession session, IPath destination, ITransferMonitor transferPerformance, IProgressMonitor monitor) {
		final IStatus statusDestination = FileUtil.checkDestination(destination.toFile());
		if (!statusDestination.isOK()) {
			return new DownloadedFile(statusDestination, null, null);
		}

		ResumeableDownload.IBytesRetriever retriever;
		try {
			retriever = getBytesRetriever(session, destination, transferPerformance);
		}
		catch (CoreException e) {
			// The CoreException's status is passed on as the download status instead of being
			// thrown.
			return new DownloadedFile(e.getStatus(), null, null);
		}
		
		// willVerify tells the progress whether a verification phase follows the transfer.
		final ResumeableDownload.Progress progress = new ResumeableDownload.Progress(monitor, transferPerformance, retriever.willVerify(), getUserNames().getLogicalName());
		try {
			ResumeableDownload.Retrieved retrieved = ResumeableDownload.doRetrieveFile(retriever, progress);
			ResumeableDownload.IRetrievalResult rr = retrieved.getResult();
			if (rr instanceof DownloadedFileResultAdapter) {
				DownloadedFileResultAdapter resultAdapter = (DownloadedFileResultAdapter) rr;
				// The adapter already holds the downloaded file and any status the retrieval set,
				// so it is returned as is.
				return resultAdapter;
			}
			final IStatus status = retrieved.getStatus();
			return new DownloadedFile(status, null, null);
		}
		finally {
			// Runs even when retrieval throws, so the resumable-download progress is always
			// closed.
			progress.endResumeableDownload();
		}
	}

	public static File createTempFile(String simpleName) throws IOException, CoreException {
		// Every temp file gets the "cic" prefix; the simple name follows it.
		return TempUtil.createTempFile("cic", simpleName);
	}
	
	public static File createTempFile(IArtifact artifact) throws IOException, CoreException { 
		// Only the last segment of the artifact key's unique path names the file, not the whole
		// path.
		final IPath path = ArtifactToPathUtil.getUniquePath(artifact.getKey());
		return createTempFile(path.lastSegment());
	}
	
	public static File createTempFile(IContentLocator locator) throws IOException, CoreException {
		// Artifact locators are named after their artifact; any other locator uses its system
		// name.
		if (locator instanceof IArtifactLocator) {
			IArtifactLocator al = (IArtifactLocator)locator;
			return createTempFile(al.getArtifact());
		}
		final String systemName = locator.getUserNames().getSystemName();
		return createTempFile(systemName);
	}
	
	
	/**
	 * Wraps the superclass status under a message naming this locator. If the superclass message
	 * is already that text, its status is returned as is, so the same message is not nested twice.
	 */
	public IStatus createErrorDownloadToFile(File destination, Exception e) {
		IStatus subStatus = super.createErrorDownloadToFile(destination, e);
		String msg = NLS.bind(Messages.AbstractContentLocator_downloadLocator, getUserNames().getLogicalName());
		if (msg.equals(subStatus.getMessage()))
			return subStatus;
		final MultiStatus status = StatusUtil.getMultiStatus(subStatus.getCode(), msg);
		status.merge(subStatus);
		return status;
	}
	
	/**
	 * The superclass message becomes an info child with the same code under a parent that names
	 * the locator.
	 */
	public MultiStatus createMultiStatusDownloadToFile(int code, File destination) {
		final String msg = NLS.bind(Messages.AbstractContentLocator_downloadLocator, getUserNames().getLogicalName());
		final MultiStatus status = StatusUtil.getMultiStatus(code, msg);
		
		final IStatus child = StatusUtil.getInfo(code, super.createMultiStatusDownloadToFile(code, destination).getMessage(), null);
		status.add(child);
		return status;
	}
	
	/**
	 * Connects ResumeableDownload to a locator: it builds failure statuses, classifies them by
	 * code, and performs each retrieval attempt.
	 */
	public static class ContentLocatorRetrievelHelper implements ResumeableDownload.IRetrievalHelper {
		
		protected AbstractContentLocator locator;
		protected IArtifactSession session;
		protected IPath destination;
		protected ITransferMonitor transferPerformance;
		
		public ContentLocatorRetrievelHelper(AbstractContentLocator locator, IArtifactSession session, IPath destination, ITransferMonitor transferPerformance) {
			this.locator = locator;
			this.session = session;
			this.destination = destination;
			this.transferPerformance = transferPerformance;
		}
		
		/**
		 * Takes only the message from createErrorDownloadToFile, with no exception, and sets code
		 * DIGEST_VALIDATION_FAILED, the code isValidationFailed recognizes.
		 */
		public MultiStatus createValidationFailedMultiStatus() {
			final IStatus status = locator.createErrorDownloadToFile(destination.toFile(), null);
			final MultiStatus multiStatus = StatusUtil.getMultiStatus(IStatusCodes.DIGEST_VALIDATION_FAILED, status.getMessage());
			return multiStatus;			
		}
		
		public MultiStatus createFailedMultiStatus() {
			// Copies the code and message but not any children of the error status.
			final IStatus status = locator.createErrorDownloadToFile(destination.toFile(), null);
			return StatusUtil.getMultiStatus(status.getCode(), status.getMessage());
		}
		
		public boolean isNotFound(IStatus status) {
			// Matches the code that makeDoesNotExistStatus sets.
			if (status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) { 
				return true;
			}
			return false;
		}
		
		public boolean isValidationFailed(IStatus status) {
			if (status.getCode() == IStatusCodes.DIGEST_VALIDATION_FAILED) {
				return true;
			}
			return false;		
		}

		public ITransferMonitor getTransferPerformance() {
			return transferPerformance;
		}

		/**
		 * A canceled progress stops before any transfer. Otherwise it downloads into the
		 * in-progress location, not the final destination, and fills bytesRetrieved. The adapter
		 * it returns is the type doDownloadToFile looks for.
		 */
		public ResumeableDownload.IRetrievalResult retrieve(DownloadInProgressManager.IDownloadInProgress dip, ResumeableDownload.IProgress progress, long[] bytesRetrieved) {
			if (progress.isCanceled()) {
				return new AbstractContentLocatorClosure(this);
			}
			final IDownloadedFile dlFile = AbstractContentLocator.doDownloadToFileNoValidationNoResumeRetry(session, locator, dip.getInProgressLocation(), transferPerformance, progress, bytesRetrieved);
			return new DownloadedFileResultAdapter(dlFile);
		}
	}
	
	/**
	 * Subclasses can override this to supply their own helper; getBytesRetriever uses it for both
	 * kinds of retriever.
	 */
	protected ResumeableDownload.IRetrievalHelper createRetrievalHelper(IArtifactSession session, IPath destination, ITransferMonitor transferPerformance) {
		return new ContentLocatorRetrievelHelper(this, session, destination, transferPerformance);
	}

	
	//request used when no resumable validated download is available
	protected abstract DownloadInProgressManager.NonValidatedDownload createNonValidatedDownloadRequest(TempUtil.UniqueTempDir tempDir, IPath destination) throws CoreException;

	protected ResumeableDownload.IBytesRetriever getBytesRetriever(IArtifactSession session, IPath destination, ITransferMonitor transferPerformance) throws CoreException {
		final DownloadInProgressManager dipm = DownloadInProgressManager.INSTANCE;
		
		// The digest that keys a resumable download comes from the expected/validated union first,
		// then from the locator's own content info; it can still be null when neither has a
		// digest.
		DigestValue dv = DigestUtil.getDigestValueToUse(computeUnionValidExpected(this));
		if (dv == null) {
			dv = DigestUtil.getDigestValueToUse(getContentInfo());
		}
		
		TempUtil.UniqueTempDir dipRoot = session.getDownloadInProgressDir();
		// The in-progress root is created once per session and stored on it, so later downloads in
		// that session reuse it.
		if (dipRoot == null) {
			dipRoot = DownloadInProgressManager.createUniqueDownloadInProgressRoot(null, TempUtil.MASK_USE_TIME);
			session.setDownloadInProgressDir(dipRoot);
		}		
	
		final DownloadInProgressManager.ValidatedDownload dr = dipm.getValidatedDownload(this, dipRoot, dv, destination);
		// Resuming is used only when a validated in-progress download exists for this digest and
		// the session requires validation; in every other case a non-validated request is built.
		if (dr != null && session.getValidationPolicy().isValidationRequired()) {
			return new ResumeableDownload.ResumeableBytesRetriever(createRetrievalHelper(session, destination, transferPerformance), dr);
		}
		DownloadInProgressManager.NonValidatedDownload nrd = createNonValidatedDownloadRequest(session.getDownloadInProgressDir(), destination);
		return new ResumeableDownload.NonResumeableBytesRetriever(createRetrievalHelper(session, destination, transferPerformance), nrd);
	}
	
	/**
	 * The early exits come in a fixed order: cancel and content-not-found return without logging
	 * or validation; when validation is not required, a non-OK status is logged and the file
	 * returned; an ERROR is logged and returned. Only a file with OK, info or warning status
	 * reaches digest validation.
	 */
	protected IDownloadedFile doDownloadToFileWithValidationNoResumeRetry(IArtifactSession session, IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
		//download with no retry/resume logic
		final IDownloadedFile df = doDownloadToFileNoValidationNoResumeRetry(session, destination, transferPerformance, progress, outReadBytes);
		if (df.getStatus().matches(IStatus.CANCEL)) {
			return df;
		}
		if (df.getStatus().getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
			return df;
		}
		if (!session.getValidationPolicy().isValidationRequired()) {
			if (!df.getStatus().isOK()) {
				session.log(df.getStatus());
			}
			return df;
		}
		if (df.getStatus().matches(IStatus.ERROR)) {
			if (!df.getStatus().isOK()) {
				session.log(df.getStatus());
			}
			return df;
		}
		//do validation
		final IStatus statusValidateDownload = validateDownloaded(session, session.getValidationPolicy().getNotValidatedPolicy(), df, progress);
		
		IStatus status = statusValidateDownload;
		if (!statusValidateDownload.isOK()) {
			// Each node that MultiStatusUtil.getStatusNodes gives for the failed validation is
			// merged under a status naming the locator and destination, keeping the validation
			// code.
			MultiStatus ms = createMultiStatusDownloadToFile(statusValidateDownload.getCode(), destination.toFile());
			for (Iterator iter = MultiStatusUtil.getStatusNodes(statusValidateDownload).iterator(); iter.hasNext();) {
				IStatus child = (IStatus) iter.next();
				ms.merge(child);
			}
			status = ms;
		}
		
		//return a wrapper that keeps original DownloadFile info, but with new status
		return new DownloadedFileWrapper(df, status);
	}
	
	//NOTE: does not resume or validate
	protected abstract IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(IArtifactSession session, IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes);
	
	/**
	 * A null digest list records only the download size, and an empty array records nothing.
	 * Otherwise each requested digest is copied from the validated or downloaded info when known,
	 * and the rest are computed from the downloaded bytes. Example: with MD5 and SHA-256 requested
	 * and only MD5 known, MD5 is copied and SHA-256 computed; when none is missing, only the size
	 * is recorded.
	 */
	public static IStatus computeOutContentInfo(final IStatus status, final IArtifactSession session, final IArtifact artifact, IContentLocator sourceLocator, final IDownloaded dl, final IProgressMonitor monitor, final String[] digests, final SimpleContentInfo outContentInfo) {
		IStatus newStatus = status;
		if (digests == null) { //no digests requested: only the size is recorded
			outContentInfo.setSize(dl.getDownloadContentInfo().getSizeInfo().getDownloadSize());
			return newStatus;
		}
		final String[] algorithms = digests;
		if (algorithms.length == 0) {
			return newStatus;
		}
		HashSet digestsToCompute = new HashSet();
		// Digests from the validated record and from the download itself count as known, so they
		// are not computed again.
		final IContentInfo availableContentInfo = ContentInfoUtil.union(sourceLocator.getValidatedContentInfo(), dl.getDownloadContentInfo()); 
		for (int i = 0; i < algorithms.length; i++) {
			final String algorithm = algorithms[i];
			final byte[] digest = availableContentInfo.getMessageDigest(algorithm);
			if (digest != null) {
				outContentInfo.setDigestValue(algorithm, digest);
			}
			else {
				digestsToCompute.add(algorithm);
			}
		}
		
		if (digestsToCompute.size() > 0) {
			// The incoming status is logged here because the computation's status replaces it as
			// the return value.
			if (!newStatus.isOK())
				session.log(newStatus);
			// The anonymous UserName shows the artifact's user string as the display name during
			// computation.
			newStatus = ContentInfoComputation.computeDigests(session, new UserName() {
				public String toString() {
					return artifact.toUserString();
				}
			}, dl, digestsToCompute, monitor, outContentInfo);
			
			if (newStatus.matches(IStatus.ERROR | IStatus.CANCEL)) {
				return newStatus;
			}
		}
		else {
			outContentInfo.setSize(dl.getDownloadContentInfo().getSizeInfo().getDownloadSize());
		}
		return newStatus;
	}
	
	/**
	 * Lets tests intercept the raw download and the validation step while keeping access to the
	 * default implementations.
	 */
	public static class TestDownloadFileHook {
		public interface IDoDownload {
			IDownloadedFile downloadNoResumeRetry(IArtifactSession session, AbstractContentLocator locator, IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes);
		}
		public interface IDoValidateDownloaded {
			IStatus validateDownloaded(IArtifactSession session, AbstractContentLocator locator, NotValidatedPolicy nvp, IDownloaded dl, ResumeableDownload.IVerificationProgress progress);
		}		

		/**
		 * Callbacks form a chain through prevCallback: each default method forwards to the
		 * previous callback, and the innermost one calls the original. A subclass overrides a
		 * method to intercept and can call super to continue down the chain.
		 */
		public static class TestCallback {
			private TestCallback prevCallback;
			
			public TestCallback(TestCallback prevCallback) {
				this.prevCallback = prevCallback;
			}
			
			public IDownloadedFile downloadNoResumeRetry(IDoDownload original, IArtifactSession session, AbstractContentLocator locator, IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
				if (prevCallback != null) {
					return prevCallback.downloadNoResumeRetry(original, session, locator, destination, transferPerformance, progress, outReadBytes);
				}
				
				return original.downloadNoResumeRetry(session, locator, destination, transferPerformance, progress, outReadBytes);
			}
			
			public IStatus validateDownloaded(IDoValidateDownloaded original, IArtifactSession session, AbstractContentLocator locator, NotValidatedPolicy nvp, IDownloaded dl, ResumeableDownload.IVerificationProgress progress) {
				if (prevCallback != null) {
					return prevCallback.validateDownloaded(original, session, locator, nvp, dl, progress);
				}
				return original.validateDownloaded(session, locator, nvp, dl, progress);
			}
		}
	}
	
	static class DoDownloadToFile implements TestDownloadFileHook.IDoDownload {
		/**
		 * Stateless shared default for the download step: subclass download, then validation.
		 */
		public static final DoDownloadToFile INSTANCE = new DoDownloadToFile();
		
		public IDownloadedFile downloadNoResumeRetry(IArtifactSession session, AbstractContentLocator locator, IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
			return locator.doDownloadToFileWithValidationNoResumeRetry(session, destination, transferPerformance, progress, outReadBytes);
		}
	}	
	
	static class DoValidateDownloaded implements TestDownloadFileHook.IDoValidateDownloaded {
		/**
		 * Stateless shared default for the validation step.
		 */
		public static final DoValidateDownloaded INSTANCE = new DoValidateDownloaded();
		
		public IStatus validateDownloaded(IArtifactSession session, AbstractContentLocator locator, NotValidatedPolicy nvp, IDownloaded dl, ResumeableDownload.IVerificationProgress progress) {
			return locator.doValidateDownloaded(session, nvp, dl, progress);
		}
	}		
	
	/**
	 * Entry point used by the retrieval helper; despite its name, it reaches
	 * doDownloadToFileWithValidationNoResumeRetry through the hook.
	 */
	protected static  IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(IArtifactSession session, AbstractContentLocator locator, IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
		TestDownloadFileHook.TestCallback testCallback = getTestCallback();
		if (testCallback != null) {
			return testCallback.downloadNoResumeRetry(DoDownloadToFile.INSTANCE, session, locator, destination, transferPerformance, progress, outReadBytes);
		}
		else {
			return DoDownloadToFile.INSTANCE.downloadNoResumeRetry(session, locator, destination, transferPerformance, progress, outReadBytes);
		}
	}	
	
	/**
	 * Static, so one callback serves every locator; null means downloads and validations run their
	 * default implementations.
	 */
	private static TestDownloadFileHook.TestCallback testCallbackHook = null;
	
	public static TestDownloadFileHook.TestCallback getTestCallback() {
		return testCallbackHook;
	}
	
	/**
	 * Replaces the current callback; to chain instead, pass the current one to the new
	 * TestCallback's constructor.
	 */
	public static void setTestCallback(TestDownloadFileHook.TestCallback testCallback) {
		testCallbackHook = testCallback;
	}	

}
