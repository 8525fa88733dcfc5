package com.ibm.cic.agent.internal.core.history;

/**
 * Told about activities that ended in a profile's history.
 */
public interface IHistoryListener {

	void historyUpdated(IActivity[] activities);
}
