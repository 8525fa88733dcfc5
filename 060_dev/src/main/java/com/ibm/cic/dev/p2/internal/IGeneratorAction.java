/*
 * Contract for a generator step that runs under a progress monitor and reports its kind as a byte.
 */
package com.ibm.cic.dev.p2.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IGeneratorAction extends IGeneratorActionConsts {

	IStatus perform(IProgressMonitor monitor);

	byte getActionId();

}
