/*
 * Uninstall command type that shares the install command contract unchanged.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IUninstallCommand extends IInstallCommand {

    
}
