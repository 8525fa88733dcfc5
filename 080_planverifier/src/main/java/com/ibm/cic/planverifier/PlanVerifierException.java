/*
 * Wraps a plain message in an ERROR status under the plan verifier's plugin id, so it can be
 * thrown as a CoreException.
 */
package com.ibm.cic.planverifier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PlanVerifierException extends CoreException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * @param message A message 
	 */
	public PlanVerifierException(String message) {
		super(new Status(IStatus.ERROR,"com.ibm.cic.planverifier",message)); //$NON-NLS-1$
	}
}
