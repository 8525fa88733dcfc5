package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Inputs for an IDependencyExtender. The profile may be null, and the uninstalled array is empty
 * rather than null.
 */
public interface IDependencyValidationContext extends IAdaptable {

	/**
	 * @return true if the profile is the new empty profile we are creating
	 */
	public boolean isProfilePreliminary();

	/**
	 * @return profile/null
	 */
	public IProfile getProfile();

	/**
	 * @return substituting new offerings
	 */
	public IOfferingOrFix[] getResultingOfferingsOrFixes();

	/**
	 * @return substituting uninstalled old offerings or empty array
	 */
	public IOfferingOrFix[] getUninstalledOfferingsOrFixes();

}
