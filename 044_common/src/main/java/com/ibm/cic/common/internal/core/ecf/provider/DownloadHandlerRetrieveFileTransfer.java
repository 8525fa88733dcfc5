/*
 * Adapts a DownloadHandler that can open streams at byte ranges to the ECF retrieve-file-transfer
 * service. sendRetrieveRequest turns the optional ECF range into a ByteRange, lets the ECF spy
 * cancel first, then opens the stream through the handler and passes it to a
 * StreamIncomingTransfer. That transfer fires a receive-start event. When the listener calls
 * receive, a FileTransferJob copies the stream in 4096-byte reads, firing a data event per chunk
 * and a done event at the end. Failures while opening are stored on the transfer and reported
 * through a done event with no job, and the volatile done and exception fields are shared by the
 * caller's thread and the job.
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import com.ibm.cic.common.core.downloads.DownloadContextThreadLocalInheritedAndGlobal;
import com.ibm.cic.common.core.ecf.provider.ECFSpy;
import com.ibm.cic.common.core.ecf.provider.ITransfer;
import com.ibm.cic.common.downloads.ByteRange;
import com.ibm.cic.common.downloads.DownloadCanceledException;
import com.ibm.cic.common.downloads.DownloadException;
import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.DownloadHandlerRequest;
import com.ibm.cic.common.downloads.DownloadHandlerRequest.OpenStreamForRangeRequest;
import com.ibm.cic.common.downloads.DownloadRangeNotSatisfiableException;
import com.ibm.cic.common.downloads.HttpRequestEvents;
import com.ibm.cic.common.downloads.ICanOpenStreamAtRange;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadContext;
import com.ibm.cic.common.downloads.IDownloadStream;
import com.ibm.cic.common.downloads.TransferMonitor;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.core.identity.IDFactory;
import org.eclipse.ecf.core.identity.Namespace;
import org.eclipse.ecf.core.security.IConnectContext;
import org.eclipse.ecf.core.util.Proxy;
import org.eclipse.ecf.filetransfer.FileTransferJob;
import org.eclipse.ecf.filetransfer.IFileRangeSpecification;
import org.eclipse.ecf.filetransfer.IFileTransferListener;
import org.eclipse.ecf.filetransfer.IFileTransferRunnable;
import org.eclipse.ecf.filetransfer.IIncomingFileTransfer;
import org.eclipse.ecf.filetransfer.IncomingFileTransferException;
import org.eclipse.ecf.filetransfer.InvalidFileRangeSpecificationException;
import org.eclipse.ecf.filetransfer.UserCancelledException;
import org.eclipse.ecf.filetransfer.events.IIncomingFileTransferReceiveDataEvent;
import org.eclipse.ecf.filetransfer.events.IIncomingFileTransferReceiveDoneEvent;
import org.eclipse.ecf.filetransfer.events.IIncomingFileTransferReceiveStartEvent;
import org.eclipse.ecf.filetransfer.identity.IFileID;
import org.eclipse.ecf.filetransfer.service.IRetrieveFileTransfer;
import org.eclipse.ecf.provider.filetransfer.identity.FileTransferNamespace;
import org.eclipse.ecf.provider.filetransfer.retrieve.AbstractRetrieveFileTransfer;
import org.eclipse.osgi.util.NLS;

public class DownloadHandlerRetrieveFileTransfer implements IRetrieveFileTransfer {

	/**
	 * One download as an ECF incoming transfer: transfer(stream) must be called once before any
	 * receive or job run, because createJobName and performFileTransfer read the stream set there.
	 */
	static class StreamIncomingTransfer implements IIncomingFileTransfer {
		private OpenStreamForRangeRequest request;
		IFileID id;
		private IFileRangeSpecification rangeSpec;
		long fileLength;
		/**
		 * Written by the job thread and read by progress queries and event toString on other
		 * threads, hence volatile.
		 */
		volatile long bytesReceived;
		/**
		 * Set once, by end of stream, a read failure or cancel; every loop and early-exit check
		 * tests this flag.
		 */
		private volatile boolean done;
		private IDownloadStream dls;
		private long transferStartTime;
		/**
		 * Null until receive hands it to a scheduled job, and cleared again after the job closes
		 * it.
		 */
		protected OutputStream streamToStore;
		private IFileTransferListener listener;
		private volatile Exception exception;
		/**
		 * True means the transfer owns the output and closes it; receive with a caller's
		 * OutputStream turns it off.
		 */
		private boolean closeOutputStream;
		/**
		 * Tells transfer() whether a job now owns closing the input and firing the done event.
		 */
		private boolean jobScheduled;

		StreamIncomingTransfer(IFileID id, IFileRangeSpecification rangeSpec, IFileTransferListener transferListener, OpenStreamForRangeRequest request) {
			this.request = request;
			this.id = id;
			this.rangeSpec = rangeSpec;
			// Unknown until the stream is served; while unknown, progress is indeterminate.
			this.fileLength = -1;
			this.listener = transferListener;
			this.done = false;
			this.bytesReceived = 0;
			closeOutputStream = true;
		}

		/**
		 * The start event is fired synchronously, so the listener's receive call (and job
		 * scheduling) or cancel happens before this method returns.
		 */
		public void transfer(IDownloadStream dlStream) {
			this.dls = dlStream;
			ByteRange servedRange = dls.getServedRange();
			fileLength = servedRange.sizeOrUnknown();

			listener.handleTransferEvent(new IIncomingFileTransferReceiveStartEvent() {

				public void cancel() {
					StreamIncomingTransfer.this.cancel();
				}

				public IFileID getFileID() {
					return StreamIncomingTransfer.this.id;
				}

				public IIncomingFileTransfer receive(File localFileToSave) throws IOException {
					return receive(localFileToSave, null);
				}

				public IIncomingFileTransfer receive(OutputStream outputStream) throws IOException {
					return receive(outputStream, null);
				}

				public IIncomingFileTransfer receive(File localFileToSave, FileTransferJob fileTransferJob) throws IOException {
					// The FileOutputStream is created here and owned by the transfer, so
					// closeOutputStream stays true and it is closed when the job ends.
					setupAndScheduleTransferJob(new BufferedOutputStream(new FileOutputStream(localFileToSave)), fileTransferJob);
					return StreamIncomingTransfer.this;
				}

				public IIncomingFileTransfer receive(OutputStream outputStream, FileTransferJob fileTransferJob) throws IOException {
					// A caller-supplied stream is written to but left open for the caller to
					// close.
					setCloseOutputStream(false);
					setupAndScheduleTransferJob(outputStream, fileTransferJob);
					return StreamIncomingTransfer.this;
				}

				private void setupAndScheduleTransferJob(OutputStream outputStream, FileTransferJob fileTransferJob) {
					if (fileTransferJob == null) {
						// Without a caller job, a default one is named from the URL and, for a
						// partial served range, that range.
						fileTransferJob = new FileTransferJob(createJobName());
					}
					fileTransferJob.setFileTransferRunnable(new IFileTransferRunnable() {
						public IStatus performFileTransfer(IProgressMonitor monitor) {
							return StreamIncomingTransfer.this.performFileTransfer(monitor);
						}
					});
					fileTransferJob.setFileTransfer(StreamIncomingTransfer.this);
					//if the file has completed don't give it to the job.
					if (!isDone()) {
						StreamIncomingTransfer.this.streamToStore = outputStream;
						jobScheduled = true;
						fileTransferJob.schedule();
					} else if (closeOutputStream) {
						try {
							outputStream.close();
						} catch (IOException e) {
							log(new Status(IStatus.ERROR, "com.ibm.cic.common.core.ecf.provider", IStatus.ERROR, "setupAndScheduleTransferJob", e)); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}

				}

				public IIncomingFileTransfer getSource() {
					return StreamIncomingTransfer.this;
				}

				public Map getResponseHeaders() {
					// No response headers are exposed for these transfers.
					return null;
				}
			});
			// Done before any job ran: release the download stream and report completion here.
			if (!jobScheduled && isDone()) {
				try {
					if (dls.getInputStream() != null) {
						dls.getInputStream().close();
					}
				} catch (IOException e) {
					log(new Status(IStatus.ERROR, "com.ibm.cic.common.core.ecf.provider", IStatus.ERROR, "transfer", e)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				fireTransferReceiveDoneEvent();
			}
		}

		protected void setCloseOutputStream(boolean closeOutputStream) {
			this.closeOutputStream = closeOutputStream;
		}

		/**
		 * Requires dls to be set by transfer(); for a partial served range the name is the URL
		 * string, a space, then the range's toString.
		 */
		final String createJobName() {
			String jobName = this.request.getUrlString();
			//Add the served range to the job name if it isn't the default of everything.
			ByteRange served = dls.getServedRange();
			if (!served.isFullRange()) {
				jobName += " " + served.toString(); 
			}
			return jobName;
		}

		
		/**
		 * Job body: reads until done, writing each chunk through handleReceivedData, and always
		 * cleans up and fires the done event in the finally block.
		 */
		protected IStatus performFileTransfer(IProgressMonitor monitor) {
			byte[] fBuffer = new byte[4096];

			transferStartTime = System.currentTimeMillis();

			// This is the amount of work per byte for 2G
			final double factor;
			// Progress work is an int, so sizes above Integer.MAX_VALUE are scaled: a
			// 3,000,000,000-byte file gives factor of about 0.716, and a 4096-byte read reports
			// 2933 units of work.
			long totalWork = fileLength == -1 ? 100 : fileLength;
			if (totalWork > (long) Integer.MAX_VALUE) {
				factor = ((double) Integer.MAX_VALUE) / totalWork;
			} else {
				factor = 1; // work per byte, since total is less than 2G
			}

			try {
				// Ends when read returns -1 (handleReceivedData sets done), or when a cancel or
				// failure marks the transfer done.
				while (!isDone()) {
					// Cancel can come from the download request or the job's progress monitor;
					// cancel() records a UserCancelledException.
					if (isCanceled(monitor)) {
						cancel();
						return Status.CANCEL_STATUS;
					}

					
					DownloadHandler.waitUntilResumeOrRetry(request);
					
					// Checked again after the wait so a cancel raised meanwhile stops the loop
					// before another read.
					if (isCanceled(monitor)) {
						cancel();
						return Status.CANCEL_STATUS;
					}
					int bytesRead = this.dls.getInputStream().read(fBuffer);
					handleReceivedData(fBuffer, bytesRead, factor, monitor);
				}
			} catch (Exception e) {
				// If the transfer was already done, for example cancelled, the earlier exception
				// is kept instead of the read failure.
				if (!isDone()) {
					setDoneException(e);
				}
			} finally {
				// The input is always closed and the output only when owned; both are closed
				// before the done event fires, so listeners see a finished file.
				try {
					if (dls.getInputStream() != null) {
						dls.getInputStream().close();
					}
				} catch (IOException e) {
					log(new Status(IStatus.ERROR, "com.ibm.cic.common.core.ecf.provider", IStatus.ERROR, "performFileTransfer", e)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				try {
					if (streamToStore != null && this.closeOutputStream) {
						streamToStore.close();
					}
				} catch (IOException e) {
					log(new Status(IStatus.ERROR, "com.ibm.cic.common.core.ecf.provider", IStatus.ERROR, "performFileTransfer", e)); //$NON-NLS-1$ //$NON-NLS-2$
				} finally {
					streamToStore = null;
				}
				monitor.done();
				//Fire the done event
				try {
					fireTransferReceiveDoneEvent();
				} catch (Exception e) {
					log(new Status(IStatus.ERROR, "com.ibm.cic.common.core.ecf.provider", IStatus.ERROR, "performFileTransfer", e)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// Cancel yields CANCEL_STATUS even though the done event already fired.
			return getFinalStatus(exception);
		}

		/**
		 * Null maps to OK, UserCancelledException to CANCEL, and anything else to an ERROR status
		 * with code 2001 carrying the exception.
		 */
		protected IStatus getFinalStatus(Throwable exception2) {
			if (exception2 == null) {
				return Status.OK_STATUS;
			} else if (exception2 instanceof UserCancelledException) {
				return Status.CANCEL_STATUS;
			} else {
				return new Status(IStatus.ERROR, "com.ibm.cic.common.core.ecf.provider", 2001, "Transfer Exception", exception2); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		/**
		 * Fired from one of three places: the job's finally block, transfer() when done before any
		 * job ran, or sendRetrieveRequest when opening failed.
		 */
		protected void fireTransferReceiveDoneEvent() {
			listener.handleTransferEvent(new IIncomingFileTransferReceiveDoneEvent() {
				public IIncomingFileTransfer getSource() {
					return StreamIncomingTransfer.this;
				}

				public Exception getException() {
					return StreamIncomingTransfer.this.getException();
				}

				public String toString() {
					StringBuffer sb = new StringBuffer("IIncomingFileTransferReceiveDoneEvent["); //$NON-NLS-1$
					sb.append("bytesReceived=").append(bytesReceived).append(";fileLength=").append(fileLength).append(";exception=").append(getException()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return sb.toString();
				}
			});
		}

		/**
		 * The exception is written before the volatile done flag, so a thread that sees done also
		 * sees the exception.
		 */
		private void setDoneException(Exception e) {
			this.exception = e;
			setDone(true);
		}

		/**
		 * A count of -1 is end of stream and only marks done; the rate adds 1 ms to the elapsed
		 * time so it never divides by zero, e.g. 8192 bytes after 999 ms gives 8192 bytes/s.
		 */
		protected synchronized void handleReceivedData(byte[] buf, int bytes, double factor, IProgressMonitor monitor) throws IOException {
			if (bytes != -1) {
				bytesReceived += bytes;
				streamToStore.write(buf, 0, bytes);

				double downloadRateBytesPerSecond = bytesReceived / ((System.currentTimeMillis() + 1L - transferStartTime) / 1000.);
				monitor.setTaskName(NLS.bind("{0} data ({1}/s)", //$NON-NLS-1$
						new String[] { createJobName(), AbstractRetrieveFileTransfer.toHumanReadableBytes(downloadRateBytesPerSecond) }));

				final int workChunk = (int) Math.round(bytes * factor);
				monitor.worked(workChunk);

				listener.handleTransferEvent(new IIncomingFileTransferReceiveDataEvent() {
					public IIncomingFileTransfer getSource() {
						return StreamIncomingTransfer.this;
					}
					public String toString() {
						StringBuffer sb = new StringBuffer("IIncomingFileTransferReceiveDataEvent["); //$NON-NLS-1$
						sb.append("bytesReceived=").append(bytesReceived).append(";fileLength=").append(fileLength).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return sb.toString();
					}
				});
			} else {
				setDone(true);
			}
		}

		private void setDone(boolean done) {
			this.done = done;
		}

		private boolean isCanceled(IProgressMonitor monitor) {
			return DownloadHandler.isCanceled(request) || monitor.isCanceled();
		}

		public long getBytesReceived() {
			return bytesReceived;
		}

		public IFileRangeSpecification getFileRangeSpecification() {
			return rangeSpec;
		}

		public IFileTransferListener getListener() {
			return this.listener;
		}

		public String getRemoteFileName() {
			return null;
		}

		public Date getRemoteLastModified() {
			return null;
		}

		public void cancel() {
			setDoneException(new UserCancelledException());
		}

		public Exception getException() {
			return exception;
		}

		public long getFileLength() {
			return fileLength;
		}

		/**
		 * Returns the fraction read, e.g. 1024 of 4096 bytes gives 0.25; with an unknown length it
		 * returns -1, and with zero length it returns 0.
		 */
		public double getPercentComplete() {
			if (fileLength != -1 && fileLength != 0) {
				return ((double) bytesReceived) / fileLength;
			}
			return fileLength;
		}

		public boolean isDone() {
			return done;
		}

		/**
		 * Returns this object when it already is the requested type, otherwise asks the platform
		 * adapter manager, and null if that manager is missing.
		 */
		public Object getAdapter(Class adapter) {
			if (adapter == null) {
				return null;
			}
			if (adapter.isInstance(this)) {
				return this;
			}
			IAdapterManager adapterManager = Activator.getDefault().getAdapterManager();
			return adapterManager == null ? null : adapterManager.loadAdapter(this, adapter.getName());
		}

		public ID getID() {
			return id;
		}
	}

	/**
	 * Must also implement ICanOpenStreamAtRange, because sendRetrieveRequest casts it and fails
	 * with ClassCastException otherwise.
	 */
	private DownloadHandler dh;
	private static final Logger log = Logger.getLogger(DownloadHandlerRetrieveFileTransfer.class);

	public DownloadHandlerRetrieveFileTransfer(DownloadHandler dh) {
		this.dh = dh;
	}

	public Namespace getRetrieveNamespace() {
		return IDFactory.getDefault().getNamespaceByName(FileTransferNamespace.PROTOCOL);
	}

	public void sendRetrieveRequest(IFileID remoteFileID, IFileTransferListener transferListener, Map options) throws IncomingFileTransferException {
		sendRetrieveRequest(remoteFileID, null, transferListener, options);
	}

	/**
	 * Opening happens on the calling thread; open failures are reported through the listener's
	 * done event rather than thrown, while a bad range, URL or host, or a spy cancel throws.
	 */
	public void sendRetrieveRequest(IFileID remoteFileID, IFileRangeSpecification rangeSpec, IFileTransferListener transferListener, Map options) throws IncomingFileTransferException {
		ICanOpenStreamAtRange osHandler = (ICanOpenStreamAtRange) dh;

		final ByteRange range;
		if (rangeSpec == null) {
			range = ByteRange.RANGE_ALL_BYTES;
		} else {
			try {
				// A negative end asks for everything from the start position; otherwise the
				// inclusive ECF end becomes an exclusive bound, so start 100, end 199 gives
				// range(100, 200).
				if (rangeSpec.getEndPosition() < 0) {
					range = ByteRange.remainingRange(rangeSpec.getStartPosition());
				} else {
					range = ByteRange.range(rangeSpec.getStartPosition(), rangeSpec.getEndPosition()+1);
				}
			} catch (IndexOutOfBoundsException e) {
				throw new InvalidFileRangeSpecificationException(NLS.bind("Invalid range for {0}.", remoteFileID.toString()), e, rangeSpec); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				throw new InvalidFileRangeSpecificationException(NLS.bind("Invalid range for {0}.", remoteFileID.toString()), e, rangeSpec); //$NON-NLS-1$
			}
		}
		final URL url;
		try {
			url = remoteFileID.getURL();
		} catch (MalformedURLException e1) {
			throw new IncomingFileTransferException(e1);
		}
		//Check to see if we are canceled...
		final boolean[] spyCancel = new boolean[1];
		ECFSpy.getECFSpy(DownloadContextThreadLocalInheritedAndGlobal.getThreadContext()).getFire().onStart(new ITransfer() {

			public void cancel() {
				spyCancel[0] = true;
			}

			public IAdaptable getTransfer() {
				return DownloadHandlerRetrieveFileTransfer.this;
			}

			public URL getURL() {
				return url;
			}
		});
		if (spyCancel[0]) {
			throw new IncomingFileTransferException(new UserCancelledException());
		}
		String urlString = url.toExternalForm();
		// A URL whose host is null or empty is rejected before any stream is opened.
		if (url.getHost() == null || url.getHost().length() == 0) {
			throw new IncomingFileTransferException(NLS.bind("Invalid url {0}", remoteFileID.toString())); //$NON-NLS-1$
		}
		OpenStreamForRangeRequest openAtRequest = DownloadHandlerRequest.FACTORY.createOpenStreamForRange(DownloadContextThreadLocalInheritedAndGlobal.CONTEXT, urlString, range);
		StreamIncomingTransfer transfer = new StreamIncomingTransfer(remoteFileID, rangeSpec, transferListener, openAtRequest);

		IDownloadContext ctxt = DownloadContextThreadLocalInheritedAndGlobal.getThreadContext();
		// Holds the status code of the last HTTP status line seen while opening, or -1 if none was
		// received.
		final int[] code = new int[1];
		code[0] = -1;
		HttpRequestEvents.getHttpRequestEvents(ctxt).addListener(new HttpRequestEvents.HttpRequestListener() {

			public void onEvent(HttpRequestEvents.HttpRequestEvent event) {
				if (event instanceof HttpRequestEvents.ReceivedStatusLineEvent) {
					HttpRequestEvents.ReceivedStatusLineEvent statusLine = (HttpRequestEvents.ReceivedStatusLineEvent) event;
					code[0] = statusLine.getStatusCode();
				}
			}

		});
		IContentInfo[] outOpenStreamContentInfo = new IContentInfo[1];
		Exception exception = null;
		try {
			IDownloadStream dlStream = osHandler.openStreamAtRange(openAtRequest, new TransferMonitor(), outOpenStreamContentInfo);
			// A partial request answered with the whole file is treated as a failure; the stream
			// is closed before throwing so it is not left open.
			if (!dlStream.getRequestedRange().isFullRange() && dlStream.getServedRange().isFullRange()) {
				if (dlStream.getInputStream() != null) {
					dlStream.getInputStream().close();
				}
				throw new DownloadException(NLS.bind("Server provided full range instead of requested range {0} for {1}.", dlStream.getServedRange(), urlString)); //$NON-NLS-1$
			}
			transfer.transfer(dlStream);
		} catch (MalformedURLException e) {
			exception = e;
		} catch (DownloadRangeNotSatisfiableException e) {
			exception = e;
		} catch (DownloadCanceledException e) {
			// A download cancel is turned into ECF's UserCancelledException so listeners can tell
			// a cancel from a failure.
			exception = new UserCancelledException(e);
		} catch (DownloadException e) {
			exception = e;
		} catch (FileNotFoundException e) {
			exception = e;
		} catch (UnknownHostException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		} catch (InterruptedException e) {
			exception = e;
		} catch (URISyntaxException e) {
			exception = e;
		}
		if (exception != null) {
			// When a status line was received, the failure is wrapped with that status code so
			// listeners can inspect it.
			if (code[0] != -1) {
				String msg = NLS.bind("transfer of {0} failed.", urlString); //$NON-NLS-1$
				transfer.setDoneException(new IncomingFileTransferException(msg, exception, code[0]));
			} else {
				transfer.setDoneException(exception);
			}
			// No job exists on this path, so the done event is fired directly on the calling
			// thread.
			transfer.fireTransferReceiveDoneEvent();
		}

	}

	private static void log(Status status) {
		log.status(status);

	}

	/**
	 * Authentication is left to the download handler; this context is ignored.
	 */
	public void setConnectContextForAuthentication(IConnectContext connectContext) {
		//nothing to do
	}

	/**
	 * Proxy settings are ignored here as well.
	 */
	public void setProxy(Proxy proxy) {
		//nothing to do
	}

	/**
	 * Same lookup as the transfer's getAdapter: this object if it matches, else the platform
	 * adapter manager.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == null) {
			return null;
		}
		if (adapter.isInstance(this)) {
			return this;
		}
		IAdapterManager adapterManager = Activator.getDefault().getAdapterManager();
		return adapterManager == null ? null : adapterManager.loadAdapter(this, adapter.getName());
	}
}
