package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.author.core.internal.operations.IOpLogger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class BaseOp {
	protected IOpLogger fLog;			
	
	/**
	 * The logger may be null; every logging call checks for it and then logs nothing.
	 */
	public BaseOp(IOpLogger logger) {
		fLog = logger;
	}
	
	/**
	 * Start a task, optionally log it's name
	 * @param name
	 * @param totalWork
	 * @param monitor
	 */
	protected void startTaskAndLog(String name, int totalWork, IProgressMonitor monitor) {
		// Log the name of the task
		if (fLog != null)
			fLog.logInfo(name);
		// The monitor is used without a null check, so callers must pass one.
		monitor.beginTask(name, totalWork);	
	}

	
	/**
	 * Log the given string
	 * @param s
	 */
	protected void logInfo(String s) {
		if (fLog != null)
			fLog.logInfo(s);
	}
	
	/** Execute this operation
	 * 
	 * @param monitor
	 * @return
	 */
	public abstract IStatus execute(IProgressMonitor monitor);

}
