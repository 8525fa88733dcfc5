/*
 * Maps a failure to a retry level by exception type. Time-outs and any type not listed are
 * retried; missing files, unknown hosts, malformed URLs, interruptions and runtime exceptions are
 * not.
 */
package com.ibm.cic.common.downloads;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The retry level of a failure for handlers that have no rules of their own.
 */
public class DownloadHandlerDefaultRetryLevel {

	public static DownloadRetryLevel retryLevel(Exception exception) {
		// SocketTimeoutException extends InterruptedIOException, so it must be tested first;
		// otherwise the next check would make it NO_RETRY. DownloadCanceledException, also an
		// InterruptedIOException, does fall through to NO_RETRY.
		if (exception instanceof SocketTimeoutException)
			return DownloadRetryLevel.RETRY;
		if (exception instanceof FileNotFoundException || exception instanceof UnknownHostException
				|| exception instanceof MalformedURLException || exception instanceof InterruptedIOException
				|| exception instanceof InterruptedException || exception instanceof RuntimeException)
			return DownloadRetryLevel.NO_RETRY;
		return DownloadRetryLevel.RETRY;
	}
}
