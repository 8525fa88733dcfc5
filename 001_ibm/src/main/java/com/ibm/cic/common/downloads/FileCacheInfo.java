package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A remote file copied into a local temporary file for {@link FileCacheManager}, with the
 * status of the copy and the time it was made.
 */
class FileCacheInfo {

	private final ICicLocation remotePath;
	private File file;
	private IStatus status = Status.OK_STATUS;
	private final long created = System.currentTimeMillis();

	/**
	 * @param remotePath the remote file
	 * @param download whether to copy it at once
	 */
	FileCacheInfo(ICicLocation remotePath, boolean download) {
		this.remotePath = remotePath;
		if (download)
			download();
	}

	/**
	 * Copies the remote file into a new temporary file. A failure gives an error status without
	 * message that holds the exception.
	 */
	private void download() {
		try {
			URL url = remotePath.toURL();
			DownloadHandler handler = TransferManager.INSTANCE.getHandler(url.getProtocol());
			if (handler == null)
				throw new DownloadException(url.toExternalForm());
			file = File.createTempFile("cic", '_' + remotePath.getName()); //$NON-NLS-1$
			file.deleteOnExit();
			handler.download(url.toExternalForm(), file.getAbsolutePath(), new TransferMonitor(), new long[1]);
			status = Status.OK_STATUS;
		} catch (Exception e) {
			delete();
			status = StatusUtil.getError(0, "", e); //$NON-NLS-1$
		}
	}

	public ICicLocation getRemotePath() {
		return remotePath;
	}

	/** @return the local copy, or null when there is none */
	public File getFile() {
		return file;
	}

	public IStatus getStatus() {
		return status;
	}

	/** @return true when the copy is older than the timeout (milliseconds) */
	public boolean timeoutExpired(long timeout) {
		return System.currentTimeMillis() - created > timeout;
	}

	/** Deletes the local copy. */
	public void delete() {
		if (file != null) {
			file.delete();
			file = null;
		}
	}
}
