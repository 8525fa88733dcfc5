package com.ibm.cic.common.downloads;

/**
 * The context a download runs in; {@link #NO_SESSION} is used when the caller has none.
 */
public interface IDownloadSession {

	/**
	 * Formats the progress of the downloads of a session for a progress monitor.
	 */
	public interface IDownloadProgressMonitorFormatter {
	}

	/**
	 * The session of downloads made outside of any session.
	 */
	IDownloadSession NO_SESSION = new IDownloadSession() {
		public String toString() {
			return "NO_SESSION"; //$NON-NLS-1$
		}
	};
}
