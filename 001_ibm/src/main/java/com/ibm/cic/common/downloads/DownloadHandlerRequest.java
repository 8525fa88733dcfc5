package com.ibm.cic.common.downloads;

import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One request to a download handler: the URL, the download context whose listeners hear of it
 * (see DownloadEvents), the request it is made for, if any, and what cancels it.
 */
public abstract class DownloadHandlerRequest {

	private static final IHasIsCanceled NEVER_CANCELED = new IHasIsCanceled() {
		public boolean isCanceled() {
			return false;
		}
	};

	public static final Factory FACTORY = new Factory();

	private final Object downloadContext;
	private final String urlString;
	private DownloadHandlerRequest parentRequest;
	private IHasIsCanceled cancelMonitor;

	protected DownloadHandlerRequest(Object downloadContext, String urlString, IHasIsCanceled cancelMonitor) {
		if (urlString == null)
			throw new NullPointerException();
		this.downloadContext = downloadContext;
		this.urlString = urlString;
		this.cancelMonitor = cancelMonitor;
	}

	public Object getDownloadContext() {
		return downloadContext;
	}

	public String getUrlString() {
		return urlString;
	}

	public DownloadHandlerRequest getParentRequest() {
		return parentRequest;
	}

	public void setParentRequest(DownloadHandlerRequest parentRequest) {
		this.parentRequest = parentRequest;
	}

	/**
	 * The request's own cancel monitor, else its parent's; a request with neither is never
	 * canceled.
	 */
	public IHasIsCanceled getCancelMonitor() {
		if (cancelMonitor != null)
			return cancelMonitor;
		if (parentRequest != null)
			return parentRequest.getCancelMonitor();
		return NEVER_CANCELED;
	}

	public String toString() {
		return getClass().getName() + '(' + urlString + ')';
	}

	/** Download into a file; an existing partial file is resumed. */
	public static class DownloadRequest extends DownloadHandlerRequest {
		private final String destinationFileName;

		public DownloadRequest(Object downloadContext, String urlString, String destinationFileName) {
			super(downloadContext, urlString, null);
			this.destinationFileName = destinationFileName;
		}

		public String getDestinationFileName() {
			return destinationFileName;
		}
	}

	/** Download into a stream the caller owns. */
	public static class DownloadSinkRequest extends DownloadHandlerRequest {
		private final OutputStream sink;

		public DownloadSinkRequest(Object downloadContext, String urlString, OutputStream sink) {
			super(downloadContext, urlString, null);
			this.sink = sink;
		}

		public OutputStream getSink() {
			return sink;
		}
	}

	/** Open a stream on the whole resource. */
	public static class OpenStreamRequest extends DownloadHandlerRequest {
		public OpenStreamRequest(Object downloadContext, String urlString) {
			super(downloadContext, urlString, null);
		}
	}

	/** Open a stream on a byte range of the resource. */
	public static class OpenStreamForRangeRequest extends DownloadHandlerRequest {
		private final ByteRange byteRange;

		public OpenStreamForRangeRequest(Object downloadContext, String urlString, ByteRange byteRange) {
			super(downloadContext, urlString, null);
			this.byteRange = byteRange;
		}

		public ByteRange getByteRange() {
			return byteRange;
		}
	}

	/** Tell whether the resource exists; the progress monitor cancels it. */
	public static class ExistsRequest extends DownloadHandlerRequest {
		public ExistsRequest(Object downloadContext, String urlString, final IProgressMonitor monitor) {
			super(downloadContext, urlString, monitor == null ? null : new IHasIsCanceled() {
				public boolean isCanceled() {
					return monitor.isCanceled();
				}
			});
		}
	}

	/** Learn the size and such of the resource. */
	public static class QueryContentInfoRequest extends DownloadHandlerRequest {
		public QueryContentInfoRequest(Object downloadContext, String urlString) {
			super(downloadContext, urlString, null);
		}
	}

	public static class Factory {
		private Factory() {
		}

		public DownloadRequest createDownload(Object downloadContext, String urlString, String destinationFileName) {
			return new DownloadRequest(downloadContext, urlString, destinationFileName);
		}

		public OpenStreamRequest createOpenStream(Object downloadContext, String urlString) {
			return new OpenStreamRequest(downloadContext, urlString);
		}

		public OpenStreamForRangeRequest createOpenStreamForRange(Object downloadContext, String urlString, ByteRange byteRange) {
			return new OpenStreamForRangeRequest(downloadContext, urlString, byteRange);
		}

		public ExistsRequest createExists(Object downloadContext, String urlString, IProgressMonitor monitor) {
			return new ExistsRequest(downloadContext, urlString, monitor);
		}
	}
}
