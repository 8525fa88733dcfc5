package com.ibm.cic.agent.core.api;

/**
 * Passed to PostSessionExtender after a session; getProfile is null for operations on the agent
 * profile.
 */
public interface IPostSessionContext {
	
	/**
	 * @return Agent currently executing a session 
	 */
	public IAgent getAgent();
	
	/**
	 * @return Profile which is the target of the operation, or null if operation is on the Agent Profile 
	 */
	public IProfile getProfile();
	
	/**
	 * Get all the AgentJobs which have been requested to be processed
	 * 
	 * @return Array of jobs 
	 */
	public IAgentJob[] getJobs();
}
