package com.ibm.cic.agent.core.internal.headless;

/**
 * Install command; each addOffering overload differs only in how fixes or the selection are
 * given.
 */
public interface IInstallCommand extends IAbstractInstallCommand {
	void addOffering(String offeringId, String version, String profileId, String features, InstallFixesAction installFixesAttribute);

	/**
	 * Takes the fixes to install and the fixes to show for the same offering.
	 */
	void addOffering(String offeringId, String version, String profileId, String features, InstallFixesAction installFixes, InstallFixesAction showFixes);

	void addOffering(String offeringId, String version, String profileId, String features, boolean selected);
}
