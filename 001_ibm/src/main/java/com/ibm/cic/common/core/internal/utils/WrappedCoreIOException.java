package com.ibm.cic.common.core.internal.utils;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

/**
 * An IOException carrying a CoreException, for code that may throw only IOException.
 */
public class WrappedCoreIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public WrappedCoreIOException(CoreException e) {
		super(e.getMessage(), e);
	}

	public CoreException getCoreException() {
		return (CoreException) getCause();
	}
}
