package com.ibm.cic.agent.core.internal.headless;

/**
 * Command to install all offerings.
 * 
 */
public interface IInstallAllCommand extends ICommand {


}
