package com.ibm.cic.agent.core.internal.headless;

/**
 * Install command that takes license acceptance and how fixes are installed.
 */
public interface IInstallAllCommand extends IAcceptLicenseCommand {

	/**
	 * Adds the fixes.
	 *
	 * @param fixesAction the fixes action
	 */
	void addInstallFixesAttribute(InstallFixesAction fixesAction);

}
