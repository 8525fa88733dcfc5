/*
 * Contract for a headless application: it is given the agent, and it runs on an input and an
 * argument string.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.internal.headless.IInput;

import org.eclipse.core.runtime.IStatus;

public interface IHeadlessApplication {
	public IStatus run(IInput input, String appArgs);

	public void setAgent(Agent instance);
}
