/*
 * Acts as an RMI endpoint that receives install-operation debug events and forwards them to an
 * IMDebugTarget and its IMThread objects. threadStarted registers an IMThread under the thread's
 * name, and threadTerminated removes it. The resume and suspend handlers find that thread by name,
 * call init to clear its breakpoints and stepping flag, and then report the event with a
 * DebugEvent detail code.
 */
package com.ibm.cic.dev.core.internal.debug;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugEvents;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugTarget;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugThread;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;

import org.eclipse.debug.core.DebugEvent;

/**
 * implements IInstallOperationDebugEvents, which will be called remotely via
 * rmi.
 * 
 * It in turn updates the real IM debug model to do the actual work
 */
public class IMDebugEvents extends UnicastRemoteObject implements
		IInstallOperationDebugEvents {
	private static final long serialVersionUID = 1L;
	/**
	 * Transient because only the exported remote stub crosses the wire, not the local debug model.
	 */
	private transient IMDebugTarget target;

	/**
	 * The implicit UnicastRemoteObject constructor exports this object, which is why the
	 * constructor declares IOException.
	 */
	public IMDebugEvents(IMDebugTarget target) throws IOException {
		this.target = target;
	}

	public void started(IInstallOperationDebugTarget debugTarget) {
		target.started(debugTarget);
	}

	public void terminated() {
		target.terminated();
	}

	public void setInstallOrder(IInstallOperationDebugVariable installOrder)
			throws IOException {
		target.setInstallOrder(installOrder);
	}

	public void reverseInstallOrderPairs() {
		target.reverseInstallOrderPairs();
	}

	public void setSourceContainers(String[] containers) {
		target.setSourceContainers(containers);
	}

	public void threadStarted(final String threadName,
			final IInstallOperationDebugThread thread) {
		// Wraps the remote thread handle so the local debug model can track it under its name.
		final IMThread imThread = new IMThread(target, threadName, thread);
		target.addThread(threadName, imThread);
	}

	public void threadTerminated(String threadName) {
		target.removeThread(threadName);
	}

	public void resumedByClient(String threadName) {
		// set the stepping to false
		IMThread thread = target.getThread(threadName);
		init(thread);
		thread.resumed(DebugEvent.CLIENT_REQUEST);
	}

	public void resumedByStepOver(String threadName) {
		// set the stepping to false
		IMThread thread = target.getThread(threadName);
		init(thread);
		thread.resumed(DebugEvent.STEP_OVER);
	}

	public void suspended(String threadName, SuspendCause cause,
			int engineOperationId, String enginePhase, boolean undoing,
			String iuPhase, String unitParentId, String unitId,
			String unitVersion, String opName, int opIndex,
			String sourceFileName, int lineNumber, String... additionalInfo) {
		IMThread thread = target.getThread(threadName);
		init(thread);

		// Only CLIENT_REQUEST and BREAKPOINT get their own detail code; CANCEL, ERROR and any
		// other cause are reported as STEP_END, while the original cause is still passed to the
		// thread.
		int detail;
		switch (cause) {
		case CLIENT_REQUEST:
			detail = DebugEvent.CLIENT_REQUEST;
			break;
		case STEP_END:
			detail = DebugEvent.STEP_END;
			break;
		case CANCEL:
			detail = DebugEvent.STEP_END;
			break;
		case ERROR:
			detail = DebugEvent.STEP_END;
			break;
		case BREAKPOINT:

			// For BREAKPOINT the first extra argument must be the breakpoint ID. It is recorded
			// after init, so the clearing in init does not undo it.
			String breakpointId = additionalInfo[0];
			thread.breakpointHit(breakpointId);
			detail = DebugEvent.BREAKPOINT;
			break;
		default:
			detail = DebugEvent.STEP_END;
			break;
		}
		thread.suspended(detail, cause, engineOperationId, enginePhase, undoing,
				iuPhase, unitParentId, unitId, unitVersion, opName, opIndex,
				sourceFileName, lineNumber);

	}

	/**
	 * Run at the start of every resume and suspend handler so that state from the previous stop
	 * does not carry over.
	 */
	private void init(IMThread thread) {
		thread.setBreakpoints(null);
		thread.setStepping(false);
	}

}
