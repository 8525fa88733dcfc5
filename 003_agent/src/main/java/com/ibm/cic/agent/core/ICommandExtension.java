package com.ibm.cic.agent.core;

/**
 * Implementations are looked up by their "command" attribute under commandExtensions.
 */
public interface ICommandExtension {

	/**
	 * called when command is executed.
	 */
	public void start();

}
