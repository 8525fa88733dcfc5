/*
 * Progress monitor that writes task and subtask names to an Ant task's log at verbose priority.
 * Work amounts are ignored and cancellation is never reported.
 */
package com.ibm.cic.ant.build;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;

public class ANTLoggingProgressMonitor implements IProgressMonitor {

	private Task fTask;
	/**
	 * The last non-empty name passed to beginTask or setTaskName; done reports it, and done logs
	 * nothing if no such name was ever given.
	 */
	private String fCurTask;
	
	public ANTLoggingProgressMonitor(Task task) {
		fTask = task;
	}
	
	public void beginTask(String name, int totalWork) {
		// A null or empty name is ignored, which leaves any earlier name in place.
		if ( name != null && name.length() != 0) {
			fTask.log("Starting Task: " + name, Project.MSG_VERBOSE); //$NON-NLS-1$
			fCurTask = name;
		}
	}

	public void done() {
		if ( fCurTask != null )
			fTask.log("Task Complete: " + fCurTask, Project.MSG_VERBOSE); //$NON-NLS-1$
	}

	public void internalWorked(double work) {


	}

	public boolean isCanceled() {
		return false;
	}

	public void setCanceled(boolean value) {


	}

	public void setTaskName(String name) {
		if ( name != null && name.length() != 0) {
			fCurTask = name;
			fTask.log(name, Project.MSG_VERBOSE);
		}
	}

	public void subTask(String name) {
		if ( name != null && name.length() != 0) {
			fTask.log(name, Project.MSG_VERBOSE);
		}		
	}

	public void worked(int work) {


	}

}
