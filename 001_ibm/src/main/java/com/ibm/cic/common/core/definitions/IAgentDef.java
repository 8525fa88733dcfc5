package com.ibm.cic.common.core.definitions;

/**
 * Marks the agent's definitions (the agent class implements it).
 */
public interface IAgentDef {
}
