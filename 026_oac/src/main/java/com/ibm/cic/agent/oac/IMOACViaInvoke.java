package com.ibm.cic.agent.oac;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Invoked entry point; the first argument must hold the offering version.
 */
public class IMOACViaInvoke extends AbstractIMOAC {
	
	public void run(String[] args) throws CoreException {
		if (normalOacExecuted()) {
			return; // IMOAC was already attempted via ISelectionExpression, so stop here
		}
		
		// the offering version is passed as the first argument
		String offeringVersion = args[0];
		IStatus status = doOAC(offeringVersion);
		if (!status.isOK()) {
			// Error or cancel stops the caller through an exception; warnings and info are only
			// logged.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				throw new CoreException(status);
			}
			logStatus(status);
		}
	}
}
