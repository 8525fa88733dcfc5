package com.ibm.cic.common.logging;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public abstract class StreamLog implements ILogListener {

	
	/**
	 * An abstract writer for output implementations.
	 */
	protected Writer writer;
	
	/**
	 * Formats an entry into the target format.
	 * 
	 * @param entry the <code>LogEntry</code> to format
	 * @return the format of the entry as a <code>String</code>
	 * @see TextFormatter
	 * @see XMLFormatter
	 */
	public abstract String format(LogEntry entry);
	
	/**
	 * Gets the encoding for this writer.
	 * 
	 * @return the encoding of this <code>Writer</code>. Defaults to UTF-8.
	 */
	protected String getEncoding() {
		return "UTF-8"; //$NON-NLS-1$
	}	
	
	/**
	 * Sets the <code>OutputStream</code> to which this <code>StreamLog</code> will write
	 * 
	 * @param out the <code>OutputStream</code>
	 */
	protected void setOutputStream(OutputStream out) {	
		// A subclass may return null from getEncoding to use the platform default encoding; an
		// unsupported name also falls back to it.
		if (getEncoding() != null) {
			try {
				writer = new OutputStreamWriter(out, getEncoding());
				return;
			} catch (UnsupportedEncodingException e) {
			}
		}
		writer = new OutputStreamWriter(out);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.logging.ILogListener#logEntry(com.ibm.cic.common.logging.LogEntry)
	 */
	public synchronized void logEntry(LogEntry entry) {
		
		// After close the writer is null, so later entries are silently dropped instead of
		// failing.
		if (writer == null) {
			return;
		}
		
		String msg;
		try {	
			// A formatting failure skips the entry entirely so a partial message is never written.
			msg = format(entry);
		} catch (Exception e) {
			reportError(e);
			return;
		}
		try {
			writer.write(msg);
		} catch (Exception e) {
			reportError(e);
		}

		// Flushing after every entry keeps the log current if the process dies, at the cost of a
		// write per entry.
		flush();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.logging.ILogListener#close()
	 */
	public synchronized void close() {

		if (writer == null) {
			return;
		}
		
		try {
			writer.close();
		} catch (Exception e) {
			reportError(e);
		}
		// Clearing the writer even when close failed makes close idempotent and disables further
		// logging.
		this.writer = null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.logging.ILogListener#flush()
	 */
	public void flush() {
		if (writer == null) {
			return;
		}
		try {
			writer.flush();
		} catch (Exception e) {
			reportError(e);
		}
	}
	
	protected static void reportError(Exception e) {
		LogManager.reportError(e);
	}
}
