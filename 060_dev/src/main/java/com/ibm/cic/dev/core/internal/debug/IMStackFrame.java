/*
 * Gives the Eclipse debug UI a frame of a suspended install thread; stepping, resume, suspend,
 * terminate and the line number are all answered by the owning IMThread, so the frame holds no run
 * state of its own.
 */
package com.ibm.cic.dev.core.internal.debug;

import static com.ibm.cic.common.core.utils.Statuses.ERROR;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugStackFrame;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;

import java.io.IOException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A stack frame of a suspended install thread: its id and name and its variables are read from
 * the engine's frame once.
 */
public class IMStackFrame extends IMDebugElement implements IStackFrame {

	private IMThread thread;
	private String id;
	private String name;
	private IInstallOperationDebugVariable[] remoteVariables;

	/**
	 * Any of the three reads from the engine's frame may throw IOException, which the constructor
	 * passes on, so no frame exists half-filled.
	 */
	public IMStackFrame(IMThread thread, IInstallOperationDebugStackFrame frame) throws IOException {
		super((IMDebugTarget) thread.getDebugTarget());
		this.thread = thread;
		this.id = frame.getId();
		this.name = frame.getName();
		this.remoteVariables = frame.getVariables();
	}

	protected String getId() {
		return id;
	}

	public IThread getThread() {
		return thread;
	}

	/**
	 * Each call wraps every remote variable in a new IMVariable; an IOException from building one
	 * becomes a DebugException with an error status, and no partial array is returned.
	 */
	public IVariable[] getVariables() throws DebugException {
		IVariable[] variables = new IVariable[remoteVariables.length];
		try {
			for (int i = 0; i < remoteVariables.length; i++)
				variables[i] = new IMVariable(target, remoteVariables[i], this);
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
		return variables;
	}

	public boolean hasVariables() {
		return remoteVariables.length > 0;
	}

	/**
	 * Only the thread's suspend info knows the line; -1 when the thread has none.
	 */
	public int getLineNumber() {
		IMSuspendInfo info = thread.getSuspendInfo();
		return info == null ? -1 : info.getLineNumber();
	}

	/**
	 * No character range is known, so both ends are -1 and the line number alone places the frame.
	 */
	public int getCharStart() {
		return -1;
	}

	public int getCharEnd() {
		return -1;
	}

	public String getName() {
		return name;
	}

	/**
	 * Install frames have no registers: an empty array, not null.
	 */
	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() {
		return false;
	}

	public boolean canStepInto() {
		return thread.canStepInto();
	}

	public boolean canStepOver() {
		return thread.canStepOver();
	}

	public boolean canStepReturn() {
		return thread.canStepReturn();
	}

	public boolean isStepping() {
		return thread.isStepping();
	}

	public void stepInto() {
		thread.stepInto();
	}

	public void stepOver() throws DebugException {
		thread.stepOver();
	}

	public void stepReturn() {
		thread.stepReturn();
	}

	public boolean canResume() {
		return thread.canResume();
	}

	public boolean canSuspend() {
		return thread.canSuspend();
	}

	public boolean isSuspended() {
		return thread.isSuspended();
	}

	public void resume() throws DebugException {
		thread.resume();
	}

	public void suspend() throws DebugException {
		thread.suspend();
	}

	public boolean canTerminate() {
		return thread.canTerminate();
	}

	public boolean isTerminated() {
		return thread.isTerminated();
	}

	public void terminate() throws DebugException {
		thread.terminate();
	}
}
