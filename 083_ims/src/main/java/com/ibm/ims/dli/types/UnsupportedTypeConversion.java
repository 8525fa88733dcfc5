package com.ibm.ims.dli.types;

/**
 * The converter does not convert to or from the requested Java type.
 */
public class UnsupportedTypeConversion extends ConversionException {
	public UnsupportedTypeConversion(String message) {
		super(message);
	}
}
