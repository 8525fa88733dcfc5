/*
 * Headless command for one agent preference, given through setValue as a name and value pair.
 */
package com.ibm.cic.agent.core.internal.headless;

/**
 * Command to set agent preferences.
 * 
 */
public interface IPreferenceCommand extends ICommand {

    public void setValue(String name, String value);

    public String getPreferenceName();
    
    public String getPreferenceValue();
}
