package com.ibm.cic.agent.core.internal.headless;

/**
 * Lists, adds or removes the repositories of the preferences.
 */
public interface IRepositoryCommand extends ICommand {

	int getCommandType();

	void addRepository(String rep);
}
