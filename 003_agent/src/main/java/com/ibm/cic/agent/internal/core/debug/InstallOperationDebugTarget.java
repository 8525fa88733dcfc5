/*
 * Remote entry point a debugger client uses to control install-operation debugging: the event
 * sink, operation tracing, breakpoints, termination and variable substitution. Every method
 * forwards to the shared InstallOperationDebug.INSTANCE singleton, so all clients act on one debug
 * state. Each call is wrapped in trace entering and exiting records, with any result passed to the
 * exit record.
 */
package com.ibm.cic.agent.internal.core.debug;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugEvents;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugTarget;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;

public class InstallOperationDebugTarget extends UnicastRemoteObject implements IInstallOperationDebugTarget {

	private static final long serialVersionUID = 1L;
	/**
	 * Taken from the agent activator when the class loads, so AgentActivator.getDefault() must
	 * already return an activator by then.
	 */
	private static final CicCommonCorePluginTrace trace = AgentActivator.getDefault().getTrace();

	public InstallOperationDebugTarget() throws IOException {
	}

	@Override
	public void setDebugEvents(IInstallOperationDebugEvents debugEvents) {
		trace.entering();
		InstallOperationDebug.INSTANCE.setDebugEvents(debugEvents);
		trace.exiting();
	}

	@Override
	public void setTraceInstallOperations(boolean value) {
		trace.entering();
		InstallOperationDebug.INSTANCE.setTraceInstallOperations(value);
		trace.exiting();
	}

	@Override
	public String setLineBreakpoint(String sourceFileName, int lineNumber) {
		trace.entering();
		// The returned id is the handle a client later passes to removeBreakpoint.
		String breakpointId = InstallOperationDebug.INSTANCE.setLineBreakpoint(sourceFileName, lineNumber);
		trace.exiting(breakpointId);
		return breakpointId;
	}

	@Override
	public String setStartBreakpoint() {
		trace.entering();
		String breakpointId = InstallOperationDebug.INSTANCE.setStartBreakpoint();
		trace.exiting(breakpointId);
		return breakpointId;
	}

	@Override
	public void removeBreakpoint(String breakpointId) {
		trace.entering();
		// The trace calls are not in a finally block, so if a delegate throws, no exiting record
		// is written.
		InstallOperationDebug.INSTANCE.removeBreakpoint(breakpointId);
		trace.exiting();
	}

	@Override
	public void setBreakpointsEnabled(boolean enabled) {
		trace.entering();
		InstallOperationDebug.INSTANCE.setBreakpointsEnabled(enabled);
		trace.exiting();
	}

	@Override
	public void terminate() {
		trace.entering();
		InstallOperationDebug.INSTANCE.terminate();
		trace.exiting();
	}

	@Override
	public boolean canResumeWithError() {
		trace.entering();
		boolean result = InstallOperationDebug.INSTANCE.canResumeWithError();
		trace.exiting(result);
		return result;
	}

	@Override
	public String substituteVariables(String text) {
		trace.entering();
		// The substituted text is recorded in the exit trace, as are the breakpoint ids and
		// boolean results of the other methods.
		String result = InstallOperationDebug.INSTANCE.substituteVariables(text);
		trace.exiting(result);
		return result;
	}

}
