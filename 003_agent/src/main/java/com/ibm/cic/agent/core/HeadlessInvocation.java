/*
 * Decides from parsed options whether the agent should run headless, and runs the headless
 * application for a given agent.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.application.HeadlessApplication;

public class HeadlessInvocation {

	public static boolean isHeadlessInvocation(CmdOptions cmdOptions) {
		String[] silentOptions = {"-silent", "-initializeAgentData", "<InstallDataFile>"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i=0; i<silentOptions.length; ++i){
			// Any one of the three options being present is enough.
			if (cmdOptions.getValue(silentOptions[i]) != null){
				return true;
			}
		}
		return false;
	}

	public static Object runHeadlessApplication(Agent agent, Object arguments) {
		HeadlessApplication headlessApplication =  new HeadlessApplication();
		headlessApplication.setAgent(agent);
		// The arguments must be a String[], or the cast throws ClassCastException.
		return headlessApplication.run((String[]) arguments);
	}

}
