package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface that clients can implement for install operation use
 */
public interface IInstallOperation {
   /**
     * Perform the operation
     * @param monitor the progress monitor for this operation
     * @throws CoreException if the operation fails
     */
	public void perform(IProgressMonitor monitor) throws CoreException;
}
