/*
 * Runs a generator action as a template. perform normalizes the monitor and returns the cancel
 * status without calling doPerform if the monitor is already cancelled; otherwise it gives the
 * subclass a fresh MultiStatus to fill and returns it.
 */
package com.ibm.cic.dev.p2.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractGeneratorAction implements IGeneratorAction {
	public final IStatus perform(IProgressMonitor monitor) {
		monitor = OpUtils.checkMonitor(monitor);
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		MultiStatus ms = OpUtils.newMultiStatus();
		doPerform(ms, monitor);
		return ms;
	}

	protected abstract void doPerform(MultiStatus status, IProgressMonitor monitor);
}
