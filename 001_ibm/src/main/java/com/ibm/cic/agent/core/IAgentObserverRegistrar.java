package com.ibm.cic.agent.core;

/**
 * Observers that extend this interface can be registered/removed through the methods provided in this interface.
 */
public interface IAgentObserverRegistrar {

	/**
	 * Adds a listener that will be called to handle the install session operations that must
	 * occur before the installation of Agent jobs and after the
	 * installation of Agent jobs.
	 * @param listener to be added
	 */
	public void addInstallSessionListener(IAgentEventManager.AgentSessionListener listener);
	
	/**
	 * This method removes a session listener if the listener was
	 * previously registered
	 * @param listener to be removed
	 * Removing a session that was not previously registered is a no-op
	 */
	public void removeInstallSessionListener(IAgentEventManager.AgentSessionListener listener);
	
	/**
	 * Adds a listener that will be called to handle the iu operations that must occur prior to the
	 * installation of an iu.
	 * @param listener to be added
	 */
	public void addInstallOfferingOrFixListener(IAgentEventManager.AgentJobListener listener);
	
	/**
	 * This method removes a iu listener if the listener was previously
	 * registered
	 * @param listener to be removed
	 * Removing a  iu listener that was not previously registered is a no-op
	 */
	public void removeInstallOfferingOrFixListener(IAgentEventManager.AgentJobListener listener);
	
	/**
	 * Adds a listener that will be called to handle the uninstall session operations 
	 * that must occur before the uninstallation of Agent jobs.
	 * @param listener to be added
	 */
	public void addUninstallSessionListener(IAgentEventManager.AgentSessionListener listener);
	
	/**
	 * This method removes a session listener if the listener was previously
	 * registered
	 * @param listener to be removed
	 * Removing a session that was not previously registered is a no-op
	 */
	public void removeUninstallSessionListener(IAgentEventManager.AgentSessionListener listener);
	
	/**
	 * Adds a listener that will be called to handle the iu operations that must
	 * occur prior to the uninstall
	 * @param listener to be added
	 */
	public void addUninstallOfferingOrFixListener(IAgentEventManager.AgentJobListener listener);
	
	/**
	 * This method removes a iu listener if the listener was previously registered
	 * @param listener to be removed
	 * Removing a iu listener that was not previously registered is a no-op
	 */
	public void removeUnistallOfferingOrFixListener(IAgentEventManager.AgentJobListener listener);
}
