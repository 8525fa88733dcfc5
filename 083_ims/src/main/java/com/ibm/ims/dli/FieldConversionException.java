/*
 * DLIException subtype with a message and, optionally, the cause of the failure.
 */
package com.ibm.ims.dli;

public class FieldConversionException extends DLIException {
	public FieldConversionException(String message) {
		super(message);
	}

	public FieldConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
