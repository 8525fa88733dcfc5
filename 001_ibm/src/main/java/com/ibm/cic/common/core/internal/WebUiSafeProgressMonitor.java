package com.ibm.cic.common.core.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Passes progress on to a monitor that another thread (the web user interface) reads: every
 * call is synchronized, and a null monitor is replaced by one that ignores progress.
 */
public class WebUiSafeProgressMonitor extends ProgressMonitorWrapper {

	public WebUiSafeProgressMonitor(IProgressMonitor monitor) {
		super(monitor == null ? new NullProgressMonitor() : monitor);
	}

	public synchronized void beginTask(String name, int totalWork) {
		super.beginTask(name, totalWork);
	}

	public synchronized void done() {
		super.done();
	}

	public synchronized void internalWorked(double work) {
		super.internalWorked(work);
	}

	public synchronized boolean isCanceled() {
		return super.isCanceled();
	}

	public synchronized void setCanceled(boolean value) {
		super.setCanceled(value);
	}

	public synchronized void setTaskName(String name) {
		super.setTaskName(name);
	}

	public synchronized void subTask(String name) {
		super.subTask(name);
	}

	public synchronized void worked(int work) {
		super.worked(work);
	}
}
