/*
 * Wraps single-attempt stream opens and existence checks in retry loops. Callers supply an
 * IRequestWithoutRetry that makes one attempt. Each loop asks a fresh RequestRetryHandler whether
 * a failure may be retried; if not, it hands the failure to DownloadHandler to be rethrown.
 */
package com.ibm.cic.common.downloads;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class RequestRetry {

	public interface IRequestWithoutRetry {
		InputStream openStreamAtRangeNoRetry(AuthenticationContext ac, String urlstr,
				long startRange, ITransferMonitor transferPerformance, IContentInfo[] out_contentInfo)
				throws MalformedURLException, DownloadException,
			IOException, InterruptedException, FileNotFoundException,
			UnknownHostException, URISyntaxException;
		
		boolean existsNoRetry(AuthenticationContext ac, String urlstr, IProgressMonitor monitor) 
		 throws MalformedURLException, IOException,
		FileNotFoundException, UnknownHostException, InterruptedException, URISyntaxException;	
	}

	public static InputStream openStreamAtRangeWithRetry(AuthenticationContext ac,
				IRequestWithoutRetry handler, String urlstr, long startRange, 
				ITransferMonitor transferPerformance, IContentInfo[] out_contentInfo) 
			throws MalformedURLException, IOException, FileNotFoundException,
				URISyntaxException, InterruptedException {	
		
	
		// The content-info array is an output slot for the handler, so it must be null or hold
		// exactly one element.
		if ( out_contentInfo != null && out_contentInfo.length != 1)
			throw new IllegalArgumentException();
				
		// The handler starts with a base of 2 retries, so attempts 1 and 2 may be retried and a
		// third failure ends the loop. Each credential prompt counted on ac since this handler was
		// created allows one more attempt. shouldRetry rethrows URL syntax, unknown-host and
		// file-not-found errors the first time it sees them.
		RequestRetryHandler retryHandler = new RequestRetryHandler(ac, 2);
		for (int executionCount=1; ; executionCount++) {  // count starts at 1
			try {
				InputStream in = handler.openStreamAtRangeNoRetry(ac, urlstr, startRange, transferPerformance, out_contentInfo);
				return in;
			} catch (InterruptedException e) {
				throw e;
			} catch (OperationCanceledException e) {
				throw e;
			} catch (Exception e) {
				boolean retry = retryHandler.shouldRetry(null, e, executionCount);
				// A canceled download is not tried again.
				if (!retry || (transferPerformance != null && transferPerformance.isCanceled())) {
					DownloadHandler.rethrowOpenStreamException(e);
				}
			}
		}
		
	}
	
	
	public static boolean existsWithRetry(AuthenticationContext ac, IRequestWithoutRetry handler, String urlstr, IProgressMonitor monitor) 
	throws MalformedURLException, IOException,
	FileNotFoundException, UnknownHostException, InterruptedException, URISyntaxException {
		
		// Unlike the stream variant, this loop does not rethrow interruption up front. Every
		// exception, including InterruptedException, goes through shouldRetry.
		RequestRetryHandler retryHandler = new RequestRetryHandler(ac, 2);
		for (int executionCount=1; ; executionCount++) {  // count starts at 1
			try {
				boolean result = handler.existsNoRetry(ac, urlstr, monitor);
				return result;
			} catch (Exception e) {
				boolean retry = retryHandler.shouldRetry(null, e, executionCount);
				if (!retry) {
					DownloadHandler.rethrowExistsException(e);
				}
			}
		}
		
	}
	
}
