/*
 * A DLIException subclass that only passes its message up to the superclass.
 */
package com.ibm.ims.dli;

public class SSAQualificationConversionException extends DLIException {
	public SSAQualificationConversionException(String message) {
		super(message);
	}
}
