/*
 * Remote debug thread that reports the install run's current position as a stack of frames and
 * passes run-control requests (suspend, resume, resume with error, step variants) to the shared
 * InstallOperationDebug.INSTANCE. The stack is rebuilt from that singleton's state on every
 * getStackFrames call and grows from main down to the current install operation. Each request is
 * traced on entry and exit.
 */
package com.ibm.cic.agent.internal.core.debug;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugStackFrame;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugThread;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

public class InstallOperationDebugThread extends UnicastRemoteObject implements IInstallOperationDebugThread {

	private static final long serialVersionUID = 1L;
	private static final CicCommonCorePluginTrace trace = AgentActivator.getDefault().getTrace();
	/**
	 * Set once at construction; getThreadName only returns it.
	 */
	private final String name;

	public InstallOperationDebugThread(String name) throws IOException {
		this.name = name;
	}

	@Override
	public String getThreadName() {
		trace.entering();
		trace.exiting(name);
		return name;
	}

	@Override
	public IInstallOperationDebugStackFrame[] getStackFrames() throws IOException {
		trace.entering();
		// New frame and container objects, each a newly exported remote object, are created on
		// every call rather than cached.
		ArrayList<IInstallOperationDebugStackFrame> framesList = new ArrayList<>();
		// The main and session frames are always present and sit at the bottom of the returned
		// array.
		framesList
				.add(new InstallOperationDebugStackFrame(new InstallOperationDebugStackFrame.MainFrameVariablesContainer(), "main")); //$NON-NLS-1$

		framesList
				.add(new InstallOperationDebugStackFrame(new InstallOperationDebugStackFrame.SessionFrameVariablesContainer(), "performSessionJobs")); //$NON-NLS-1$

		// Deeper frames depend on state. With engine operations known, the group frame is added.
		// With an engine operation and a phase as well, the engine frame follows, and with an
		// install operation too, the operation frame tops the stack. Example: engine operations
		// set but phase null gives three frames: main, performSessionJobs,
		// performPackageGroupJobs.
		if (InstallOperationDebug.INSTANCE.getEngineOperations() != null) {
			framesList
					.add(new InstallOperationDebugStackFrame(new InstallOperationDebugStackFrame.GroupFrameVariablesContainer(), "performPackageGroupJobs")); //$NON-NLS-1$

			// if we are currently in an engine (or op)
			if (InstallOperationDebug.INSTANCE.getEngineOperation() != null &&
					InstallOperationDebug.INSTANCE.getEnginePhase() != null) {

				framesList
						.add(new InstallOperationDebugStackFrame(new InstallOperationDebugStackFrame.EngineFrameVariablesContainer(), "performEngineOperation")); //$NON-NLS-1$

				AbstractInstallOperation op = InstallOperationDebug.INSTANCE.getInstallOperation();
				if (op != null) {
					InstallOperationDebugStackFrame topFrame = new InstallOperationDebugStackFrame(
							new InstallOperationDebugStackFrame.OperationFrameVariablesContainer(), "performOperation"); //$NON-NLS-1$

					// set frame name
					String topFrameName = InstallOperationDebug.INSTANCE.toString(op);
					topFrame.setName(topFrameName);

					framesList.add(topFrame);
				}
			}
		}

		// Array order matches insertion order, bottom frame first and current operation last.
		IInstallOperationDebugStackFrame[] frames = framesList.toArray(new IInstallOperationDebugStackFrame[framesList
				.size()]);
		trace.exiting(frames);
		return frames;
	}

	@Override
	public void suspend() throws IOException {
		trace.entering();
		InstallOperationDebug.INSTANCE.suspend();
		trace.exiting();
	}

	@Override
	public void resume() throws IOException {
		trace.entering();
		// The resume is marked as coming from the client by calling resumeByClient rather than a
		// plain resume.
		InstallOperationDebug.INSTANCE.resumeByClient();
		trace.exiting();
	}

	@Override
	public void resumeWithError() throws IOException {
		trace.entering();
		InstallOperationDebug.INSTANCE.resumeByClientWithError();
		trace.exiting();
	}

	@Override
	public void step() throws IOException {
		trace.entering();
		InstallOperationDebug.INSTANCE.step();
		trace.exiting();
	}

	@Override
	public void stepOverUnit() throws IOException {
		trace.entering();
		InstallOperationDebug.INSTANCE.stepOverUnit();
		trace.exiting();
	}

	@Override
	public void stepOverEnginePhase() throws IOException {
		trace.entering();
		InstallOperationDebug.INSTANCE.stepOverEnginePhase();
		trace.exiting();
	}

	@Override
	public void stepOverEngineOperation() throws IOException {
		trace.entering();
		InstallOperationDebug.INSTANCE.stepOverEngineOperation();
		trace.exiting();
	}

	@Override
	public void stepToSelectedUnit(String parentId, String unitId, String unitVersion) throws IOException {
		trace.entering();
		// The target unit is identified by parent id, unit id and version, which are passed on
		// unchanged.
		InstallOperationDebug.INSTANCE.stepToSelectedUnit(parentId, unitId, unitVersion);
		trace.exiting();
	}
}
