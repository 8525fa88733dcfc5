package com.ibm.cic.dev.core.concurrent;

import org.eclipse.core.runtime.CoreException;

/**
 * A piece of work run by a thread of the work queue.
 */
public abstract class WorkItem {

	private volatile boolean fCancelled;

	public abstract void doWork() throws CoreException;

	/**
	 * Marks the item cancelled; the item itself checks isCancelled when it runs.
	 */
	public void cancel() {
		fCancelled = true;
	}

	public boolean isCancelled() {
		return fCancelled;
	}
}
