package com.ibm.cic.common.downloads.handlerImpl;

import com.ibm.cic.common.downloads.ByteRange;
import com.ibm.cic.common.downloads.DownloadHandlerRequest;
import com.ibm.cic.common.downloads.DownloadTrace;

import java.io.InputStream;

/**
 * The points where the handlers hand over what they opened, before wrapping it further.
 */
public class DownloadHooks {

	/**
	 * A stream was opened at a range; returns the stream the handler goes on with (the same one).
	 */
	public static InputStream openedStreamAtRange(InputStream in, DownloadHandlerRequest request, ByteRange requestedRange, ByteRange effectiveRange, long remoteLength) {
		DownloadTrace.traceHappy.println("Opened {0} at {1} (effective {2}, length {3})", request.getUrlString(), requestedRange, effectiveRange, Long.toString(remoteLength)); //$NON-NLS-1$
		return in;
	}
}
