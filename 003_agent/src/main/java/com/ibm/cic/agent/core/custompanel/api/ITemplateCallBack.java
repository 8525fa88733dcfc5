/*
 * Callback that runs work with a progress monitor and reports an IStatus.
 */
package com.ibm.cic.agent.core.custompanel.api;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface ITemplateCallBack {
	public IStatus run(IProgressMonitor monitor);
}
