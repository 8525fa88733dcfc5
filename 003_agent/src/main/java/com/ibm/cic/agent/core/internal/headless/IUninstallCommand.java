/*
 * Uninstall command type that adds one method taking a profile id to the install-command contract.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IUninstallCommand extends IAbstractInstallCommand {

	void refactorAgentProfileId(String profileId);

}
