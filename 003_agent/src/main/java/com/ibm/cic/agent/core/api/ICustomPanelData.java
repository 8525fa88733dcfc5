package com.ibm.cic.agent.core.api;

/**
 * Interface to custom panel data. An instance of this represents the agent and
 * jobs that were specified in the IM command.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 *              Clients should obtain implementations from the IM User
 *              Interface.
 */
public interface ICustomPanelData {
	/**
	 * @return agent
	 */
	public IAgent getAgent();

	/**
	 * @return profile, or null if agent profile
	 */
	public IProfile getProfile();

	/**
	 * @return jobs for current profile
	 */
	public IAgentJob[] getProfileJobs();

	/**
	 * @return all jobs
	 */
	public IAgentJob[] getAllJobs();
}
