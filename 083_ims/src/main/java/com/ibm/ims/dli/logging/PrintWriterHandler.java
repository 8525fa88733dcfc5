package com.ibm.ims.dli.logging;

import java.io.PrintWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A log handler that writes formatted records to a PrintWriter (the trace writer a client
 * gives the data source).
 */
public class PrintWriterHandler extends Handler {

	private PrintWriter writer;

	public PrintWriterHandler(PrintWriter writer, Formatter formatter) {
		this.writer = writer;
		setFormatter(formatter);
	}

	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			writer.print(getFormatter().format(record));
			writer.flush();
		}
	}

	public void flush() {
		writer.flush();
	}

	public void close() {
		writer.flush();
	}
}
