/*
 * Locates content at a URL, checks whether it exists, and downloads it to a local file through the
 * transfer handler registered for the URL's protocol. Failures are reported rather than thrown:
 * the existence check returns an IStatus, and the download returns a DownloadedFile holding a
 * status and, on success, the destination and content info. The instance methods pass the stored
 * url to the static helpers, which take the URL and locator as arguments so other locators can
 * reuse them. Download-in-progress requests are named with a "URLL" prefix.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractContentLocator;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.TransferManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class URLContentLocator extends AbstractContentLocator {

	private URL url;

	public URLContentLocator(URL url, IContentInfo locatorContentInfo) {
		super(locatorContentInfo);
		this.url = url;
	}
	public URLContentLocator(URL url, IContentInfo locatorContentInfo, IContentInfo expectedContentInfo) {
		super(locatorContentInfo, expectedContentInfo);
		this.url = url;
	}
	
	/**
	 * Maps each outcome to a status: true gives OK, false gives a does-not-exist status of the
	 * given severity, a CoreException gives its own status, and any other exception gives an error
	 * naming the locator's logical name.
	 */
	public static IStatus validateURLExists(int severity, UserNames context, IContentLocator locator, URL url) {
		try {
			boolean exists = TransferUtils.existsURL(url, new NullProgressMonitor());
			if (exists) {
				return Status.OK_STATUS;
			}
			return makeDoesNotExistStatus(severity, context, locator, null); 			
		} catch (CoreException e) {
			return e.getStatus();
		} catch (Exception e) {
			String msg = NLS.bind(Messages.exist_check_failed, locator.getUserNames().getLogicalName());
			return StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_CHECK_EXISTENCE, msg, e); 
		}
	}

	public IStatus validateExists(int severity) {
		// No UserNames context is passed, so the does-not-exist status is built from the locator
		// alone.
		return validateURLExists(severity, null, this, url);
	}

	public URL getWebURL() {
		return url;
	}

	/**
	 * outReadBytes is handed to the protocol handler unchanged. Cancellation is checked before and
	 * after the transfer, and every exception becomes a status inside the returned DownloadedFile.
	 */
	public static IDownloadedFile downloadToFileNoValidationNoResumeRetry(AbstractContentLocator locator, IArtifactSession session, URL url,
			IPath destinationLocation, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
		IContentInfo ciDownload;
		IStatus statusDetail;
		DownloadHandler handler = TransferManager.INSTANCE.getHandler(url.getProtocol());
		File destination = destinationLocation.toFile();
		// Without a handler for the protocol, nothing is downloaded and the result carries an
		// error status with no file.
		if (handler == null) {
			String msg = NLS.bind(Messages.no_download_handler_available, url.getProtocol());
			statusDetail = StatusUtil.getError(IStatusCodes.ERROR_STATUS_NO_DOWNLOAD_HANDLER_AVAILABLE, msg, null);
			 return new DownloadedFile(statusDetail, null, null);
		}
		try {
			// A cancel seen before the transfer starts returns no file and no content info.
			if (progress.isCanceled()) {
                // no exception should escape from download
				return new DownloadedFile(Status.CANCEL_STATUS,null, null);
			}
			ciDownload = handler.download(url.toExternalForm(), destination.toString(), transferPerformance, outReadBytes);
			// A cancel seen after the transfer still returns the destination and content info,
			// unlike the earlier cancel.
			if (progress.isCanceled()) {
                // no exception should escape from download
				return new DownloadedFile(Status.CANCEL_STATUS, destination, ciDownload);
			}
			return new DownloadedFile(Status.OK_STATUS, destination, ciDownload);
			
		} catch (FileNotFoundException e) {
			// The handler signalling FileNotFoundException is reported as a does-not-exist status
			// at ERROR severity, not as a transfer error.
			statusDetail = AbstractContentLocator.makeDoesNotExistStatus(IStatus.ERROR, null, locator, null); 
			return new DownloadedFile(statusDetail, null, null);
			
		} catch (InterruptedException e) {
            // no exception should escape from download
			statusDetail = locator.createErrorDownloadToFile(destination, e);
			return new DownloadedFile(statusDetail, null, null);

		} catch (Exception e) {
			// Interrupted and other failures both go through the locator's download-error status,
			// with the destination named in it.
			statusDetail = locator.createErrorDownloadToFile(destination, e);
			return new DownloadedFile(statusDetail, null, null);
		}
	}


	
	protected DownloadInProgressManager.NonValidatedDownload createNonValidatedDownloadRequest(TempUtil.UniqueTempDir dipRoot, IPath destination) throws CoreException {
		// The prefix is prepended to the simple name of the URL path to name the in-progress
		// download.
		StringBuffer sb = new StringBuffer("URLL");  //$NON-NLS-1$
		sb.append(PathUtil.getSimpleName(url.getPath()));
		String simpleName = sb.toString();
		return FileContentLocator.createNonValidatedDownloadRequest(this, dipRoot, simpleName, destination);
	}
	

	protected IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(IArtifactSession session, IPath destinationLocation, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
		return downloadToFileNoValidationNoResumeRetry(this, session, url, destinationLocation, transferPerformance, progress, outReadBytes);
	}
	public UserNames getUserNames() {
		// The full URL string is the only name given; the first part is null.
		return new UserNames(null, url.toString());
	}
}
