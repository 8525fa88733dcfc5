package com.ibm.cic.agent.core.api;

/**
 * One install, update, modify, rollback or uninstall job as seen by extensions.
 */
public interface IAgentJob {

	IProfile getAssociatedProfile();
}
