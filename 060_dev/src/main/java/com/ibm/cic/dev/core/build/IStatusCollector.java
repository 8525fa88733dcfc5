/*
 * Contract for gathering IStatus results and asking whether any is an error.
 */
package com.ibm.cic.dev.core.build;

import org.eclipse.core.runtime.IStatus;

public interface IStatusCollector {
	public void addStatus(IStatus s);
	
	
	public IStatus [] getStatus();
	
	public boolean hasErrors();
}
