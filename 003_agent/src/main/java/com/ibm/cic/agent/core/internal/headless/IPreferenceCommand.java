package com.ibm.cic.agent.core.internal.headless;

/**
 * Read only name and value of one preference.
 */
public interface IPreferenceCommand extends ICommand {
	String getPreferenceName();

	String getPreferenceValue();

}
