package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IStatus;

/**
 * The engine that runs the install phases of the agent.
 */
public interface IAgentEngine {

	IStatus start();

	IStatus stop();

	String getName();
}
