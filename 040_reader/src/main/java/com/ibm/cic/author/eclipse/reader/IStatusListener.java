package com.ibm.cic.author.eclipse.reader;

import org.eclipse.core.runtime.IStatus;

/**
 * Listener told of every status the metadata generator logs.
 */
public interface IStatusListener {

	/**
	 * Called for each logged status.
	 * @param status the logged status
	 */
	public void logStatus(IStatus status);
}
