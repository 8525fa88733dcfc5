package com.ibm.cic.common.logging;

/**
 * Receives the entries that {@link LogManager} hands on to it.
 */
public interface ILogListener {

	/** Handles one entry that passed this listener's levels. */
	public void logEntry(LogEntry entry);

	/** Releases what the listener holds; called when logging stops. */
	public void close();
}
