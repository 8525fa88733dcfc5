package com.ibm.cic.author.ros.extension.internal.jobs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A cleaner version of IRunnableWithProgress that allows the aggregator to keep
 * track of status. This is only used for other IRunnableWithProgress items and 
 * does not take any status arguments. 
 */
public interface IStatusCollectingRunnable extends IRunnableWithProgress{
	/**
	 * Gets any status encountered during execution. 
	 * @return Any status encountered. If there was no status, 
	 * 		this will be an array with one ok status -- not null
	 */
	public IStatus[] getStatus(); 
	
	/**
	 * @return A description of the work performed in the run() method.
	 * If null, the caller will decide the label to use 
	 */
	public String getStepLabel(); 
}
