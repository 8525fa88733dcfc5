/*
 * Marker interface extending ICommand for listing installation directories; adds no methods.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.internal.headless.ICommand;

public interface IListInstallationDirectoriesCommand extends ICommand {

}
