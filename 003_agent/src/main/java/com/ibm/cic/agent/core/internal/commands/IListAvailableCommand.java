/*
 * Marker interface extending ICommand for an available-listing command; adds no methods.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.internal.headless.ICommand;

public interface IListAvailableCommand extends ICommand {

}
