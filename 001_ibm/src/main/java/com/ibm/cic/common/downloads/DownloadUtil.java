package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Opens URLs through the download handler registered for their protocol.
 */
public class DownloadUtil {

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/**
	 * A stream on the URL's content; the caller closes it.
	 * 
	 * @throws FileNotFoundException when the URL has no content
	 */
	public static InputStream getStreamForURL(URL url, IProgressMonitor monitor) throws FileNotFoundException, CoreException {
		return TransferUtils.getStreamForURL(url, monitor);
	}

	/**
	 * A stream on the URL's content after it was checked against the expected content info: its
	 * size, when known, and each digest the info has. Without anything to check the content is
	 * streamed as it arrives; otherwise it is read whole first.
	 * 
	 * @throws CoreException when the content differs from the expected info
	 */
	public static InputStream getValidatedStream(IDownloadSession session, URL url, IContentInfo expected, IProgressMonitor monitor)
			throws IOException, CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		InputStream in = getStreamForURL(url, monitor);
		long expectedSize = expected == null ? SizeInfo.UNDEFINED : expected.getSizeInfo().getDownloadSize();
		String[] algorithms = expected == null ? new String[0] : expected.getAvailableMessageDigestAlgorithms();
		if (expectedSize == SizeInfo.UNDEFINED && algorithms.length == 0)
			return in;
		MessageDigest[] digests = new MessageDigest[algorithms.length];
		try {
			for (int i = 0; i < algorithms.length; i++)
				digests[i] = MessageDigest.getInstance(algorithms[i]);
		} catch (NoSuchAlgorithmException e) {
			in.close();
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 0, e.getMessage(), e));
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (monitor.isCanceled())
					throw new CoreException(Status.CANCEL_STATUS);
				content.write(buf, 0, n);
				for (int i = 0; i < digests.length; i++)
					digests[i].update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		if (expectedSize != SizeInfo.UNDEFINED && expectedSize != content.size())
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 0, NLS.bind(Messages.DownloadUtil_size_differs, new Object[] { url,
					Long.toString(expectedSize), Integer.toString(content.size()) }), null));
		for (int i = 0; i < digests.length; i++) {
			byte[] actual = digests[i].digest();
			if (!MessageDigest.isEqual(actual, expected.getMessageDigest(algorithms[i])))
				throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, 0, NLS.bind(Messages.DownloadUtil_digest_differs, new Object[] { url,
						algorithms[i], expected.getMessageDigestAsString(algorithms[i]), DigestUtil.bytesToHexString(actual) }), null));
		}
		return new ByteArrayInputStream(content.toByteArray());
	}
}
