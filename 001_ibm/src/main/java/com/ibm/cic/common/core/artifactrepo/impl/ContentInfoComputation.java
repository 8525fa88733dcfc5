/*
 * Computes sizes and message digests for artifact content, reading a stream once through a chain
 * of DigestInputStream filters so every requested algorithm is fed by the same pass. The bytes can
 * come from a content locator downloaded to a temporary file, an already downloaded file, or a
 * caller's stream. Each computing path ends in the private computeDigests, which reads through the
 * instance's buffer and reports percentage progress. A null result means the progress monitor was
 * canceled. The static computeDigests borrows an instance from the session and hands it back
 * afterwards.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.UserName;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloaded;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ContentInfoComputation {
	/**
	 * Reused by every read in computeDigests, so one instance should run a single computation at a
	 * time.
	 */
	private byte[] buf;
	/**
	 * Order matters: computePreferredDigest tries MD5 before SHA-1.
	 */
	static final String[] preferredAlgorithms = new String[] { "MD5", "SHA-1" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @param buf array of bytes to do IO with
	 */
	public ContentInfoComputation(byte[] buf) {
		super();
		this.buf = buf;
	}

	public static String[] getPreferredAlgorithms() {
		return preferredAlgorithms;
	}

	/**
	 * Fills in only what the locator's current info lacks: the size when it is Long.MIN_VALUE, and
	 * each requested digest that has no value. If nothing is missing, curInfo is returned as is
	 * and nothing is downloaded. Otherwise the content goes to a temporary file, which is removed
	 * in a finally block once its size and digests are computed. A failed download throws
	 * CoreException carrying the download status, and cancellation returns null.
	 */
	public IContentInfo computeContentInfo(IArtifactSession session, IContentLocator sourceLS, String[] digestAlgorithms, IProgressMonitor monitor) throws IOException, CoreException {
		// find out what needs to be computed
		IContentInfo curInfo = sourceLS.getContentInfo();
		boolean computeSize = (curInfo.getSizeInfo().getDownloadSize() == Long.MIN_VALUE); // size not known yet
		ArrayList computeDigests = new ArrayList();
		for (int i = 0; i < digestAlgorithms.length; i++) {
			String alg = digestAlgorithms[i];
			byte[] digest = curInfo.getMessageDigest(alg);
			if (digest == null)
				computeDigests.add(alg);
		}

		// only record what needs to be added.
		if (computeSize || (computeDigests.size() != 0)) {
			VerificationProgessMonitor progress = new VerificationProgessMonitor(monitor, sourceLS.getUserNames().getLogicalName());
			SimpleContentInfo newContentInfo = new SimpleContentInfo(curInfo);

			File tempFile = AbstractContentLocator.createTempFile(sourceLS);

			IDownloadedFile dl = sourceLS.downloadToFile(session, new Path(tempFile.toString()), monitor);
			if (dl.getStatus().isOK()) {
				try {
					// Size is taken from the file length before digesting, so it is set even when
					// no digest is missing and computeDigests returns -1 at once.
					newContentInfo.setSize(tempFile.length()); // just compute the size here.
					computeDigests(newContentInfo, computeDigests, new FileInputStream(tempFile), tempFile.length(), progress);
					if (progress.isCanceled()) {
						return null;
					} else {
						return newContentInfo;
					}

				} finally {
					if (tempFile != null) {
						FileUtil.rm(tempFile);
					}
				}
			} else {
				IStatus status = dl.getStatus();
				throw new CoreException(status);
			}
		}
		return curInfo;
	}

	/**
	 * The size comes from the bytes actually read and is set only when the run was not canceled.
	 */
	public IContentInfo computeDigest(IDownloadedFile dlFile, String algorithm, ResumeableDownload.IVerificationProgress progress) throws IOException {
		File file = dlFile.getFile();
		SimpleContentInfo newContentInfo = new SimpleContentInfo();
		ArrayList algorithms = new ArrayList();
		algorithms.add(algorithm);
		long size = computeDigests(newContentInfo, algorithms, new FileInputStream(file), file.length(), progress);
		if (progress.isCanceled()) {
			return null;
		}
		newContentInfo.setSize(size);
		return newContentInfo;
	}

	public IContentInfo computeDigest(UserName thing, InputStream is, long length, String algorithm, IProgressMonitor monitor) throws IOException {
		VerificationProgessMonitor progress = new VerificationProgessMonitor(monitor, thing.toString());
		return computeDigest(is, length, algorithm, progress);
	}

	public IContentInfo computeDigest(InputStream is, long length, String algorithm, ResumeableDownload.IVerificationProgress progress) throws IOException {
		SimpleContentInfo newContentInfo = new SimpleContentInfo();
		ArrayList algorithms = new ArrayList();
		algorithms.add(algorithm);
		long size = computeDigests(newContentInfo, algorithms, is, length, progress);
		if (progress.isCanceled()) {
			return null;
		}
		newContentInfo.setSize(size);
		return newContentInfo;
	}

	/**
	 * Computes one digest, using a preferred algorithm if one is requested.
	 * 
	 * @return IContentInfo result.  The result may include digest values that were not requested.
	 * returns null if canceled
	 * @throws IOException
	 */
	public IContentInfo computePreferredDigest(IDownloaded dl, Collection algorithms, ResumeableDownload.IVerificationProgress progress) throws IOException {
		// An empty collection is rejected. Example: {SHA-256, SHA-1} picks SHA-1 because it is in
		// preferredAlgorithms. {SHA-256, SHA-512} falls back to whichever element the collection's
		// iterator yields first.
		if (algorithms.size() == 0)
			throw new IllegalArgumentException();
		// Try to find and use a preferred algorithm first:
		String algorithm = null;
		for (int i = 0; i < preferredAlgorithms.length; i++) {
			String prefAlg = preferredAlgorithms[i];
			if (algorithms.contains(prefAlg)) {
				algorithm = prefAlg;
				break;
			}
		}
		if (algorithm == null) {
			// otherwise just use the first one we find.
			algorithm = (String) algorithms.iterator().next();
		}
		return computeDigest(dl, algorithm, progress);
	}

	/**
	 * Compute all the digests in a download 
	 * @param session for getting a ContentInfoComputation to invoke computeDigests on
	 * @param thing the basis for logical names to show up in text strings
	 * @param outContentInfo where to put the results
	 */
	public static IStatus computeDigests(IArtifactSession session, UserName thing, IDownloaded dl, Collection algorithms, IProgressMonitor monitor, SimpleContentInfo outContentInfo) {
		// The computer is taken from the session and handed back in the finally block on every
		// return path, including errors and cancellation.
		ContentInfoComputation cic = null;
		try {
			cic = session.getContentInfoComputer();
			IStatus status = Status.OK_STATUS;
			IContentInfo ciComputed;
			try {
				// A null result means the progress monitor was canceled during reading.
				ciComputed = cic.computeDigests(thing, dl, algorithms, monitor);
				if (ciComputed == null) {
					return Status.CANCEL_STATUS;
				}
			} catch (IOException e) {
				// An IOException becomes an error status naming the content instead of propagating
				// to the caller.
				String msg = NLS.bind(Messages.exception, thing);
				status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_EXCEPTION, msg, e);
				return status;
			}
			// Only the requested algorithms are copied into outContentInfo, along with the size.
			for (Iterator iter = algorithms.iterator(); iter.hasNext();) {
				String algorithm = (String) iter.next();
				byte[] digest = ciComputed.getMessageDigest(algorithm);
				outContentInfo.setDigestValue(algorithm, digest);
			}
			outContentInfo.setSize(ciComputed.getSizeInfo().getDownloadSize());
			// Cancellation is checked once more after copying, so outContentInfo may already hold
			// values when CANCEL_STATUS is returned.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			return status;
		} finally {
			if (cic != null)
				session.releaseContentInfoComputer(cic);
		}
	}

	/**
	 * @param thing the basis for logical names to show up in text strings
	 */
	public IContentInfo computeDigests(UserName thing, IDownloaded dl, Collection algorithms, IProgressMonitor monitor) throws IOException {
		// An empty algorithm collection is rejected before progress starts. Only IDownloadedFile
		// downloads can be digested, and any other kind ends in AssertionError.
		if (algorithms.size() == 0)
			throw new IllegalArgumentException();
		VerificationProgessMonitor progress = new VerificationProgessMonitor(monitor, thing.toString());
		if (dl instanceof IDownloadedFile) {
			IDownloadedFile df = (IDownloadedFile) dl;
			return doComputeDigests(thing, df, algorithms, progress);
		}
		throw new AssertionError();
	}

	private IContentInfo doComputeDigests(UserName thing, IDownloadedFile df, Collection algorithms, ResumeableDownload.IVerificationProgress progress) throws FileNotFoundException, IOException {
		File file = df.getFile();
		SimpleContentInfo newContentInfo = new SimpleContentInfo();
		long size = computeDigests(newContentInfo, algorithms, new FileInputStream(file), file.length(), progress);
		if (progress.isCanceled()) {
			return null;
		} else {
			newContentInfo.setSize(size);
			return newContentInfo;
		}
	}

	/**
	 * Compute a digest of an already downloaded file.
	 * @return IContentInfo result.  The result may include digest values that were not requested.  returns null if canceled
	 * @throws IOException
	 */
	public IContentInfo computeDigest(IDownloaded dl, String algorithm, ResumeableDownload.IVerificationProgress progress) throws IOException {
		// Only file-backed downloads are handled, as in computeDigests.
		if (dl instanceof IDownloadedFile) {
			IDownloadedFile df = (IDownloadedFile) dl;
			return computeDigest(df, algorithm, progress);
		}
		throw new AssertionError();
	}

	/**
	 * Adapts an Eclipse progress monitor to the verification callbacks, turning absolute
	 * percentages into the increments that IProgressMonitor.worked expects.
	 */
	public static class VerificationProgessMonitor implements ResumeableDownload.IVerificationProgress {
		private IProgressMonitor monitor;
		private String userTextForStream;
		private int pct = 0;

		public VerificationProgessMonitor(IProgressMonitor monitor, String userTextForStream) {
			super();
			this.monitor = monitor;
			this.userTextForStream = userTextForStream;
		}

		public void beginVerification() {
			String task = NLS.bind(Messages.task_computing_digests, userTextForStream);
			monitor.beginTask(task, 100);
		}

		public void endVerification() {
			monitor.done();
		}

		public void updateVerificationProgress(int percent) {
			// Reports only increases: 10, then 25, then 25 gives worked(10), then worked(15), then
			// nothing. The total stays within the 100 units begun in beginVerification as long as
			// percent tops out at 100.
			if (percent > pct) {
				int work = percent - pct; // report only the increment
				monitor.worked(work);
				pct = percent;
			}
		}

		public boolean isCanceled() {
			return monitor.isCanceled();
		}
	}

	/**
	 * An empty list closes the stream and returns -1 without starting progress. Otherwise each
	 * available algorithm wraps the current stream in a DigestInputStream, so one read of the
	 * outermost stream updates all digests. An algorithm the platform lacks is skipped and gets no
	 * value. Returns the number of bytes read, or -1 when canceled.
	 */
	private long computeDigests(SimpleContentInfo newContentInfo, Collection computeDigests, InputStream stream, long length, ResumeableDownload.IVerificationProgress progress) throws IOException {
		if (computeDigests.size() == 0) {
			FileUtil.close(stream);
			return -1;
		}
		InputStream in = stream;
		progress.beginVerification();
		try {
			ArrayList filters = new ArrayList();
			for (Iterator iter = computeDigests.iterator(); iter.hasNext();) {
				String alg = (String) iter.next();
				MessageDigest md;
				try {
					md = MessageDigest.getInstance(alg);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					continue;
				}
				DigestInputStream din = new DigestInputStream(in, md);
				filters.add(din);
				in = din;
			}
			// Do the read:
			long size = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				size += n;
				// Percent is the share of the expected length read so far, e.g. 512 of 2048 bytes
				// gives 25.
				int percent = (int) ((size * 100) / length);
				progress.updateVerificationProgress(percent);
				if (progress.isCanceled()) {
					return -1;
				}
			}
			// Closing the outermost filter closes the whole chain down to the source stream.
			FileUtil.close(in);
			in = null;
			for (Iterator iter1 = filters.iterator(); iter1.hasNext();) {
				DigestInputStream dis = (DigestInputStream) iter1.next();
				MessageDigest md = dis.getMessageDigest();
				// getAlgorithm returns the name passed to getInstance, so values are stored under
				// the requested names.
				newContentInfo.setDigestValue(md.getAlgorithm(), md.digest());
			}
			return size;
		} finally {
			// Runs on cancel and on error as well, so each started verification is ended.
			FileUtil.close(in);
			progress.endVerification();
		}
	}
}
