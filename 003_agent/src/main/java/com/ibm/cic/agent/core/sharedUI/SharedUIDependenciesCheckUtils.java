package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentDependencyCheckerUtil;
import com.ibm.cic.agent.core.AgentJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class SharedUIDependenciesCheckUtils {

	/**
	 * Passes false for all three checker flags; every check below shares this single instance.
	 */
	public final static AgentDependencyCheckerUtil.DependencyCheckerFlags UI_CHECK_FLAGS_FINAL = new AgentDependencyCheckerUtil.DependencyCheckerFlags(false, false, false);

	/**
	 * Checks the offering and fix dependencies of the given jobs across
	 * multiple profiles, using the shared UI check flags.
	 * 
	 * @param allProductJobs the jobs to check
	 * @param monitor an IProgressMonitor to display progress
	 * @return the status of the dependency check
	 */
	public synchronized static IStatus checkDependenciesMultiFinalProfilesPrepareUnprepare(AgentJob[] allProductJobs,
			IProgressMonitor monitor) {
		return AgentDependencyCheckerUtil.checkOfferingFixDependenciesMultipleProfiles(UI_CHECK_FLAGS_FINAL, allProductJobs, monitor);
	}

}
