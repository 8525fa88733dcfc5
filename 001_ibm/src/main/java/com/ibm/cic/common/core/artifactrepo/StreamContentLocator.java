/*
 * Copies a caller-supplied input stream to a destination file in 8 KB chunks, checking for cancel
 * between chunks, and reports the byte count as the size of the downloaded content. Once a copy
 * starts, the stream is closed and dropped whatever the outcome, so later download and
 * validateExists calls report the content as not existing.
 */
package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.impl.AbstractContentLocator;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Content read from an open stream; the stream is read once, by the first download, and closed.
 */
public class StreamContentLocator extends AbstractContentLocator {

	private final String userName;
	private final String systemName;
	/**
	 * Not final: the download nulls it after closing, which is how a second download or
	 * validateExists learns the content is gone.
	 */
	private InputStream stream;

	public StreamContentLocator(String userName, InputStream stream, IContentInfo expectedContentInfo, String systemName) {
		// The locator starts with the empty content info; the expected info is handed to the base
		// class.
		super(ContentInfo.EMPTY_CONTENT_INFO, expectedContentInfo);
		this.userName = userName;
		this.stream = stream;
		this.systemName = systemName;
	}

	public IStatus validateExists(int severity) {
		if (stream == null)
			return makeDoesNotExistStatus(severity, null, this, null);
		return Status.OK_STATUS;
	}

	protected DownloadInProgressManager.NonValidatedDownload createNonValidatedDownloadRequest(TempUtil.UniqueTempDir dipRoot, IPath destination)
			throws CoreException {
		return FileContentLocator.createNonValidatedDownloadRequest(this, dipRoot, destination.lastSegment(), destination);
	}

	protected IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(IArtifactSession session, IPath destination,
			ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
		File file = destination.toFile();
		if (stream == null)
			return new DownloadedFile(makeDoesNotExistStatus(IStatus.ERROR, null, this, null), null, null);
		OutputStream out = null;
		try {
			// Creates missing parent folders; if that fails, opening the output stream throws and
			// the IOException becomes an error result.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long total = 0;
			// Copies up to 8192 bytes a pass; e.g. 20000 bytes arrive as 8192, 8192 and 3616,
			// giving a total of 20000.
			for (int n; (n = stream.read(buffer)) != -1;) {
				// Cancel is checked between chunks; the file keeps the bytes already written and
				// outReadBytes is left unset.
				if (transferPerformance.isCanceled())
					return new DownloadedFile(Status.CANCEL_STATUS, null, null);
				out.write(buffer, 0, n);
				total += n;
			}
			// Callers must pass an array of at least one element; the count is reported only on
			// success.
			outReadBytes[0] = total;
			SimpleContentInfo sci = new SimpleContentInfo();
			sci.setSize(total);
			return new DownloadedFile(Status.OK_STATUS, file, sci);
		} catch (IOException e) {
			return new DownloadedFile(createErrorDownloadToFile(file, e), null, null);
		} finally {
			FileUtil.close(out);
			FileUtil.close(stream);
			stream = null;
		}
	}

	public UserNames getUserNames() {
		return new UserNames(userName, systemName);
	}
}
