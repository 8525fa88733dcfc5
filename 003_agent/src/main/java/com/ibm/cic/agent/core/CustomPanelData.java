/*
 * Gives custom panels the jobs of the current operation, both all jobs and those of one profile,
 * together with the agent singleton, both directly and through getAdapter. getProfile takes the
 * profile of the first profile job and returns null instead when that profile is of the self kind.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;

import org.eclipse.core.runtime.IAdaptable;

public class CustomPanelData implements ICustomPanelData, IAdaptable {
	private final IAgentJob[] allJobs;
	private final IAgentJob[] profileJobs;

	public CustomPanelData(IAgentJob[] allJobs, IAgentJob[] profileJobs) {
		this.allJobs = allJobs;
		this.profileJobs = profileJobs;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (IAgent.class.equals(adapter))
			return getAgent();
		if (IAgentObserverRegistrar.class.equals(adapter))
			return Agent.getInstance().getEventManager();
		// Both array types map to the profile jobs, not to all jobs; any other class gives null.
		if (IAgentJob[].class.equals(adapter)
				|| AgentJob[].class.equals(adapter))
			return getProfileJobs();
		return null;
	}

	@Override
	public IAgent getAgent() {
		return Agent.getInstance();
	}

	@Override
	public IAgentJob[] getAllJobs() {
		return allJobs;
	}

	@Override
	public IAgentJob[] getProfileJobs() {
		return profileJobs;
	}

	@Override
	public IProfile getProfile() {
		IAgentJob[] jobs = getProfileJobs();
		// A null or empty profile job array gives no profile.
		if (jobs != null && jobs.length > 0) {
			IProfile profileInJob = jobs[0].getAssociatedProfile();
			// the agent's own profile is not exposed to custom panels
			if (profileInJob.getProfileKind().equals("self")) //$NON-NLS-1$
				return null;
			return profileInJob;
		}
		return null;
	}
}
