package com.ibm.cic.common.downloads;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Watches a stream opened for a byte range and tells, when it is closed, whether it was read to
 * its end: close then calls doCloseAtEOF, otherwise doCloseBeforeEOF. Both close the stream read.
 */
public class ByteRangeMonitorInputStream extends FilterInputStream {

	private final String source;
	private final ByteRange requestedRange;
	private final ByteRange effectiveRange;
	private final long expectedLength;
	private long bytesRead = 0;
	private boolean atEOF = false;
	private boolean closed = false;

	/**
	 * @param expectedLength the number of bytes the stream gives, -1 when not known (the end is
	 *            then known only when a read returns -1)
	 */
	public ByteRangeMonitorInputStream(String source, InputStream in, ByteRange requestedRange, ByteRange effectiveRange, long expectedLength) {
		super(in);
		this.source = source;
		this.requestedRange = requestedRange;
		this.effectiveRange = effectiveRange;
		this.expectedLength = expectedLength;
	}

	public int read() throws IOException {
		int b = super.read();
		count(b < 0 ? -1 : 1);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		count(n);
		return n;
	}

	private void count(int n) {
		if (n < 0) {
			atEOF = true;
			return;
		}
		bytesRead += n;
		if (expectedLength >= 0 && bytesRead >= expectedLength)
			atEOF = true;
	}

	public void close() throws IOException {
		if (closed)
			return;
		closed = true;
		if (atEOF)
			doCloseAtEOF();
		else
			doCloseBeforeEOF();
	}

	protected void doCloseAtEOF() throws IOException {
		super.close();
	}

	protected void doCloseBeforeEOF() throws IOException {
		super.close();
	}

	public String toString() {
		return source + " requested=" + requestedRange + " effective=" + effectiveRange + " read=" + bytesRead; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
