package com.ibm.ims.dli.types;

import com.ibm.ims.dli.DLIException;

/**
 * A field value could not be converted between its Java type and its stored bytes.
 */
public class ConversionException extends DLIException {
	public ConversionException(String message) {
		super(message);
	}

	public ConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
