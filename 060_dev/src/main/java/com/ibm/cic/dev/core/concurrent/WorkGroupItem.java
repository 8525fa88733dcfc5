/*
 * Wraps a work item so the group mutex registers it at construction and learns of its completion,
 * even when doWork throws.
 */
package com.ibm.cic.dev.core.concurrent;

import org.eclipse.core.runtime.CoreException;

public class WorkGroupItem extends WorkItem {
	private WorkItem fWork;
	private WorkGroupMutex fMutex;
	
	public WorkGroupItem(WorkGroupMutex mutex, WorkItem work) {
		fWork = work;
		fMutex = mutex;
		fMutex.addWork(work);
	}
	
	public void doWork() throws CoreException {
		try {
			fWork.doWork();
		} finally {
			fMutex.workDone(fWork);
		}
	}
}
