package com.ibm.cic.author.ros.extension.internal.jobs;

import com.ibm.cic.author.ros.extension.internal.utils.StatusSet;

/**
 * Handles status feedback from running items
 */
public interface IStatusFeedbackHandler{
	/**
	 * Allows a runner to provide feedback from an incremental block of work, and
	 * allow feedback before continuing. This method must block until it is ready to 
	 * return 
	 * @param status the collaborated status from all of the current blocks of work. If the status
	 * is okay, this will not be called. 
	 * @param stepMsg any message to display for the step that produced the status, or null
	 * @return true if the work can continue, false if not
	 */
	public abstract boolean onStatusUpdate(StatusSet status, String stepMsg);
}
