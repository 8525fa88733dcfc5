package com.ibm.cic.common.downloads;

import java.io.IOException;

/**
 * Hears of the requests a download handler sends: before each is sent, the server's response,
 * and a failure.
 */
public interface IDownloadListener {

	void beforeSendRequest(Access access);

	void receivedResponse(Access access, String response);

	void sendRequestException(Access access, IOException exception);

	/** Whom a request goes to. */
	public interface IReceiver {
	}

	public interface IReceiverFactory {

		IReceiverFactory INSTANCE = new IReceiverFactory() {
			public IReceiver createHostReceiver(final String urlString, final String protocol, final String host, final int port) {
				return new IReceiver() {
					public String toString() {
						return protocol + "://" + host + (port < 0 ? "" : ":" + port) + " (" + urlString + ')'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
				};
			}
		};

		IReceiver createHostReceiver(String urlString, String protocol, String host, int port);
	}

	/** One access of a request to its receiver. */
	public static class Access {

		private final DownloadHandlerRequest request;
		private IReceiver receiver;

		public Access(DownloadHandlerRequest request) {
			this.request = request;
		}

		public void setReceiver(IReceiver receiver) {
			this.receiver = receiver;
		}

		public String toString() {
			return request.getUrlString() + (receiver == null ? "" : " -> " + receiver); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
