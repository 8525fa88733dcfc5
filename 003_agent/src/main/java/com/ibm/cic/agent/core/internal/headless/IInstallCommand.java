package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOfferingOrFix;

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

    /**
     * Adds an offering with the given features for the given profile.
     * 
     * @param offering
     * @param profile
     * @param features
     */
    void addOffering(IOfferingOrFix offering, Profile profile, IFeature[] features);
}
