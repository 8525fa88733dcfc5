package com.ibm.cic.licensing.common;

/**
 * Shows licensing messages to the user; MessengerFactory gives the one in use.
 */
public interface IMessengerProvider {

	/** Shows an error with its details, then ends the program. */
	public void displayErrorWithDetailsAndExit(String message, String details);
}
