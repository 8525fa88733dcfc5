/*
 * Exit action that first flags the agent for relaunch through the AgentRelaunch singleton, then
 * performs the inherited exit.
 */
package com.ibm.cic.agent.internal.console.actions;

import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.manager.IConManager;

public class ConActionRestartAgent
    extends ConActionExit
{
	@Override
	public void run(IConManager a_conManager)
	{
		AgentRelaunch.getInstance().setNeedsRelaunch(true);
		super.run(a_conManager);
	}
}
