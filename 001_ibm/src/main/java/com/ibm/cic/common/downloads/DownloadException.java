package com.ibm.cic.common.downloads;

import java.io.IOException;

/**
 * A download that failed for a reason other than the plain I/O ones.
 */
public class DownloadException extends IOException {

	private static final long serialVersionUID = 1L;

	public DownloadException() {
		super();
	}

	public DownloadException(String msg) {
		super(msg);
	}

	public DownloadException(Exception cause) {
		super(cause);
	}

	public DownloadException(String msg, Exception cause) {
		super(msg, cause);
	}
}
