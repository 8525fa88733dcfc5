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
	/**
	 * Creates download sessions.
	 */
	public interface IFactory {
		IDownloadSession createDownloadSession();
	}

	/**
	 * Sessions that transfer through the transfer manager's default session, which close ends.
	 */
	IFactory FACTORY = new IFactory() {
		public IDownloadSession createDownloadSession() {
			return new IDownloadSession() {
				public void close() {
					TransferSessionManager.INSTANCE.closeDefaultSession();
				}
			};
		}
	};

	/**
	 * Ends the session.
	 */
	void close();

	IDownloadSession NO_SESSION = new IDownloadSession() {
		public void close() {
		}

		public String toString() {
			return "NO_SESSION"; //$NON-NLS-1$
		}
	};
}
