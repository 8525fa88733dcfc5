/*
 * Exception raised when the socket to the datastore server cannot be opened.
 */
package com.ibm.ims.drda.base;

public class DisconnectException extends com.ibm.ims.dli.DLIException {
	public DisconnectException(String message) {
		super(message);
	}
}
