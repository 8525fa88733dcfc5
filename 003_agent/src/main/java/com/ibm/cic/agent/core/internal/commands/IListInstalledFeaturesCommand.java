/*
 * Marker interface extending ICommand for listing installed features; adds no methods.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.internal.headless.ICommand;

public interface IListInstalledFeaturesCommand extends ICommand {

}
