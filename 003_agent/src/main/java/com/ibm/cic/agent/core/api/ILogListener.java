/*
 * Callback that receives each logged entry and is told when logging closes.
 */
package com.ibm.cic.agent.core.api;

public interface ILogListener {
	/**
	 * @param entry
	 */
	public void logEntry(ILogEntry entry);

	public void close();

}
