/*
 * Gives a debug client a remote handle on one agent thread. Through it the client reads the
 * thread's stack frames and suspends, resumes or steps the thread by single step, unit, engine
 * phase or engine operation.
 */
package com.ibm.cic.common.core.internal.debug;

import java.io.IOException;
import java.rmi.Remote;

/**
 * A thread of the agent that runs install operations, seen by a debug client.
 */
public interface IInstallOperationDebugThread extends Remote {

	public String getThreadName() throws IOException;

	public IInstallOperationDebugStackFrame[] getStackFrames() throws IOException;

	public void suspend() throws IOException;

	public void resume() throws IOException;

	public void resumeWithError() throws IOException;

	public void step() throws IOException;

	public void stepOverUnit() throws IOException;

	public void stepOverEnginePhase() throws IOException;

	public void stepOverEngineOperation() throws IOException;

	public void stepToSelectedUnit(String parentId, String unitId, String unitVersion) throws IOException;
}
