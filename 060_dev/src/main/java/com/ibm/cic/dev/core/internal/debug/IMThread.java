/*
 * Adapts one remote install-operation debug thread to the Eclipse debug model's IThread. Commands
 * such as resume, the step variants and resumeWithError first clear local suspend state through
 * prepareForResume and then forward to the remote thread, turning IOException into DebugException.
 * The target reports back through suspended, resumed, breakpointHit and terminated, which update
 * the shared suspend snapshot, stepping flag, breakpoint and frame cache, fire debug events and
 * notify the IMDebugTarget. A non-null snapshot enables resume, step over and frames, while null
 * enables suspend.
 */
package com.ibm.cic.dev.core.internal.debug;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugEvents.SuspendCause;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugStackFrame;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugThread;
import static com.ibm.cic.common.core.utils.Statuses.ERROR;

import java.io.IOException;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

public class IMThread extends IMDebugElement implements IThread {
	
	/**
	 * Shared empty result returned while the thread is running, so callers get an array rather
	 * than null.
	 */
	private static final IStackFrame[] NO_STACK_FRAMES = new IStackFrame[0];
	
	private String simpleName;
	private IInstallOperationDebugThread thread;
	/**
	 * Holds at most the single breakpoint matched by breakpointHit; resume and terminate leave it
	 * as it is.
	 */
	private IBreakpoint[] breakpoints;
	private IMSuspendInfo suspendInfo = null;
	private boolean stepping = false;
	/**
	 * Filled lazily by getStackFrames and dropped on every suspend, resume and termination, so
	 * cached frames belong only to the current stop.
	 */
	private IStackFrame[] stackFrames = null;
	
	public IMThread(IMDebugTarget target, String simpleName, IInstallOperationDebugThread thread) {
		super(target);
		this.simpleName = simpleName;
		this.thread = thread;
	}
	
	public synchronized IBreakpoint[] getBreakpoints() {
		if (breakpoints == null) {
			return new IBreakpoint[0];
		}
		return breakpoints;
	}
	
	protected synchronized void setBreakpoints(IBreakpoint[] breakpoints) {
		this.breakpoints = breakpoints;
	}
	
	/**
	 * Builds labels such as "Thread [main] (Suspended (in Java code))" for a client-request stop,
	 * "(Suspended (operation error))" for an error inside a unit operation, and plain
	 * "(Suspended)" when no breakpoint is stored.
	 */
	public synchronized String getName() {
		String displayName = new StringBuilder("Thread [").append(simpleName).append(']').toString(); //$NON-NLS-1$
		if (isSuspended()) {
			StringBuilder details = new StringBuilder(" "); //$NON-NLS-1$
			SuspendCause cause = suspendInfo.getCause();
			if (cause.equals(SuspendCause.ERROR) || cause.equals(SuspendCause.CANCEL)) {
				addErrorOrCancelDetail(details, cause);
			} else if (cause.equals(SuspendCause.CLIENT_REQUEST)) {
				addDetail(details, "in Java code"); //$NON-NLS-1$
			} else if (breakpoints == null || breakpoints.length == 0) {
				// Drops the leading space so the label reads "(Suspended)" with no empty detail.
				details.setLength(0);
			} else {
				addBreakpointsDetail(details);
			}
			displayName = new StringBuilder(displayName).append(" (Suspended").append(details.toString()).append(')').toString(); //$NON-NLS-1$
		} else if (stepping) {
			displayName = new StringBuilder(displayName).append(" (Stepping)").toString(); //$NON-NLS-1$
		} else {
			displayName = new StringBuilder(displayName).append(" (Running)").toString(); //$NON-NLS-1$
		}
		return displayName;
	}
	
	protected String getSimpleName() {
		return simpleName;
	}
	
	private void addDetail(StringBuilder details, String detail) {
		details.append('('); 
		details.append(detail);
		details.append(')');
	}
	
	private void addErrorOrCancelDetail(StringBuilder details, SuspendCause cause) {
		String detail;
		if (suspendInfo.getIuPhase() == null) {
			detail = "engine phase "; //$NON-NLS-1$
		} else {
			detail = "operation "; //$NON-NLS-1$
		}
		if (cause.equals(SuspendCause.ERROR)) {
			detail += "error"; //$NON-NLS-1$
		} else {
			detail += "canceled"; //$NON-NLS-1$
		}
		addDetail(details, detail);
	}
	
	private void addBreakpointsDetail(StringBuilder details) {
		// Only the first entry is described, since breakpointHit stores a single-element array.
		IMBreakpoint bkpt = (IMBreakpoint) breakpoints[0];
		addDetail(details, bkpt.getSuspendDetails());
	}

	public int getPriority() {
		return 0;
	}

	/**
	 * Frames are fetched from the remote thread once per suspension and cached; while running, the
	 * empty array is returned without contacting the remote side.
	 */
	public synchronized IStackFrame[] getStackFrames() throws DebugException {
		if (stackFrames == null) {
			if (!isSuspended()) {
				return NO_STACK_FRAMES;
			}
			try {
				IInstallOperationDebugStackFrame[] frames = thread.getStackFrames();
				IStackFrame[] theFrames = new IStackFrame[frames.length];
				for (int i=0; i<frames.length; i++) {
					// With 3 remote frames, index 0 (outermost) lands at slot 2 and index 2 lands
					// at slot 0, so getTopStackFrame sees the innermost.
					IInstallOperationDebugStackFrame frame = frames[i];
					// Put the most recent stack frame at top.
					// Debugger returns outermost frame as #0.
					theFrames[frames.length - i - 1] = new IMStackFrame(this, frame);
				}
				stackFrames = theFrames;
			} catch (IOException e) {
				throw new DebugException(ERROR.get(e, e.toString()));
			}
		}
		return stackFrames;
	}

	/**
	 * Returns null rather than throwing when the thread is running and the frame array is empty.
	 */
	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		if (frames.length > 0) {
			return frames[0];
		}
		return null;
	}

	public boolean hasStackFrames() {
		return isSuspended();
	}

	public boolean canResume() {
		return isSuspended();
	}

	public boolean canSuspend() {
		return !isSuspended();
	}

	public synchronized boolean isSuspended() {
		if (suspendInfo != null) {
			return true;
		}
		return false;
	}
	
	public void resume() throws DebugException {
		prepareForResume(false);
		try {
			thread.resume();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	/**
	 * Suspension goes through the JDT thread with the same name: the Java thread is suspended
	 * first if it is running, then the remote install thread; with no JDT target or no thread of
	 * that name, the call does nothing.
	 */
	public void suspend() throws DebugException {
		IThread jdtThread = getJdtThread();
		if (jdtThread != null) {
			if (!jdtThread.isSuspended()) {
				jdtThread.suspend();
			}
			try {
				thread.suspend();
			} catch (IOException e) {
				throw new DebugException(ERROR.get(e, e.toString()));
			}
		}
	}

	/**
	 * Only step over and the step variants further down are offered; stepInto and stepReturn do
	 * nothing.
	 */
	public boolean canStepInto() {
		return false;
	}

	public boolean canStepOver() {
		return isSuspended();
	}

	public boolean canStepReturn() {
		return false;
	}

	public synchronized boolean isStepping() {
		return stepping;
	}

	public void stepInto() {
	}

	public void stepOver() throws DebugException {
		prepareForResume(true);
		try {
			thread.step();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public void stepReturn() {
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	/**
	 * Thread lifetime is tied to the target, so terminating this thread terminates the whole
	 * target.
	 */
	public boolean isTerminated() {
		return getDebugTarget().isTerminated();
	}

	public void terminate() throws DebugException {
		getDebugTarget().terminate();
	}

	protected synchronized void setStepping(boolean stepping) {
		this.stepping = stepping;
	}

	protected synchronized void terminated() {
		stepping = false;
		suspendInfo = null;
		stackFrames = null;
		fireTerminateEvent();
	}

	protected synchronized void resumed(int detail) {
		// Passing -1 and nulls clears the install order's current position that suspended set.
		target.getInstallOrder().setCurrentSuspended(-1, null, null, null, null);
		
		// Only a STEP_OVER detail sets stepping here; other details leave the flag unchanged.
		if (detail == DebugEvent.STEP_OVER) {
			stepping = true;
		}
		suspendInfo = null;
		stackFrames = null;
		
		// Listeners get the event after local state is cleared, so queries they make see the
		// thread as running; the target is told afterwards.
		fireResumeEvent(detail);
		
		IMDebugTarget t = (IMDebugTarget) getDebugTarget();
		t.resumed(detail);
	}

	protected synchronized IMSuspendInfo getSuspendInfo() {
		return suspendInfo;
	}

	protected synchronized void suspended(int detail, SuspendCause cause, int engineOperationId, String enginePhase, boolean undoing, String iuPhase, String unitParentId, String unitId, String unitVersion, String opName, int opIndex, String sourceFileName, int lineNumber) {
		// Marks the stopping unit in the install order, the counterpart of the reset in resumed.
		target.getInstallOrder().setCurrentSuspended(engineOperationId, iuPhase, unitParentId, unitId, unitVersion);

		suspendInfo = new IMSuspendInfo(cause, engineOperationId, enginePhase, undoing, iuPhase, unitParentId, unitId, unitVersion, opName, opIndex, sourceFileName, lineNumber);
		stepping = false;
		stackFrames = null;
		
		// Fired after the new snapshot and cleared cache are in place, so listeners reading
		// getName or getStackFrames see the new stop.
		fireSuspendEvent(detail);
		
		IMDebugTarget t = (IMDebugTarget) getDebugTarget();
		t.suspended(detail, suspendInfo);
	}
	
	/**
	 * Stores as the only breakpoint the first one of this debug model that the target supports and
	 * whose matches accepts the id; if none matches, the previous array is kept.
	 */
	protected synchronized void breakpointHit(String breakpointId) {
		IMDebugTarget t = (IMDebugTarget) getDebugTarget();
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] bpts = breakpointManager.getBreakpoints("com.ibm.cic.dev.internal.debug.IMDebugModel"); //$NON-NLS-1$
		for (int i=0; i<bpts.length; i++) {
			IBreakpoint breakpoint = bpts[i];
			if (t.supportsBreakpoint(breakpoint)) {
				IMBreakpoint imBkpt = (IMBreakpoint) breakpoint;
				if (imBkpt.matches(breakpointId)) {
					setBreakpoints(new IBreakpoint[] { breakpoint });
					return;
				}
			}
		}
	}

	/**
	 * Clears suspend state locally before the remote command is sent, so isSuspended and canResume
	 * turn false at once, and has the target save the values remembered through
	 * IMValue.getValueString during this stop.
	 */
	private synchronized void prepareForResume(boolean steppingResume) {
		stepping = steppingResume;
		suspendInfo = null;
		stackFrames = null;

		IMDebugTarget t = (IMDebugTarget) getDebugTarget();
		t.saveRememberedVariables();
	}

	/**
	 * Same local reset as resume, but forwards the remote resumeWithError command; the step
	 * variants below differ from stepOver only in the remote command they send.
	 */
	public void resumeWithError() throws DebugException {
		prepareForResume(false);
		try {
			thread.resumeWithError();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public void stepOverUnit() throws DebugException {
		prepareForResume(true);
		try {
			thread.stepOverUnit();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public void stepOverEnginePhase() throws DebugException {
		prepareForResume(true);
		try {
			thread.stepOverEnginePhase();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public void stepOverEngineOperation() throws DebugException {
		prepareForResume(true);
		try {
			thread.stepOverEngineOperation();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	/**
	 * The unit is named by parent id, id and version, the same triple that suspended records in
	 * the install order.
	 */
	public void stepToSelectedUnit(String parentId, String unitId, String unitVersion) throws DebugException {
		prepareForResume(true);
		try {
			thread.stepToSelectedUnit(parentId, unitId, unitVersion);
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	/**
	 * Matches by exact equality of the JDT thread name with simpleName; returns null when there is
	 * no JDT target or no name matches.
	 */
	public IThread getJdtThread() throws DebugException {
		IMDebugTarget t = (IMDebugTarget)getDebugTarget();
		IDebugTarget jdtDebugTarget = t.getJdtDebugTarget();
		if (jdtDebugTarget != null) {
			IThread[] jdtThreads = jdtDebugTarget.getThreads();
			for (IThread jdtThread : jdtThreads) {
				String jdtName = jdtThread.getName();
				if (jdtName.equals(simpleName)) {
					return jdtThread;
				}
			}
		}
		return null;
	}
	
}
