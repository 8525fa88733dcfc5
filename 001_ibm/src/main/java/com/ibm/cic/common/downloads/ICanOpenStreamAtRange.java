package com.ibm.cic.common.downloads;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * A handler that opens a stream on a byte range of a resource; the stream tells the range served.
 */
public interface ICanOpenStreamAtRange {

	IDownloadStream openStreamAtRange(DownloadHandlerRequest.OpenStreamForRangeRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException, InterruptedException, URISyntaxException;
}
