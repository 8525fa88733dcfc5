/*
 * Checked exception that carries only a message text, with no cause attached.
 */
package com.ibm.cic.agent.internal.core.history;

public class HistoryException extends Exception {
	public HistoryException(String msg) {
		super(msg);
	}

}
