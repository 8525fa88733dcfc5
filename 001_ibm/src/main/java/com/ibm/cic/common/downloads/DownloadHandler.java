/*
 * Base class for handlers that fetch resources named by URL strings. The public download, exists
 * and openStream methods wrap the URL in a DownloadHandlerRequest with a null context and pass it
 * to protected implement hooks, whose defaults throw UnsupportedOperationException, so a subclass
 * overrides either the public method or its hook. downloadUsingOpenStreamAtRange copies a stream
 * into a file, resumes a partial file with a range request, and honours cancellation and the
 * process-wide suspend state in SuspendResume. The static rethrow helpers narrow a caught
 * Exception back to the checked types these methods declare.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDateTrace;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDebugOptions;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.UserOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class DownloadHandler {
	
	/**
	 * range is the byte offset to start from; the download helper passes -1 to ask for the whole
	 * resource.
	 */
	public static interface ICanOpenStreamAtRange {
		InputStream openStreamAtRange(String url, long range, ITransferMonitor transferPerformance, IContentInfo[] outOpenStreamContentInfo) throws MalformedURLException, DownloadException, IOException, InterruptedException, FileNotFoundException, UnknownHostException, URISyntaxException;
	}
	
	protected static final CicCommonCorePluginTrace pluginTrace = ComIbmCicCommonCorePlugin.getTrace();
	
	protected static final CicCommonCoreTrace dlTrace = DownloadTrace.traceIssues;
	protected static final CicCommonCoreDateTrace dlTraceHappy = DownloadTrace.traceHappy;
	
	public static final CicCommonCoreTrace traceProxySettings = DownloadTrace.traceProxySettings;
	
	protected static final CicCommonCoreDateTrace traceHeartBeat = DownloadTrace.traceHeartBeat;
	
	protected static final CicCommonCoreTrace debugProgress = new CicCommonCoreTrace(ComIbmCicCommonCorePlugin.getDefault(), CicCommonCoreDebugOptions.DEBUG_PROGRESS_DOWNLOAD);

	
	/**
	 * Handlers written in the request form implement implementDownload instead.
	 */
	public IContentInfo download(String url, String destinationFileName, ITransferMonitor transferPerformance,
			long[] outBytesRead)
			throws MalformedURLException, FileNotFoundException, UnknownHostException, DownloadException, IOException, InterruptedException, URISyntaxException {
		return implementDownload(DownloadHandlerRequest.FACTORY.createDownload(null, url, destinationFileName), transferPerformance, outBytesRead);
	}

	/**
	 * The exception message is the concrete class name, which shows which handler lacks the hook.
	 */
	protected IContentInfo implementDownload(DownloadHandlerRequest.DownloadRequest request, ITransferMonitor transferPerformance, long[] outBytesRead) throws IOException {
		throw new UnsupportedOperationException(getClass().getName());
	}

	
	/**
	 * Only FileNotFoundException and UnknownHostException are thrown. Any other exception makes
	 * this return normally, so the caller goes on to handle it.
	 */
	protected static void rethrowExpectedException(Exception e) throws FileNotFoundException, UnknownHostException {
		rethrowExpectedException(null, e, false);
	}
	
	/**
	 * With log set, the url and message are traced before rethrowing; the protected overload
	 * passes a null url and no logging.
	 */
	private static void rethrowExpectedException(String url, Exception e, boolean log) throws FileNotFoundException, UnknownHostException {
		if (e instanceof FileNotFoundException) {
			if (log) {
				dlTraceHappy.println("NOT FOUND: Resource {0}: {1}", url, e.getMessage()); //$NON-NLS-1$
			}
			throw (FileNotFoundException)e;
		} else if (e instanceof UnknownHostException) {
			if (log) {
				dlTraceHappy.println("HOST UNKNOWN: Resource {0}: {1}", url, e.getMessage()); //$NON-NLS-1$
			}
			throw (UnknownHostException)e;
		}
	}
	
	protected static void rethrowOpenStreamException(Exception e) throws MalformedURLException, FileNotFoundException, UnknownHostException, DownloadException, IOException, InterruptedException, URISyntaxException {
		rethrowOpenStreamException(null, e, false);
	}
	
	protected static void rethrowExistsException(Exception e) throws MalformedURLException, FileNotFoundException, UnknownHostException, DownloadException, IOException, InterruptedException, URISyntaxException {
		rethrowOpenStreamException(null, e, false);
	}
	
	/**
	 * The expected kinds are handled first by rethrowExpectedException. MalformedURLException is
	 * matched before IOException, its superclass. Any exception outside the listed kinds,
	 * including a RuntimeException, becomes a new IllegalStateException, so callers pass only what
	 * the wrapped call declares.
	 */
	private static void rethrowOpenStreamException(String url, Exception e, boolean log) throws MalformedURLException, FileNotFoundException, UnknownHostException, DownloadException, IOException, InterruptedException, URISyntaxException {
		rethrowExpectedException(e);
		if (e instanceof MalformedURLException) {
			throw (MalformedURLException)e;
		} else if (e instanceof URISyntaxException) {
			throw (URISyntaxException)e;
		} else if (e instanceof DownloadException) {
			throw (DownloadException)e;
		} else if (e instanceof IOException) {
			throw (IOException)e;
		} else if (e instanceof InterruptedException) {
			throw (InterruptedException)e;
		} else {
			throw new IllegalStateException();
		}
	}
	
	protected static IContentInfo downloadUsingOpenStreamAtRange(ICanOpenStreamAtRange canOpenStreamAtRange,
			String url, String destinationFileName, ITransferMonitor transferPerformance,
			long[] outBytesRead)
   	       throws MalformedURLException, FileNotFoundException, UnknownHostException, DownloadException, IOException, InterruptedException, URISyntaxException {
		pluginTrace.entering(new Object[]{url, destinationFileName});
		traceHeartBeat.heartbeat();
		// outBytesRead must be a one-element array. It is reset so it counts only bytes received
		// in this call: with 1000 bytes already on disk and 500 more received, it ends at 500
		// while the returned size is 1500.
		if ((outBytesRead == null) || (outBytesRead.length != 1)) {
			throw new IllegalArgumentException();
		}
		outBytesRead[0] = 0L;
		// Resets the shared SuspendResume state before the transfer begins.
		SuspendResume.INSTANCE.setNormalState();
		IContentInfo[] outOpenStreamContentInfo = new IContentInfo[1];
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Cancellation returns null instead of throwing; here it happens before any stream is
			// opened.
			if (transferPerformance.isCanceled()) {
				return null;
			}
			File file = new File(destinationFileName);
			// length() is 0 for a missing file too, so missing and empty files both take the full
			// fetch.
			long localLength = file.length();
			if (localLength > 0) {
				// resume a partial download by requesting only the missing range
				try {
					in = canOpenStreamAtRange.openStreamAtRange(url, localLength, transferPerformance, outOpenStreamContentInfo);
				} catch (DownloadStatusException e) {
					// The server rejected the range, so the partial file is discarded and the
					// whole resource is fetched again; if deletion fails an append would corrupt
					// it, hence the exception. Other status failures are rethrown.
					if (e.isRangeNotSatisfiable()) {
						dlTrace.println("Url={0}: range not satisfiable exception after range request Range={1}", url, Long.toString(localLength)); //$NON-NLS-1$
						pluginTrace.catching(e);
						boolean deleted = file.delete();
						if (!deleted) {
							dlTrace.println(".. failed to delete {0}: throwing Exception", file.toString()); //$NON-NLS-1$
							throw new IOException("Failed to delete file after range request failed: " + file.toString()); //$NON-NLS-1$
						}
						dlTrace.println(".. deleted file {0} and retry without range", file.toString()); //$NON-NLS-1$
						FileUtil.close(in);
						in = canOpenStreamAtRange.openStreamAtRange(url, -1L, transferPerformance, outOpenStreamContentInfo);
					} else {
						throw e;
					}
				} catch (IOException e) {
					// FileNotFoundException and UnknownHostException are traced and thrown by the
					// helper. Other IOExceptions are traced here and rethrown, and the range
					// attempt is not retried.
					rethrowExpectedException(url, e, true);
					dlTrace.println("Url={0}: exception after range request Range={1}. Rethrowing..", url, Long.toString(localLength)); //$NON-NLS-1$
					throw e;
				} catch (InterruptedException e) {
					dlTrace.println("Url={0}: exception after range request Range={1}. Rethrowing..", url, Long.toString(localLength)); //$NON-NLS-1$
					throw e;
				} catch (URISyntaxException e) {
					dlTrace.println("Url={0}: exception after range request Range={1}. Rethrowing..", url, Long.toString(localLength)); //$NON-NLS-1$
					throw e;
				}
			} else {
				in = canOpenStreamAtRange.openStreamAtRange(url, -1L, transferPerformance, outOpenStreamContentInfo);
			}
			// If the opener returns null, nothing is written, and the reported size is whatever is
			// already on disk.
			if (in != null) {
				try {
					if (!file.exists()) {
						file.getParentFile().mkdirs();
					}
					// Opens in append mode when the file exists, so resumed bytes land after the
					// partial content; after a rejected range the file was deleted, so it is
					// written anew. A parent that cannot be created shows up as
					// FileNotFoundException, which is reported as IOException.
					out = new FileOutputStream(file.getAbsolutePath(), file.exists());
				} catch (FileNotFoundException e) {
					throw new IOException("Failed to mkdirs for '" + file.toString() + "' : " + e.getMessage()); //$NON-NLS-2$ //$NON-NLS-1$
				}
				byte[] fBuffer = new byte[4 * 1024];
				int bytesRead = 0;
				int retries = 0;
				while (bytesRead != -1) {
					// Cancellation is checked before and after checkWait, because checkWait blocks
					// while downloads are suspended. Returning null leaves the partial file in
					// place, and the finally block closes both streams.
					if (transferPerformance.isCanceled()) {
						return null;
					}
					SuspendResume.INSTANCE.checkWait();
					if (transferPerformance.isCanceled()) {
						return null;
					}
					if (debugProgress.enabled) {
						// Under the progress-download debug option, each 4 KiB read is delayed by
						// 50 ms.
						Thread.sleep(50);
					}
					bytesRead = in.read(fBuffer);
					if (bytesRead == -1) {
						break;
					}
					outBytesRead[0] += bytesRead;
					if (bytesRead == 0) {
						// retries starts at 0, so the first zero-length read makes it 1 and throws
						// IOException "Retries: 1".
						if (++retries > 0) {
							throw new IOException("Retries: " + retries); //$NON-NLS-1$
						}
					}
					if (bytesRead > 0) {
						out.write(fBuffer, 0, bytesRead);
					}
				}
				// With this user option set, the data is flushed and the file descriptor synced,
				// so the bytes reach the disk before close.
				if (UserOptions.getDownloadSyncOnClose()) {
					out.flush();
					out.getFD().sync();
				}
				out.close();
				// Nulled so the finally block has nothing left to close for it.
				out = null;
			}
			destinationFileName = null;
			SimpleContentInfo ci = new SimpleContentInfo();
			// The size is the full file length, including bytes from an earlier partial download,
			// and it is the only content info set.
			ci.setSize(file.length());
			dlTraceHappy.println("SUCCESS: Downloaded {0} to file {1}", url, file.toString()); //$NON-NLS-1$
			return ci;
		} catch (IOException e) {
			// Expected kinds are traced as ordinary outcomes and thrown by the helper; other
			// IOExceptions are traced here and rethrown. Other checked exceptions pass through
			// uncaught.
			rethrowExpectedException(url, e, true);
			dlTrace.println("download() Catching exception: {0} : {1}. enable plugin tracing for more details", url, e.getMessage()); //$NON-NLS-1$
			pluginTrace.catching(e);
			pluginTrace.println("... rethrowing"); //$NON-NLS-1$
			pluginTrace.exiting();
			throw e;
		} finally {
			// Runs on every exit, including the cancel returns, so both streams get closed.
			traceHeartBeat.heartbeat();
			FileUtil.close(in);
			FileUtil.close(out);
		}
	}

	/**
	 * Handlers written in the request form implement implementExists instead; the monitor cancels
	 * the request.
	 */
	public boolean exists(String url, IProgressMonitor monitor) throws MalformedURLException, DownloadException, IOException, UnknownHostException, InterruptedException, URISyntaxException {
		return implementExists(DownloadHandlerRequest.FACTORY.createExists(null, url, monitor));
	}

	protected boolean implementExists(DownloadHandlerRequest.ExistsRequest request) throws IOException {
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * What a query learns of the resource, in the given download context.
	 */
	public DownloadProperties queryProperties(Object downloadContext, String url) throws IOException {
		// Wraps the url and context in a QueryContentInfoRequest for implementQueryProperties,
		// which subclasses may override.
		return implementQueryProperties(new DownloadHandlerRequest.QueryContentInfoRequest(downloadContext, url));
	}

	/**
	 * Blocks while downloads are suspended, as the download loops do between reads.
	 */
	public static void waitUntilResumeOrRetry(DownloadHandlerRequest request) {
		// The request is not read; the wait goes through the shared SuspendResume singleton.
		SuspendResume.INSTANCE.checkWait();
	}

	public static boolean isCanceled(DownloadHandlerRequest request) {
		return request.getCancelMonitor().isCanceled();
	}

	protected IHasIsCanceled getCancelMonitor(DownloadHandlerRequest request) {
		return request.getCancelMonitor();
	}
	
	public InputStream openStream(String url) throws MalformedURLException, DownloadException, IOException, FileNotFoundException, UnknownHostException, InterruptedException, URISyntaxException {
		return openStream(url, new TransferMonitor(), null);
	}
	
	/**
	 * Handlers written in the request form implement implementOpenStream instead.
	 */
	public InputStream openStream(String url, ITransferMonitor transferMonitor, IContentInfo[] listRequireReturnContentInfo) throws MalformedURLException, DownloadException, IOException, FileNotFoundException, UnknownHostException, InterruptedException, URISyntaxException {
		return privateOpenStream(DownloadHandlerRequest.FACTORY.createOpenStream(null, url), transferMonitor, listRequireReturnContentInfo);
	}

	/**
	 * outContentInfo, if given, must have length one.
	 */
	protected InputStream privateOpenStream(DownloadHandlerRequest.OpenStreamRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException {
		if (outContentInfo != null && outContentInfo.length != 1)
			throw new IllegalArgumentException();
		// After the length check, delegation is unconditional. Subclasses can override this method
		// to wrap every open, including the one made by implementQueryProperties.
		return implementOpenStream(request, transferPerformance, outContentInfo);
	}

	protected InputStream implementOpenStream(DownloadHandlerRequest.OpenStreamRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException {
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Learns the content info of the resource by opening a stream on it and closing it unread.
	 */
	protected DownloadProperties implementQueryProperties(DownloadHandlerRequest.QueryContentInfoRequest request) throws IOException {
		// The open request keeps the query's context and is linked to it as its parent.
		// outContentInfo[0] holds whatever implementOpenStream stored, or null if it stored
		// nothing, and that value goes into DownloadProperties.
		DownloadHandlerRequest.OpenStreamRequest openRequest = DownloadHandlerRequest.FACTORY.createOpenStream(request.getDownloadContext(), request.getUrlString());
		openRequest.setParentRequest(request);
		IContentInfo[] outContentInfo = new IContentInfo[1];
		InputStream in = privateOpenStream(openRequest, new TransferMonitor(), outContentInfo);
		FileUtil.close(in);
		return new DownloadProperties(outContentInfo[0]);
	}

	/**
	 * Follows the same create-parents and append-if-present steps as the download helper, for
	 * subclasses that write their own loops. Its error message names the parent directory.
	 */
	protected static FileOutputStream createDestinationFileStream(File file) throws IOException {
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file.getAbsolutePath(), file.exists());
			return out;
		} catch (FileNotFoundException e) {
			throw new IOException("Failed to mkdirs for '" + file.getParent() + "' : " + e.getMessage()); //$NON-NLS-2$ //$NON-NLS-1$
		}
	}

	
	/**
	 * @return null if there is no proxy support
	 */
	public abstract ProxySupport getProxySupport();
	
	
}
