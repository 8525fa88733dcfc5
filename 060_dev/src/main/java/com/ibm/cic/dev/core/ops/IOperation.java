/*
 * Contract for a unit of work run against a progress monitor, sharing one static logger with every
 * implementation.
 */
package com.ibm.cic.dev.core.ops;

import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.dev.core.CICDevCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IOperation {
	public static Logger log = Logger.getLogger(IOperation.class, CICDevCore.getDefault());

    public void execute(IProgressMonitor monitor) throws CoreException;
}
