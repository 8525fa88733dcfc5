package com.ibm.cic.agent.internal.core;

/**
 * Frees the memory left behind once caches and registries have been cleaned up, on a background
 * thread so the caller does not wait. A cleanup already running is not started again.
 */
public class MemoryCleanup implements Runnable {

	private static Thread running = null;

	private MemoryCleanup() {
	}

	public static synchronized void start() {
		if (running != null && running.isAlive()) {
			return;
		}
		running = new Thread(new MemoryCleanup(), "Memory cleanup"); //$NON-NLS-1$
		running.setDaemon(true);
		running.setPriority(Thread.MIN_PRIORITY);
		running.start();
	}

	public void run() {
		System.gc();
		System.runFinalization();
		System.gc();
	}
}
