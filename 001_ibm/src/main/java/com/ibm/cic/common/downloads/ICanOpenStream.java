package com.ibm.cic.common.downloads;

import java.io.IOException;
import java.io.InputStream;

/**
 * A handler that opens a stream on a whole resource for a request.
 */
public interface ICanOpenStream {

	InputStream openStream(DownloadHandlerRequest.OpenStreamRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException;
}
