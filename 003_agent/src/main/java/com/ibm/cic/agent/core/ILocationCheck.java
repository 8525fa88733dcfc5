package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface ILocationCheck {

	/**
	 * Checks the location of the profile for the given job type
	 */
	public IStatus run (Profile profile, AgentJob.AgentJobType jobType, IProgressMonitor monitor);
	
}
