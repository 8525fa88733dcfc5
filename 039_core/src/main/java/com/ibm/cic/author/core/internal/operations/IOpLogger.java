package com.ibm.cic.author.core.internal.operations;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Receives the messages of an authoring operation (an Ant task, a wizard step).
 */
public interface IOpLogger {

	public void logException(CoreException ex);

	public void logError(String msg, Throwable t);

	public void logError(String err);

	public void logError(Throwable t);

	public void logInfo(String msg);

	public void logStatus(IStatus status);
}
