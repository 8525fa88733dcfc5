package com.ibm.cic.common.downloads;

import java.util.ArrayList;

/**
 * Per-download-context registry of the listeners to the HTTP requests made for that context,
 * stored in the context under a fixed key; only created through getHttpRequestEvents.
 */
public class HttpRequestEvents {

	private static final String DOWNLOAD_CONTEXT_KEY = "HttpRequestEvents"; //$NON-NLS-1$

	/** What happened to one HTTP request. */
	public static class HttpRequestEvent {
		private final String urlString;

		public HttpRequestEvent(String urlString) {
			this.urlString = urlString;
		}

		public String getUrlString() {
			return urlString;
		}
	}

	/** The status line of the response to a request came in. */
	public static class ReceivedStatusLineEvent extends HttpRequestEvent {
		private final int statusCode;

		public ReceivedStatusLineEvent(String urlString, int statusCode) {
			super(urlString);
			this.statusCode = statusCode;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}

	public interface HttpRequestListener {
		void onEvent(HttpRequestEvent event);
	}

	private final ArrayList listeners = new ArrayList();

	private HttpRequestEvents() {
	}

	/** The registry of the context, made and stored in it on first use. */
	public static HttpRequestEvents getHttpRequestEvents(IDownloadContext ctxt) {
		synchronized (ctxt) {
			HttpRequestEvents events = (HttpRequestEvents) ctxt.get(DOWNLOAD_CONTEXT_KEY);
			if (events == null) {
				events = new HttpRequestEvents();
				ctxt.put(DOWNLOAD_CONTEXT_KEY, events);
			}
			return events;
		}
	}

	public synchronized void addListener(HttpRequestListener listener) {
		listeners.add(listener);
	}
}
