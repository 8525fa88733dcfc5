/*
 * Answers an ECF remote file system browse request by asking a DownloadHandler for the properties
 * of one URL. sendBrowseRequest schedules a BrowseJob and returns at once. The job reads the
 * last-modified time and download size, wraps them in a single URLRemoteFile, and then notifies
 * the listener with a browse event carrying either the files or the caught exception. Finally it
 * clears the job reference. Cancel reads that reference under jobLock.
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import com.ibm.cic.common.core.downloads.DownloadContextThreadLocalInheritedAndGlobal;
import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.DownloadProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ecf.filetransfer.IRemoteFile;
import org.eclipse.ecf.filetransfer.IRemoteFileSystemListener;
import org.eclipse.ecf.filetransfer.IRemoteFileSystemRequest;
import org.eclipse.ecf.filetransfer.RemoteFileSystemException;
import org.eclipse.ecf.filetransfer.UserCancelledException;
import org.eclipse.ecf.filetransfer.events.IRemoteFileSystemBrowseEvent;
import org.eclipse.ecf.filetransfer.events.IRemoteFileSystemEvent;
import org.eclipse.ecf.filetransfer.identity.IFileID;
import org.eclipse.ecf.provider.filetransfer.browse.URLRemoteFile;
import org.eclipse.osgi.util.NLS;

public class DownloadHandlerBrowser {

	private DownloadHandler dh;
	private IFileID directoryOrFileId;
	private IRemoteFileSystemListener listener;
	private URL url;
	private BrowseJob job;
	/**
	 * Guards the job reference that done clears and cancel reads from other threads.
	 */
	Object jobLock = new Object();
	/**
	 * Stays null until runRequest succeeds; the event then reports null files.
	 */
	private IRemoteFile[] remoteFiles;
	private Exception exception;

	public DownloadHandlerBrowser(DownloadHandler handler, IFileID directoryOrFileId, IRemoteFileSystemListener listener) throws RemoteFileSystemException {
		this.dh = handler;
		this.directoryOrFileId = directoryOrFileId;
		this.listener = listener;
		try {
			// Converting up front means a malformed id fails here, before any job is scheduled.
			this.url = directoryOrFileId.getURL();
		} catch (MalformedURLException e) {
			throw new RemoteFileSystemException(NLS.bind("Exception creating URL for {0}", directoryOrFileId)); //$NON-NLS-1$
		}
	}

	public IRemoteFileSystemRequest sendBrowseRequest() {
		DownloadHandlerBrowseRequest browseRequest = new DownloadHandlerBrowseRequest();
		browseRequest.start();
		return browseRequest;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	private void done() {
		synchronized (jobLock) {
			this.job = null;
		}
	}

	public void cancel() {
		synchronized (jobLock) {
			// A null job means none was started or it has already finished, so cancel does
			// nothing.
			if (job != null) {
				// Job.cancel only flags the monitor, and run checks it just once before querying,
				// so a cancel after that point does not stop queryProperties.
				job.cancel();
			}
		}
	}

	protected IRemoteFileSystemEvent createRemoteFileEvent() {
		return new IRemoteFileSystemBrowseEvent() {
			public IFileID getFileID() {
				return directoryOrFileId;
			}

			public Exception getException() {
				return exception;
			}

			public String toString() {
				StringBuffer buf = new StringBuffer("RemoteFileSystemBrowseEvent["); //$NON-NLS-1$
				buf.append("fileID=").append(getFileID()).append(";"); //$NON-NLS-1$ //$NON-NLS-2$
				// Prints files as a list, or "null" when no result was produced.
				List list = (remoteFiles != null) ? Arrays.asList(remoteFiles) : null;
				buf.append("files=").append(list).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
				return buf.toString();
			}

			public IRemoteFile[] getRemoteFiles() {
				return remoteFiles;
			}
		};
	}

	/*
	 * Job to run the browse request
	 */
	class BrowseJob extends Job {
		public BrowseJob(String jobName) {
			super(jobName);
		}

		protected IStatus run(IProgressMonitor monitor) {
			try {
				if (monitor.isCanceled()) {
					// A cancel seen before the query is reported as a UserCancelledException in
					// the event rather than as a CANCEL status.
					throw new UserCancelledException();
				}
				runRequest();
			} catch (Exception e) {
				setException(e);
			} finally {
				// In finally so the listener is called on success and failure alike; the job still
				// returns OK_STATUS, so errors reach callers only through the event's exception.
				listener.handleRemoteFileEvent(createRemoteFileEvent());
				DownloadHandlerBrowser.this.done();
			}
			return Status.OK_STATUS;
		}

		private void runRequest() throws MalformedURLException, FileNotFoundException, UnknownHostException, IOException {
			String urlString = url.toExternalForm();
			DownloadProperties dlp = dh.queryProperties(DownloadContextThreadLocalInheritedAndGlobal.CONTEXT, urlString);
			// The result always has exactly one entry describing the URL itself, even for a
			// directory id.
			remoteFiles = new IRemoteFile[1];
			remoteFiles[0] = new URLRemoteFile(dlp.getLastModified(), dlp.getContentInfo().getSizeInfo().getDownloadSize(), directoryOrFileId);
		}
	}

	class DownloadHandlerBrowseRequest implements IRemoteFileSystemRequest {
		public void cancel() {
			DownloadHandlerBrowser.this.cancel();
		}

		public void start() {
			// The job is named after the file id's name.
			job = new BrowseJob(directoryOrFileId.getName());
			job.schedule();
		}

		public IFileID getFileID() {
			return directoryOrFileId;
		}

		public IRemoteFileSystemListener getRemoteFileListener() {
			return listener;
		}

		public Object getAdapter(Class adapter) {
			if (adapter == null) {
				return null;
			}
			// Only adapters this request already implements are returned; anything else gives
			// null.
			if (adapter.isInstance(this)) {
				return this;
			}
			return null;
		}
	}

}
