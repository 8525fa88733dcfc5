/*
 * Marker interface extending ICommand for listing installed packages; adds no methods.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.internal.headless.ICommand;

public interface IListInstalledPackagesCommand extends ICommand {

}
