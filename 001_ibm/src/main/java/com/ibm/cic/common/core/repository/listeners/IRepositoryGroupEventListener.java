package com.ibm.cic.common.core.repository.listeners;

/**
 * Receives the repositories added to and removed from a repository group.
 */
public interface IRepositoryGroupEventListener extends IRepositoryEventListener {

	public void repositoryGroupEventAddOccurred(RepositoryGroupEventAdd event);

	public void repositoryGroupEventRemoveOccurred(RepositoryGroupEventRemove event);
}
