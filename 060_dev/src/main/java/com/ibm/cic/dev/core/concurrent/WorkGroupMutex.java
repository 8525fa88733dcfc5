package com.ibm.cic.dev.core.concurrent;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the outstanding work of a work group; waitFor returns once every item added is done.
 */
public class WorkGroupMutex {

	private final Set fPending = new HashSet();

	public synchronized void addWork(WorkItem item) {
		fPending.add(item);
	}

	public synchronized void workDone(WorkItem item) {
		fPending.remove(item);
		notifyAll();
	}

	public synchronized void waitFor() throws InterruptedException {
		while (!fPending.isEmpty())
			wait();
	}
}
