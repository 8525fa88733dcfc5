package com.ibm.cic.agent.core.console.manager;

import com.ibm.cic.agent.core.IHeadlessApplication;
import com.ibm.cic.agent.core.ds.ConsoleManagerService;
import com.ibm.cic.agent.internal.console.manager.ConManager;

import org.eclipse.core.runtime.IStatus;

/**
 * A façade to console manager functions for the purpose of publishing as an OSGI service
 */
public class ConsoleManager implements ConsoleManagerService {

    @Override
	public IStatus start(IHeadlessApplication a_consoleApp) {
		// Delegates to the static console manager, so every instance of this service shares the
		// same underlying state.
		return ConManager.start(a_consoleApp);
	}

    @Override
	public int promptForDataLocation() {
		return ConManager.promptForDataLocation();

	}

}
