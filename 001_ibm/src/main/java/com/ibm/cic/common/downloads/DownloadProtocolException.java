/*
 * Download exception created only with a cause, optionally with a message, both passed to
 * DownloadException.
 */
package com.ibm.cic.common.downloads;

public class DownloadProtocolException extends DownloadException {

    public DownloadProtocolException(Exception cause) {
        super(cause);
    }

    public DownloadProtocolException(String msg, Exception cause) {
        super(msg, cause);
    }
}
