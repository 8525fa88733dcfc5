/*
 * Command holding one preference as a name and value pair.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IPreferenceCommand extends ICommand {

    public void setValue(String name, String value);

	String getPreferenceName();

	String getPreferenceValue();

}
