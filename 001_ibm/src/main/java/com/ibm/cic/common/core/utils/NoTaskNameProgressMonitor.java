package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Passes progress to the wrapped monitor but drops task names, so the wrapped monitor keeps the
 * name it shows.
 */
public class NoTaskNameProgressMonitor extends ProgressMonitorWrapper {

	public NoTaskNameProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	public void beginTask(String name, int totalWork) {
		super.beginTask("", totalWork); //$NON-NLS-1$
	}

	public void setTaskName(String name) {
		// the wrapped monitor keeps its task name
	}
}
