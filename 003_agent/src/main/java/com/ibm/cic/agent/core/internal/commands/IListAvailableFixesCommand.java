/*
 * Marker interface extending ICommand for listing available fixes; adds no methods.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.internal.headless.ICommand;

public interface IListAvailableFixesCommand extends ICommand {
}
