package com.ibm.cic.dev.core.concurrent;

/**
 * Provides access to the main thread pool used by the SDK for running work.
 *
 */
public class CICDevCoreWork {

	/**
	 * Worker threads are named with this prefix.
	 */
	private static final String THREAD_PREFIX = "CICWorker_"; //$NON-NLS-1$
	private static CICDevCoreWork sInst = null;
	
	private ThreadWorkQueue fQueue;
	
	private static final int DEF_THREADS = 4;
	
	/**
	 * The default count is used for both thread-count arguments of the queue.
	 */
	private CICDevCoreWork() {
		fQueue = new ThreadWorkQueue(DEF_THREADS, DEF_THREADS, THREAD_PREFIX);
	}
	
	/**
	 * Gets a reference to the work thread pool
	 * @return
	 */
	public static CICDevCoreWork getInstance() {
		// Created on first use. After shutdown the next call builds a new pool.
		if (sInst == null) {
			sInst = new CICDevCoreWork();
		}
		
		return sInst;
	}
	
	/**
	 * Shutdown the threading
	 */
	public void shutdown() {
		fQueue.shutdown();
		// Clearing the instance lets getInstance start a fresh queue. References obtained earlier
		// still point at the shut-down queue.
		sInst = null;
	}
	
	/**
	 * Add some work to be performed.
	 * @param work
	 */
	public void addWork(WorkItem work) {
		fQueue.addWork(work);
	}
	
	/**
	 * Cancel all work items not yet being processed
	 */
	public void cancelAll() {
		fQueue.cancelAll();
	}
	
	/**
	 * Cancel all work items not being processed of a particular type.
	 * @param workType
	 */
	public void cancelAll(Class workType) {
		fQueue.cancelAll(workType);
	}
	
	/**
	 * Set the thread pool size
	 * @param maxThreads
	 */
	public void setThreadPoolSize(int maxThreads) {
		// Tracing is on whenever this system property is set, whatever its value.
		if (System.getProperty("cic.concurrentTracing") != null) { //$NON-NLS-1$
			System.out.println(new StringBuilder("Thread count changed to ").append(maxThreads).toString()); //$NON-NLS-1$
		}
		fQueue.setThreadCount(maxThreads);
	}
	
	/**
	 * Set the number of threads back to the default
	 */
	public void setDefaultPoolsSize() {
		fQueue.setThreadCount(DEF_THREADS);
	}
}
