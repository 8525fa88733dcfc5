/*
 * Checked base of the DL/I exceptions; it can also keep the underlying cause.
 */
package com.ibm.ims.dli;

public class DLIException extends Exception {
	public DLIException(String message) {
		super(message);
	}

	public DLIException(String message, Throwable cause) {
		super(message, cause);
	}
}
