/*
 * Gives a debug client a remote variable it reads by name, type and value. The client changes the
 * variable by passing expression text to verifyValue and setValue.
 */
package com.ibm.cic.common.core.internal.debug;

import java.io.IOException;
import java.rmi.Remote;

/**
 * A named variable shown to a debug client.
 */
public interface IInstallOperationDebugVariable extends Remote {

	public String getName() throws IOException;

	public String getTypeName() throws IOException;

	public IInstallOperationDebugValue getValue() throws IOException;

	public boolean supportsValueModification() throws IOException;

	public boolean verifyValue(String expression) throws IOException;

	public void setValue(String expression) throws IOException;
}
