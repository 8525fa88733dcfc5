/*
 * Thrown by DatabaseSegment.getFieldEntry when the segment has no field of that name.
 */
package com.ibm.ims.dli;

public class FieldNotFoundException extends DLIException {
	public FieldNotFoundException(String message) {
		super(message);
	}
}
