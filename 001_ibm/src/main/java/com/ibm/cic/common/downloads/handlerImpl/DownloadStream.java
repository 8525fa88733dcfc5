package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.downloads.ByteRange;
import com.ibm.cic.common.downloads.IDownloadStream;

import java.io.InputStream;

/**
 * A stream opened for a byte range: the range requested and the range the server serves.
 */
public class DownloadStream implements IDownloadStream {

	private final String urlString;
	private final ByteRange requestedRange;
	private final ByteRange servedRange;
	private final InputStream inputStream;
	private final boolean fromCache;

	public DownloadStream(String urlString, ByteRange requestedRange, ByteRange servedRange, InputStream inputStream, boolean fromCache) {
		this.urlString = urlString;
		this.requestedRange = requestedRange;
		this.servedRange = servedRange;
		this.inputStream = inputStream;
		this.fromCache = fromCache;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public ByteRange getRequestedRange() {
		return requestedRange;
	}

	public ByteRange getServedRange() {
		return servedRange;
	}

	public String toString() {
		return urlString + " requested=" + requestedRange + " served=" + servedRange + (fromCache ? " (cache)" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
