package com.ibm.cic.common.core.internal.debug;

import java.io.IOException;
import java.rmi.Remote;

/**
 * The value of a debug variable, possibly holding variables of its own.
 */
public interface IInstallOperationDebugValue extends Remote {

	public String getTypeName() throws IOException;

	public String getValueString() throws IOException;

	public boolean hasVariables() throws IOException;

	public IInstallOperationDebugVariable[] getVariables() throws IOException;
}
