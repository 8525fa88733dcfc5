package com.ibm.cic.common.core.internal.debug;

import java.io.IOException;
import java.rmi.Remote;

/**
 * A stack frame of a debugged agent thread.
 */
public interface IInstallOperationDebugStackFrame extends Remote {

	public String getId() throws IOException;

	public String getName() throws IOException;

	public IInstallOperationDebugVariable[] getVariables() throws IOException;
}
