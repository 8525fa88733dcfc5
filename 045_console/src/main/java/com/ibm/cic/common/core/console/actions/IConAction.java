package com.ibm.cic.common.core.console.actions;

import com.ibm.cic.common.core.console.manager.IConManager;

/**
 * User actions supported by UI code, performed by the console manager (<em>apply</em>).
 */
public interface IConAction {

	/**
	 * Invoked with the manager that performs page navigation for the chosen entry.
	 */
	void run(IConManager a_conManager);

}
