/*
 * Base for hooks run after an install or uninstall session; each hook returns OK unless a subclass
 * overrides it.
 */
package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class PostSessionExtender {

	public IStatus runPostInstall(IPostSessionContext context, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus runPostUninstall(IPostSessionContext context, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

}
