/*
 * Checked exception holding only a message, thrown by HistoryImpl.commit when writing a history
 * file fails.
 */
package com.ibm.cic.agent.internal.core.history;

public class HistoryException extends Exception {
	
	public HistoryException(String message) {
		super(message);
	}
}
