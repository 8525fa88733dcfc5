package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Shows the task names given to it as sub-task names of the wrapped monitor, so that the wrapped
 * monitor keeps its own task name.
 */
public class SubtaskOnlyProgressMonitor extends ProgressMonitorWrapper {

	/** A null monitor stands for none. */
	public SubtaskOnlyProgressMonitor(IProgressMonitor monitor) {
		super(monitor != null ? monitor : new NullProgressMonitor());
	}

	public void beginTask(String name, int totalWork) {
		super.beginTask("", totalWork); //$NON-NLS-1$
		if (name != null && name.length() > 0)
			subTask(name);
	}

	public void setTaskName(String name) {
		subTask(name);
	}
}
