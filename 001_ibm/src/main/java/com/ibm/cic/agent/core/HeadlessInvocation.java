package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.application.HeadlessApplication;

public class HeadlessInvocation {

	/**
	 * Determines whether the arguments specified start the headless mode
	 * @param arguments -
	 *            arguments to parse
	 * @return - <code>true</code> if the arguments indicate headless mode.
	 *         <code>false</code> otherwise
	 */
	public static boolean isHeadlessInvocation(Object arguments) {
		boolean headless = false;
		String[] args = null;
		// Anything other than a String array, including null, is treated as not headless.
		if (arguments instanceof String[]) {
			args = (String[]) arguments;
		}
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				// The first match ends the scan. Either flag alone turns on headless mode, and the
				// comparison is exact and case-sensitive.
				if ("-silent".equals(arg) || "-initializeAgentData".equals(arg)) { //$NON-NLS-1$ //$NON-NLS-2$
					headless = true;
					break;
				}
			}
		}
		return headless;
	}

	/**
	 * Runs Agent headless.
	 * 
	 * @param agent
	 *            the agent to run the headless application with
	 * @param arguments
	 *            arguments to Agent
	 * @return the result of the headless application run
	 * @see HeadlessInvocation#isHeadlessInvocation(Object)
	 */
	public static Object runHeadlessApplication(final Agent agent, Object arguments) {
		HeadlessApplication headlessApplication = new HeadlessApplication();
		headlessApplication.setAgent(agent);
		return headlessApplication.run(arguments);
	}
}
