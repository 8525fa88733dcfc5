package com.ibm.cic.agent.core.ds;

import com.ibm.cic.agent.core.IHeadlessApplication;

import org.eclipse.core.runtime.IStatus;

/**
 * Service that drives console-mode interaction for a headless application.
 */
public interface ConsoleManagerService {
	
	/**
	 * Prompts the user to enter the data location
	 */
	int promptForDataLocation();
	
	/**
	 * Starts the console prompter
	 * @param input
	 */
	IStatus start(IHeadlessApplication input);
}
