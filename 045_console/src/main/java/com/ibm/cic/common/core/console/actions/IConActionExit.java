package com.ibm.cic.common.core.console.actions;

/**
 * User actions supported by UI code, performed by the console manager (<em>apply</em>).
 */
public interface IConActionExit extends IConAction {

	/**
	 * True asks the manager to end after this action runs.
	 */
	boolean shouldExit();

}
