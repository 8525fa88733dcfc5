/*
 * Static helpers that download, open and probe URLs through the per-protocol download handlers of
 * TransferManager. One download form calls a handler directly and reports only success; the other
 * builds a URLContentLocator and returns its status. The stream openers build on each other:
 * getStreamForURL opens through a handler and turns failures into logged CoreExceptions, the
 * direct-for-files form reads local files itself and maps a missing one to null, and both
 * getValidatedStream forms turn that null into FileNotFoundException. existsURL asks the handler,
 * and validURL folds every failure into false.
 */
package com.ibm.cic.common.core.internal.downloads;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.repository.URLContentLocator;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.DownloadException;
import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.Messages;
import com.ibm.cic.common.downloads.TransferManager;
import com.ibm.cic.common.downloads.TransferMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class TransferUtils {

	/**
	 * Wraps the cause with a message naming the URL under the stream-failure status code; shared
	 * by three catch blocks in getStreamForURL.
	 */
	private static IStatus createErrorStatusGetStreamForURL( URL url, Exception e ) {
		String msg = NLS.bind( Messages.TransferUtils_failed_to_get_stream, url.toString());
		IStatus status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_TRANSFER_UTILS_FAILED_TO_GET_STREAM_FOR_URL, msg, e);
		return status;
	}

	
	/**
	 * Returns true after a successful download, false otherwise; failures are printed and not
	 * rethrown.
	 */
	public static boolean download(URL fromURL, String destinationFile) {
		boolean return_value = false;
		if (fromURL != null && destinationFile != null) {
			// With no handler for the protocol the method returns false without printing anything.
			DownloadHandler handler = TransferManager.INSTANCE.getHandler(fromURL.getProtocol());
			if (handler != null) {
				// The handler gets a one-slot array for the bytes read; the count is not passed
				// back to the caller.
				long[] outBytesRead = new long[1]; 
				try {
					handler.download(fromURL.toExternalForm(), destinationFile, new TransferMonitor(), outBytesRead);
					return_value = true;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (DownloadException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		
		return return_value;
	}
	
	public static IStatus download(IArtifactSession session, ICicLocation source, File destination, IProgressMonitor monitor) {
		// The asserts only run with assertions enabled; otherwise a null source fails with
		// NullPointerException at toURL.
		assert(source != null);
		assert(destination != null);
		
		URL url = source.toURL();
		assert(url != null);
		
		URLContentLocator urlLocator = new URLContentLocator(url, ContentInfo.EMPTY_CONTENT_INFO);
		IDownloadedFile dlf = urlLocator.downloadToFile(session, new Path(destination.toString()), monitor);

		// Only the status is kept; the downloaded file object is dropped.
		return dlf.getStatus();
	}
	
	public static boolean exists(IArtifactSession session, ICicLocation source, IProgressMonitor monitor) {
		assert(source != null);

		URL url = source.toURL();
		assert(url != null);
		
		URLContentLocator urlLocator = new URLContentLocator(url, ContentInfo.EMPTY_CONTENT_INFO);

		// Any status that is not OK, warnings included, counts as absent.
		IStatus status = urlLocator.validateExists(IStatus.ERROR);
		return status.isOK();
	}
	
	
	
	
	/**
	 * A null URL throws NullPointerException. FileNotFoundException passes through unchanged so
	 * callers can tell a missing resource from other failures; interruption, other I/O and URI
	 * errors, and a missing handler, are each logged and thrown as CoreException.
	 */
	public static InputStream getStreamForURL( URL url, IProgressMonitor monitor) throws FileNotFoundException, CoreException {
		if ( url == null )
			throw new NullPointerException();

		InputStream is = null;

		DownloadHandler handler = TransferManager.INSTANCE.getHandler(url.getProtocol());
		if ( handler != null ) {

			try {

				is = handler.openStream(url.toExternalForm());

			} catch (InterruptedException e) {
				IStatus status = createErrorStatusGetStreamForURL(url, e);
				ComIbmCicCommonCorePlugin.log(status);
				throw new CoreException(status);
			} catch( FileNotFoundException e ) {
				// This catch must come before the IOException one, since FileNotFoundException is
				// a subclass of it.
				throw e;
			} catch (IOException e) {
				IStatus status = createErrorStatusGetStreamForURL(url, e);
				ComIbmCicCommonCorePlugin.log(status);
				throw new CoreException(status);
			} catch (URISyntaxException e) {
				IStatus status = createErrorStatusGetStreamForURL(url, e);
				ComIbmCicCommonCorePlugin.log(status);
				throw new CoreException(status);
			}
		} else {
				String msg = NLS.bind( Messages.TransferUtils_no_download_handler, url.toString());
				IStatus status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_NO_DOWNLOAD_HANDLER_FOR_URL, msg, null);
				ComIbmCicCommonCorePlugin.log(status);
				throw new CoreException(status);
		}
		
		return is;
	}

	/**
	 * A stream on the URL, or null when there is nothing at it. A file: URL is opened directly
	 * from disk; any other goes through its download handler.
	 */
	public static InputStream getValidatedStreamForURLDirectForFiles(URL url, IProgressMonitor monitor) throws CoreException {
		// A URL that converts to a local file skips the handler; an existing directory gives null
		// just like a missing file.
		File file = FileURLUtil.toFile(url);
		try {
			if (file != null)
				return file.isFile() ? new FileInputStream(file) : null;
			return getStreamForURL(url, monitor);
		} catch (FileNotFoundException e) {
			// A handler's FileNotFoundException also becomes null, while CoreExceptions from
			// getStreamForURL propagate.
			return null;
		}
	}

	/**
	 * A stream on the URL; unlike getValidatedStreamForURLDirectForFiles a missing file is an
	 * error.
	 */
	public static InputStream getValidatedStream(URL url, IProgressMonitor monitor) throws CoreException, FileNotFoundException {
		InputStream in = getValidatedStreamForURLDirectForFiles(url, monitor);
		if (in == null)
			throw new FileNotFoundException(url.toExternalForm());
		return in;
	}

	/**
	 * A stream on the URL within the artifact session; a missing file is an error. The expected
	 * content info gives the size and digests the content must have; where it names a size, a
	 * file of another length is an error.
	 */
	public static InputStream getValidatedStream(IArtifactSession session, URL url, IContentInfo expected, IProgressMonitor monitor)
			throws CoreException, IOException {
		File file = FileURLUtil.toFile(url);
		// Long.MIN_VALUE means no expected size. Only an existing local file's length is compared:
		// expected 1000 and a 998-byte file throws with "998 bytes, 1000 expected"; other URLs and
		// missing files go on to getValidatedStream, where a missing one fails.
		long size = expected.getSizeInfo().getDownloadSize();
		if (file != null && size != Long.MIN_VALUE && file.isFile() && file.length() != size)
			throw new IOException(NLS.bind("{0}: {1} bytes, {2} expected", new Object[] { url.toExternalForm(), Long.valueOf(file.length()), Long.valueOf(size) })); //$NON-NLS-1$
		return getValidatedStream(url, monitor);
	}

	public static boolean existsURL( URL url, IProgressMonitor monitor) 
	throws MalformedURLException, DownloadException, UnknownHostException, IOException, InterruptedException, URISyntaxException, CoreException 
	{
		// raises status exception if no handler
		if ( url == null )
			throw new NullPointerException();

		// A null monitor is replaced so the handler always receives one.
		if ( monitor == null )
			monitor = new NullProgressMonitor();
	
		DownloadHandler handler;
		try {
			handler = TransferManager.INSTANCE.getHandlerNotNull(url.getProtocol());
		} catch (CoreException e) {
			// Logs the no-handler status before rethrowing the same exception.
			ComIbmCicCommonCorePlugin.log(e.getStatus());
			throw e;
		}
		
			boolean exists = handler.exists(url.toExternalForm(), monitor);

			return exists;
	}
	
	public static boolean existsURL( URL url) 
	throws MalformedURLException, DownloadException, UnknownHostException, IOException, InterruptedException, URISyntaxException, CoreException {
		return existsURL( url, new NullProgressMonitor());
	}
	
	public static boolean validURL( URL url ) {
		try {
			// Any exception, including a missing handler or a null URL, makes the answer false.
			return existsURL( url, new NullProgressMonitor());
		} catch (Exception e) {
			return false;
		}
	}

}
