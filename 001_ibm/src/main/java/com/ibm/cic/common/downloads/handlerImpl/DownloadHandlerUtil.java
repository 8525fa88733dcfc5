package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.ByteRange;
import com.ibm.cic.common.downloads.DownloadCanceledException;
import com.ibm.cic.common.downloads.DownloadException;
import com.ibm.cic.common.downloads.DownloadHandlerRequest;
import com.ibm.cic.common.downloads.DownloadTrace;
import com.ibm.cic.common.downloads.ICanOpenStreamAtRange;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadStream;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.downloads.SuspendResume;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

/**
 * Helpers of the handlers written in the request form.
 */
public class DownloadHandlerUtil {

	public static final CicCommonCorePluginTrace pluginTrace = ComIbmCicCommonCorePlugin.getTrace();

	/**
	 * Rethrows FileNotFoundException and UnknownHostException, the failures a caller expects;
	 * any other exception returns normally.
	 */
	public static void rethrowExpectedException(IOException e) throws FileNotFoundException, UnknownHostException {
		if (e instanceof FileNotFoundException)
			throw (FileNotFoundException) e;
		if (e instanceof UnknownHostException)
			throw (UnknownHostException) e;
	}

	/**
	 * Downloads into the request's file. A file already there with content is resumed: only the
	 * bytes after it are asked for; when the server serves from elsewhere the file is written
	 * again from the start. outBytesRead must be a one-element array and receives the bytes read
	 * by this call. Returns null when canceled.
	 */
	public static IContentInfo downloadUsingOpenStreamAtRange(ICanOpenStreamAtRange handler, DownloadHandlerRequest.DownloadRequest request,
			ITransferMonitor transferPerformance, long[] outBytesRead) throws IOException {
		if (outBytesRead == null || outBytesRead.length != 1)
			throw new IllegalArgumentException();
		outBytesRead[0] = 0L;
		File file = new File(request.getDestinationFileName());
		long localLength = file.length();
		ByteRange range = localLength > 0 ? ByteRange.remainingRange(localLength) : ByteRange.RANGE_ALL_BYTES;
		IDownloadStream dls = open(handler, request, range, transferPerformance);
		boolean append = localLength > 0 && dls.getServedRange().getStart() == localLength;
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			if (!copy(dls.getInputStream(), out, transferPerformance, outBytesRead))
				return null;
			if (UserOptions.getDownloadSyncOnClose()) {
				out.flush();
				((FileOutputStream) out).getFD().sync();
			}
			out.close();
			out = null;
			SimpleContentInfo ci = new SimpleContentInfo();
			ci.setSize(file.length());
			DownloadTrace.traceHappy.println("SUCCESS: Downloaded {0} to file {1}", request.getUrlString(), file.toString()); //$NON-NLS-1$
			return ci;
		} finally {
			FileUtil.close(dls.getInputStream());
			FileUtil.close(out);
		}
	}

	/**
	 * Downloads the whole resource into the request's stream, which stays open. outBytesRead must
	 * be a one-element array. Returns null when canceled.
	 */
	public static IContentInfo downloadUsingOpenStreamAtRange(ICanOpenStreamAtRange handler, DownloadHandlerRequest.DownloadSinkRequest request,
			ITransferMonitor transferPerformance, long[] outBytesRead) throws IOException {
		if (outBytesRead == null || outBytesRead.length != 1)
			throw new IllegalArgumentException();
		outBytesRead[0] = 0L;
		IDownloadStream dls = open(handler, request, ByteRange.RANGE_ALL_BYTES, transferPerformance);
		try {
			if (!copy(dls.getInputStream(), request.getSink(), transferPerformance, outBytesRead))
				return null;
			SimpleContentInfo ci = new SimpleContentInfo();
			ci.setSize(outBytesRead[0]);
			return ci;
		} finally {
			FileUtil.close(dls.getInputStream());
		}
	}

	private static IDownloadStream open(ICanOpenStreamAtRange handler, DownloadHandlerRequest request, ByteRange range, ITransferMonitor transferPerformance)
			throws IOException {
		DownloadHandlerRequest.OpenStreamForRangeRequest rangeRequest = DownloadHandlerRequest.FACTORY.createOpenStreamForRange(request.getDownloadContext(),
				request.getUrlString(), range);
		rangeRequest.setParentRequest(request);
		try {
			return handler.openStreamAtRange(rangeRequest, transferPerformance, null);
		} catch (InterruptedException e) {
			throw DownloadCanceledException.create(request, e);
		} catch (URISyntaxException e) {
			throw new DownloadException(e);
		}
	}

	/** @return false when canceled before the end */
	private static boolean copy(InputStream in, OutputStream out, ITransferMonitor transferPerformance, long[] outBytesRead) throws IOException {
		SuspendResume.INSTANCE.setNormalState();
		byte[] buffer = new byte[8 * 1024];
		for (;;) {
			if (transferPerformance.isCanceled())
				return false;
			SuspendResume.INSTANCE.checkWait();
			if (transferPerformance.isCanceled())
				return false;
			int n = in.read(buffer);
			if (n == -1)
				return true;
			outBytesRead[0] += n;
			out.write(buffer, 0, n);
		}
	}
}
