package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs a custom operation on its own thread while the calling thread reports one unit of work per
 * second to the monitor, then logs how long it really took.
 */
public class CustomOperationThread extends Thread {
	private static final Logger log = Logger.getLogger(CustomOperationThread.class);

	private long startTime;
	private long endTime;

	public CustomOperationThread(Runnable r) {
		super(r, "CustomOperationThread"); //$NON-NLS-1$
		setDaemon(true);
	}

	public void runCustomOperationThread(IProgressMonitor monitor) {
		startTime = System.currentTimeMillis();
		start();
		while (isAlive()) {
			try {
				join(1000L);
			} catch (InterruptedException e) {
				break;
			}
			monitor.worked(1);
		}
		endTime = System.currentTimeMillis();
	}

	public void traceActualTime() {
		log.debug(Messages.custom_op_execution_timing, String.valueOf((endTime - startTime) / 1000L));
	}
}
