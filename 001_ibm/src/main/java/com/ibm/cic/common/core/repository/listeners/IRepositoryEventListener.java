package com.ibm.cic.common.core.repository.listeners;

/**
 * A listener that can be registered with a repository; the sub-interfaces say which events it
 * receives.
 */
public interface IRepositoryEventListener {
}
