package com.ibm.cic.agent.core.api;

/**
 * The kind of a job (install, update, modify, rollback, uninstall) as handed
 * to location checks.
 */
public interface IAgentJobType {
}
