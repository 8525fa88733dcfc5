package com.ibm.cic.common.downloads;

/**
 * Whether a failed request is worth another attempt.
 */
public class DownloadRetryLevel {

	/** The failure cannot go away by trying again (unknown host, missing file, cancel). */
	public static final DownloadRetryLevel NO_RETRY = new DownloadRetryLevel("NO_RETRY"); //$NON-NLS-1$

	/** The failure may be passing (a dropped connection, a time-out). */
	public static final DownloadRetryLevel RETRY = new DownloadRetryLevel("RETRY"); //$NON-NLS-1$

	private final String name;

	private DownloadRetryLevel(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
