/*
 * Declares the update-all command, narrowed by profiles, install locations and which fixes to
 * install.
 */
package com.ibm.cic.agent.core.internal.headless;

/**
 * Updates every installed package.
 */
public interface IUpdateAllCommand extends ICommand {

	int getCommandType();

	void addProfile(String profileId);

	void addInstallLocation(String installLocation);

	void addInstallFixesAttribute(InstallFixesAction installFixes);
}
