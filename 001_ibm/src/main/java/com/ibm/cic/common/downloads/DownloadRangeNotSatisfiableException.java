package com.ibm.cic.common.downloads;

/**
 * The server cannot serve the byte range a request asked for.
 */
public class DownloadRangeNotSatisfiableException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public DownloadRangeNotSatisfiableException(String msg, Exception cause) {
		super(msg, cause);
	}
}
