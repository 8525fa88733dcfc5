package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.repository.listeners.RepositoryGroupEvent;

/**
 * Sends the repositories added to and removed from a group to the group's listeners.
 */
public interface IRepositoryGroupPublisher {

	void publishEvent(RepositoryGroupEvent event);
}
