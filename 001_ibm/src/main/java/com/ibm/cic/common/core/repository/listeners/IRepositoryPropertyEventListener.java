package com.ibm.cic.common.core.repository.listeners;

/**
 * Receives the changes of a repository: name, open, writable, content and files.
 */
public interface IRepositoryPropertyEventListener extends IRepositoryEventListener {

	public void repositoryPropertyEventOccurred(RepositoryEventProperty event);
}
