package com.ibm.cic.agent.core;

/**
 * Adding and removing listeners for each kind of install, uninstall and fetch event.
 */
public interface IAgentObserverRegistrar {

	/**
	 * Adds a listener for install session events
	 */
	void addInstallSessionListener(IAgentEventManager.AgentSessionListener listener);

	/**
	 * Removes a listener added with addInstallSessionListener.
	 */
	void removeInstallSessionListener(IAgentEventManager.AgentSessionListener listener);

	/**
	 * Adds a listener for offering or fix install events
	 */
	void addInstallOfferingOrFixListener(IAgentEventManager.AgentJobListener jobListener);

	/**
	 * Removes a listener added with addInstallOfferingOrFixListener.
	 */
	void removeInstallOfferingOrFixListener(IAgentEventManager.AgentJobListener jobListener);

	/**
	 * Adds a listener for uninstall session events
	 */
	void addUninstallSessionListener(IAgentEventManager.AgentSessionListener listener);

	/**
	 * Removes a listener added with addUninstallSessionListener.
	 */
	void removeUninstallSessionListener(IAgentEventManager.AgentSessionListener listener);

	/**
	 * Adds a listener for offering or fix uninstall events
	 */
	void addUninstallOfferingOrFixListener(IAgentEventManager.AgentJobListener jobListener);

	/**
	 * Counterpart of addUninstallOfferingOrFixListener; the method name is spelled as it stands.
	 */
	void removeUnistallOfferingOrFixListener(IAgentEventManager.AgentJobListener jobListener);
	
	
	/**
	 * Adds a listener for begin fetch events
	 */
	void addBeginFetchOfferingOrFixListener(IAgentEventManager.BeginFetchListener jobListener);
	
	/**
	 * Removes a listener added with addBeginFetchOfferingOrFixListener.
	 */
	void removeBeginFetchOfferingOrFixListener(IAgentEventManager.BeginFetchListener jobListener);
	
	/**
	 * Adds a listener for fetch completed events
	 */
	void addFetchCompletedOfferingOrFixListener(IAgentEventManager.FetchCompletedListener jobListener);
	
	/**
	 * Removes a listener added with addFetchCompletedOfferingOrFixListener.
	 */
	void removeFetchCompletedOfferingOrFixListener(IAgentEventManager.FetchCompletedListener jobListener);

}
