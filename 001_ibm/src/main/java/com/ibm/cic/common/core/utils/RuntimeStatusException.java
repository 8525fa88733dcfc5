package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * An unchecked exception carrying a status, for paths that cannot throw CoreException.
 */
public class RuntimeStatusException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public RuntimeStatusException(IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
