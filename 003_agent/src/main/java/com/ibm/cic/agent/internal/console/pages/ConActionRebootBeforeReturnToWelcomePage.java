package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.actions.IConActionExit;
import com.ibm.cic.common.core.utils.RebootRequest;

/**
 * Finish that returns to the welcome page, unless a reboot is needed now: then the session ends
 * so the application can reboot the system.
 */
public class ConActionRebootBeforeReturnToWelcomePage extends ConActionReturnToPreviousPage implements IConActionExit {

	public ConActionRebootBeforeReturnToWelcomePage() {
		super(1);
	}

	public boolean shouldExit() {
		return RebootRequest.shouldRebootNow();
	}
}
