/*
 * A DLIException carrying only a message, so callers can catch it separately.
 */
package com.ibm.ims.dli;

public class NotSupportedException extends DLIException {
	public NotSupportedException(String message) {
		super(message);
	}
}
