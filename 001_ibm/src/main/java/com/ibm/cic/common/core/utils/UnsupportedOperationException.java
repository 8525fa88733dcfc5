package com.ibm.cic.common.core.utils;

/**
 * Thrown when an operation is not available, e.g. no provider for it is registered. It is a
 * java.lang.UnsupportedOperationException, so the classes of this package that throw the plain
 * one under this name keep their callers' catch blocks working.
 */
public class UnsupportedOperationException extends java.lang.UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	public UnsupportedOperationException() {
		super();
	}
}
