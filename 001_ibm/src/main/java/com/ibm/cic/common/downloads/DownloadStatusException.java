/*
 * Download exception that also carries a settable isRangeNotSatisfiable flag, false until
 * setRangeNotSatisfiable changes it. Its four constructors pass the message and cause straight to
 * DownloadException.
 */
package com.ibm.cic.common.downloads;

public class DownloadStatusException extends DownloadException {
    private boolean isRangeNotSatisfiable = false;

    public DownloadStatusException() {
        super();
    }

    public DownloadStatusException(String msg) {
        super(msg);
    }

    public DownloadStatusException(Exception cause) {
        super(cause);
    }

    public DownloadStatusException(String msg, Exception cause) {
        super(msg, cause);
    }

    public boolean isRangeNotSatisfiable() {
        return isRangeNotSatisfiable;
    }

    public void setRangeNotSatisfiable(boolean isRangeNotSatisfiable) {
        this.isRangeNotSatisfiable = isRangeNotSatisfiable;
    }
}
