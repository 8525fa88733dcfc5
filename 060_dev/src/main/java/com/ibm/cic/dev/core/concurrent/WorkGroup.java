package com.ibm.cic.dev.core.concurrent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A group of work which must be completed before execution continues
 *
 */
public class WorkGroup {
	private WorkGroupMutex fMutex;
	private ArrayList fWork;
	
	public WorkGroup() {
		fWork = new ArrayList();
		fMutex = new WorkGroupMutex();
	}
	
	/**
	 * Adds a work item to the group.  The work will be queued only when @see WorkGroup#start is
	 * called.
	 * @param item
	 */
	public void addWork(WorkItem item) {
		// The wrapper registers the item with the group mutex now, at add time, so waitFor counts
		// every item added before start.
		fWork.add(new WorkGroupItem(fMutex, item));
	}
	
	/**
	 * Start the work items.
	 */
	public void start() {
		// All items go to the shared pool. Each call to start queues every item again.
		Iterator iter = fWork.iterator();
		while (iter.hasNext()) {
			WorkItem wk = (WorkItem) iter.next();
			CICDevCoreWork.getInstance().addWork(wk);
		}
	}
	
	/**
	 * Wait for the work to complete
	 * @throws InterruptedException
	 */
	public void waitFor() throws InterruptedException {
		fMutex.waitFor();
	}
}
