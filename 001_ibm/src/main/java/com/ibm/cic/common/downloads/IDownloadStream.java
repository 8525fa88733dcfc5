package com.ibm.cic.common.downloads;

import java.io.InputStream;

/**
 * A stream opened for a byte range, with the range the server actually serves.
 */
public interface IDownloadStream {

	InputStream getInputStream();

	ByteRange getRequestedRange();

	ByteRange getServedRange();
}
