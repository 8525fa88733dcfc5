/*
 * Message-only DLIException subtype, catchable apart from other DL/I errors.
 */
package com.ibm.ims.dli;

public class FieldAmbiguityException extends DLIException {
	public FieldAmbiguityException(String message) {
		super(message);
	}
}
