/*
 * Wraps a progress monitor and forwards calls as ProgressMonitorWrapper does, except that
 * isCanceled always answers false. Work run under it therefore ignores cancel requests, while
 * progress still reaches the wrapped monitor.
 */
package com.ibm.cic.agent.internal.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

public class NoCancelProgressMonitor extends ProgressMonitorWrapper {

	public NoCancelProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public boolean isCanceled() {
		// Override to not allow cancellation
		return false;
	}

}
