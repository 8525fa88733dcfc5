package com.ibm.cic.common.downloads;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Passes the bytes read through to a transfer monitor: start on the first read, updates while
 * reading, and done at the end. A canceled monitor stops the reading.
 */
public class ProgressInputStream extends FilterInputStream {

	private final DownloadHandler handler;
	private final long totalLength;
	private final long remainingLength;
	private final ITransferMonitor monitor;
	private final boolean reportDone;
	private boolean started = false;
	private boolean finished = false;
	private long transferred = 0;
	private long startTime;
	private long lastSecondTime;
	private long lastSecondBytes;
	private EmitDownloadEvents emitEvents;

	/**
	 * Tells the listener of a request's events when reading the request's stream fails.
	 */
	public static class EmitDownloadEvents {
		private final IDownloadListener.Access access;
		private final IDownloadListener listener;

		public EmitDownloadEvents(IDownloadListener.Access access, IDownloadListener listener) {
			this.access = access;
			this.listener = listener;
		}

		void readFailed(IOException e) {
			listener.sendRequestException(access, e);
		}

		public String toString() {
			return access.toString();
		}
	}

	/**
	 * @param handler the handler the stream comes from
	 * @param in the stream to read
	 * @param totalLength the size of the whole content, -1 when not known
	 * @param remainingLength the bytes this stream will give, -1 when not known
	 * @param monitor receives the progress; may be null
	 * @param reportDone whether the monitor is told done at the end of the stream or on close
	 */
	public ProgressInputStream(DownloadHandler handler, InputStream in, long totalLength, long remainingLength, ITransferMonitor monitor, boolean reportDone) {
		super(in);
		this.handler = handler;
		this.totalLength = totalLength;
		this.remainingLength = remainingLength;
		this.monitor = monitor;
		this.reportDone = reportDone;
	}

	/**
	 * A stream of a request whose read failures go to the request's listener.
	 */
	public ProgressInputStream(EmitDownloadEvents emitEvents, InputStream in, long totalLength, long remainingLength, ITransferMonitor monitor, boolean reportDone) {
		this((DownloadHandler) null, in, totalLength, remainingLength, monitor, reportDone);
		this.emitEvents = emitEvents;
	}

	/**
	 * @return the bytes this stream will give, -1 when not known
	 */
	public long getBytesToTransfer() {
		return remainingLength;
	}

	public int read() throws IOException {
		begin();
		int b;
		try {
			b = super.read();
		} catch (IOException e) {
			readFailed(e);
			throw e;
		}
		progress(b < 0 ? -1 : 1);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		begin();
		int n;
		try {
			n = super.read(b, off, len);
		} catch (IOException e) {
			readFailed(e);
			throw e;
		}
		progress(n);
		return n;
	}

	public void close() throws IOException {
		try {
			super.close();
		} finally {
			finish();
		}
	}

	private void readFailed(IOException e) {
		if (emitEvents != null)
			emitEvents.readFailed(e);
	}

	private void begin() throws IOException {
		if (monitor == null)
			return;
		if (monitor.isCanceled())
			throw new InterruptedIOException(handler != null ? handler.getClass().getName() : String.valueOf(emitEvents));
		if (!started) {
			started = true;
			startTime = lastSecondTime = System.currentTimeMillis();
			monitor.startTransfer(totalLength, remainingLength);
		}
	}

	private void progress(int n) {
		if (monitor == null)
			return;
		if (n < 0) {
			finish();
			return;
		}
		transferred += n;
		if (!monitor.needsUpdates())
			return;
		long now = System.currentTimeMillis();
		long elapsed = now - startTime;
		long perSecondTotal = elapsed > 0 ? transferred * 1000 / elapsed : 0;
		long sinceLast = now - lastSecondTime;
		long perLastSecond = sinceLast > 0 ? (transferred - lastSecondBytes) * 1000 / sinceLast : perSecondTotal;
		if (sinceLast >= 1000) {
			lastSecondTime = now;
			lastSecondBytes = transferred;
		}
		int percent = remainingLength > 0 ? (int) Math.min(100, transferred * 100 / remainingLength) : 0;
		monitor.update(percent, transferred, remainingLength, perSecondTotal, perLastSecond);
	}

	private void finish() {
		if (monitor != null && started && !finished) {
			finished = true;
			if (reportDone)
				monitor.done();
		}
	}
}
