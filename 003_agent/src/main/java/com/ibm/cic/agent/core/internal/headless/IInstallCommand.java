package com.ibm.cic.agent.core.internal.headless;

/**
 * Install command; each addOffering overload differs only in how fixes or license acceptance are
 * given.
 */
public interface IInstallCommand extends IAbstractInstallCommand {
	void addOffering(String offeringId, String version, String profileId, String installLocation, InstallFixesAction installFixesAttribute);

	/**
	 * Takes two fix actions for the same offering.
	 */
	void addOffering(String offeringId, String version, String profileId, String installLocation, InstallFixesAction fixesAction, InstallFixesAction otherInstallFixesAction );

	void addOffering(String offeringId, String version, String profileId, String installLocation, boolean acceptLicense);
}
