/*
 * Declares the callbacks the agent makes into a debug client as RMI remote methods, and each can
 * throw IOException when the call fails. The started call passes the client the target it can call
 * back. Thread events carry the thread's name, and a thread's handle is passed only on start.
 */
package com.ibm.cic.common.core.internal.debug;

import java.io.IOException;
import java.rmi.Remote;

/**
 * Events the agent sends, through RMI, to a debug client of the install operations.
 */
public interface IInstallOperationDebugEvents extends Remote {

	/**
	 * Why the director thread stopped.
	 */
	public static enum SuspendCause {
		CLIENT_REQUEST, BREAKPOINT, STEP_END, CANCEL, ERROR
	}

	public void started(IInstallOperationDebugTarget debugTarget) throws IOException;

	public void terminated() throws IOException;

	public void setInstallOrder(IInstallOperationDebugVariable installOrder) throws IOException;

	public void reverseInstallOrderPairs() throws IOException;

	public void setSourceContainers(String[] containers) throws IOException;

	public void threadStarted(String threadName, IInstallOperationDebugThread thread) throws IOException;

	public void threadTerminated(String threadName) throws IOException;

	public void resumedByClient(String threadName) throws IOException;

	public void resumedByStepOver(String threadName) throws IOException;

	/**
	 * Reports where the thread stopped: the engine operation and phase, whether it is undoing, the
	 * unit phase, the parent, id and version, the operation name and index, and the source line,
	 * with any further details as varargs.
	 */
	public void suspended(String threadName, SuspendCause cause, int engineOperationId, String enginePhase, boolean undoing, String iuPhase, String unitParentId, String unitId, String unitVersion, String opName, int opIndex, String sourceFileName, int lineNumber, String... additionalInfo) throws IOException;
}
