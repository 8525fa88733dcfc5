package com.ibm.cic.common.downloads;

import java.io.IOException;

/**
 * Where the events of a request go: a download context that is itself a listener hears them;
 * otherwise they are written to the download traces.
 */
public class DownloadEvents {

	private static final IDownloadListener TRACE = new IDownloadListener() {
		public void beforeSendRequest(Access access) {
			DownloadTrace.traceHappy.println("Sending request: {0}", access); //$NON-NLS-1$
		}

		public void receivedResponse(Access access, String response) {
			DownloadTrace.traceHappy.println("Response for {0}: {1}", access, response); //$NON-NLS-1$
		}

		public void sendRequestException(Access access, IOException exception) {
			DownloadTrace.traceIssues.println("Request {0} failed: {1}", access, exception); //$NON-NLS-1$
		}
	};

	public static IDownloadListener getFire(Object downloadContext) {
		if (downloadContext instanceof IDownloadListener)
			return (IDownloadListener) downloadContext;
		return TRACE;
	}
}
