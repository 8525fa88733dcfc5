/*
 * Declares the agent-side calls a debug client makes over RMI, each of which can throw
 * IOException. The client hands the agent its callback object through setDebugEvents.
 */
package com.ibm.cic.common.core.internal.debug;

import java.io.IOException;
import java.rmi.Remote;

/**
 * The agent side of a debug session of the install operations, called through RMI.
 */
public interface IInstallOperationDebugTarget extends Remote {

	public void setDebugEvents(IInstallOperationDebugEvents debugEvents) throws IOException;

	public void setTraceInstallOperations(boolean value) throws IOException;

	/**
	 * The returned string is the id that removeBreakpoint takes.
	 */
	public String setLineBreakpoint(String sourceFileName, int lineNumber) throws IOException;

	public String setStartBreakpoint() throws IOException;

	public void removeBreakpoint(String breakpointId) throws IOException;

	public void setBreakpointsEnabled(boolean enabled) throws IOException;

	public void terminate() throws IOException;

	public boolean canResumeWithError() throws IOException;

	public String substituteVariables(String text) throws IOException;
}
