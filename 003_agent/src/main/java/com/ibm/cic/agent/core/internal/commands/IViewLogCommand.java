/*
 * Marker interface extending ICommand for a log-viewing command; adds no methods.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.internal.headless.ICommand;

public interface IViewLogCommand extends ICommand {

}
