package com.ibm.cic.ros.ui.internal.delpkg;

import org.eclipse.core.runtime.IStatus;

/**
 * Carries the status of a deletion that failed out of the deleting runnable.
 */
public class DeletionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public DeletionException(IStatus status) {
		super(status.getMessage());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
