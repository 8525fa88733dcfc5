/*
 * Declares one install step that runs against a transaction, can be reversed, and says whether a
 * failure should trigger that reversal.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IInstallOperation {
	
	IStatus perform(InstallTransaction transaction, IProgressMonitor monitor);
	
	IStatus undoPerform(InstallTransaction transaction, IProgressMonitor monitor);
	
	boolean shouldUndoOnError();
}
