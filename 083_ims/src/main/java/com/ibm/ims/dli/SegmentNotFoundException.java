/*
 * A DLIException subclass whose only state is the message it passes up.
 */
package com.ibm.ims.dli;

public class SegmentNotFoundException extends DLIException {
	public SegmentNotFoundException(String message) {
		super(message);
	}
}
