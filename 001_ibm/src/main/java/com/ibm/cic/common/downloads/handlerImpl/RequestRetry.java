package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.DownloadHandlerRequest;
import com.ibm.cic.common.downloads.DownloadRetryLevel;
import com.ibm.cic.common.downloads.DownloadTrace;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadStream;
import com.ibm.cic.common.downloads.IHasIsCanceled;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.PreferencesHolder;

import java.io.IOException;

/**
 * Runs a handler's single-attempt requests again after a failure the handler rates as worth a
 * retry: as many retries as the download auto retry count preference gives (two where none is
 * set), none after a cancel.
 */
public class RequestRetry {

	private static final int MAX_RETRIES = 2;

	public interface IRequestWithoutRetry {
		IDownloadStream openStreamAtRangeNoRetry(AuthenticationContext authContext, DownloadHandlerRequest.OpenStreamForRangeRequest request,
				ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException;

		boolean existsNoRetry(AuthenticationContext authContext, DownloadHandlerRequest.ExistsRequest request, IHasIsCanceled cancelMonitor) throws IOException;

		DownloadRetryLevel retryLevel(Exception exception);
	}

	public static IDownloadStream openStreamAtRangeWithRetry(AuthenticationContext authContext, IRequestWithoutRetry handler,
			DownloadHandlerRequest.OpenStreamForRangeRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException {
		if (outContentInfo != null && outContentInfo.length != 1)
			throw new IllegalArgumentException();
		for (int attempt = 1;; attempt++) {
			try {
				return handler.openStreamAtRangeNoRetry(authContext, request, transferPerformance, outContentInfo);
			} catch (IOException e) {
				if (!shouldRetry(authContext, handler, request, transferPerformance, e, attempt))
					throw e;
			}
		}
	}

	public static boolean existsWithRetry(AuthenticationContext authContext, IRequestWithoutRetry handler, DownloadHandlerRequest.ExistsRequest request,
			IHasIsCanceled cancelMonitor) throws IOException {
		for (int attempt = 1;; attempt++) {
			try {
				return handler.existsNoRetry(authContext, request, cancelMonitor);
			} catch (IOException e) {
				if (!shouldRetry(authContext, handler, request, cancelMonitor, e, attempt))
					throw e;
			}
		}
	}

	private static boolean shouldRetry(AuthenticationContext authContext, IRequestWithoutRetry handler, DownloadHandlerRequest request,
			IHasIsCanceled cancelMonitor, IOException e, int attempt) {
		if (attempt > PreferencesHolder.INSTANCE.getIntegerValue(ICicPreferenceConstants.DOWNLOAD_AUTO_RETRY_COUNT, MAX_RETRIES) || (cancelMonitor != null && cancelMonitor.isCanceled()) || authContext.checkThreadCanceled(false))
			return false;
		if (handler.retryLevel(e) != DownloadRetryLevel.RETRY)
			return false;
		DownloadTrace.traceIssues.println("Attempt {0} of {1} failed: {2}; retrying", Integer.toString(attempt), request.getUrlString(), e); //$NON-NLS-1$
		return true;
	}
}
