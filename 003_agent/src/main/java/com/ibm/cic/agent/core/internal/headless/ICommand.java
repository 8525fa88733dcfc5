package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.utils.XMLWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * One command of an agent input (response file). The execution point is a bit
 * mask; {@link IInput#executeCommands(Agent, int, IProgressMonitor)} runs the
 * commands whose point shares a bit with the requested one.
 */
public interface ICommand {

	IStatus execute(Agent agent, IProgressMonitor monitor);

	int getExecutionPoint();

	int getWeight();

	void setInput(IInput input);

	IInput getInput();

	void save(XMLWriter writer, boolean maskSensitiveAttrs);

	void normalizeLocations(IInput.ILocationNormalizer normalizer);

	boolean needAccessRepositories();
}
