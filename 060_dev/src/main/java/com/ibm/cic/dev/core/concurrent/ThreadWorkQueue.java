package com.ibm.cic.dev.core.concurrent;

import java.util.Iterator;
import java.util.LinkedList;

import com.ibm.cic.dev.core.CICDevCore;

import org.eclipse.core.runtime.CoreException;

/**
 * A queue of work items run by a pool of daemon threads named with a prefix. The number of
 * threads may be changed while work is queued.
 */
public class ThreadWorkQueue {

	private final LinkedList fQueue = new LinkedList();
	private final String fPrefix;
	private int fThreadCount;
	private int fRunning;
	private int fNextId;
	private boolean fShutdown;

	/**
	 * @param minThreads the threads started at once
	 * @param maxThreads the threads that may run
	 * @param namePrefix the prefix of the threads' names
	 */
	public ThreadWorkQueue(int minThreads, int maxThreads, String namePrefix) {
		fPrefix = namePrefix;
		fThreadCount = Math.max(1, maxThreads);
		synchronized (this) {
			for (int i = 0; i < minThreads && i < fThreadCount; i++)
				startThread();
		}
	}

	private void startThread() {
		fRunning++;
		Thread t = new Thread(new Runnable() {
			public void run() {
				work();
			}
		}, fPrefix + (fNextId++));
		t.setDaemon(true);
		t.start();
	}

	private void work() {
		while (true) {
			WorkItem item;
			synchronized (this) {
				while (!fShutdown && fRunning <= fThreadCount && fQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						fRunning--;
						return;
					}
				}
				if (fShutdown || fRunning > fThreadCount) {
					fRunning--;
					return;
				}
				item = (WorkItem) fQueue.removeFirst();
			}
			try {
				item.doWork();
			} catch (CoreException e) {
				log(e);
			} catch (RuntimeException e) {
				log(e);
			}
		}
	}

	private void log(Throwable t) {
		if (CICDevCore.getDefault() != null)
			CICDevCore.getDefault().logException(t);
		else
			t.printStackTrace();
	}

	public synchronized void addWork(WorkItem work) {
		if (fShutdown)
			throw new IllegalStateException();
		fQueue.addLast(work);
		if (fRunning < fThreadCount)
			startThread();
		notifyAll();
	}

	/**
	 * Marks every queued item that no thread has taken yet cancelled. The items are still handed
	 * to a thread, so a group's items all end; each item checks isCancelled.
	 */
	public synchronized void cancelAll() {
		cancelAll(null);
	}

	/** As cancelAll(), for the queued items of the type (all when null). */
	public synchronized void cancelAll(Class workType) {
		for (Iterator i = fQueue.iterator(); i.hasNext();) {
			WorkItem item = (WorkItem) i.next();
			if (workType == null || workType.isInstance(item))
				item.cancel();
		}
	}

	public synchronized void setThreadCount(int count) {
		fThreadCount = Math.max(1, count);
		notifyAll();
	}

	/** Stops the threads once they finish their current item; queued items are dropped. */
	public synchronized void shutdown() {
		fShutdown = true;
		fQueue.clear();
		notifyAll();
	}
}
