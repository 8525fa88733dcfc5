package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IOffering;

/**
 * Reference to an offering in a repository. An offering reference can be an
 * update to another offering, see isUpdate.
 * 
 */public interface IOfferingReference extends IOffering {

	/**
	 * Key under which the recommended flag is stored with get and put.
	 */
	String RECOMMENDED = "recommended"; //$NON-NLS-1$

	/**
	 * @return the value for the given key
	 * @param key
	 */
	public String get(String key);

	/**
	 * Sets a value for a key, can be overridden.
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, String value);

	/**
	 * Returns whether this repository reference has an iam.properties that
	 * <B>explicitly</B> indicated that the user recommends this package
	 * 
	 * @return boolean
	 */
	public boolean isRecommended();

	/**
	 * Sets the recommend value of this reference to this repository
	 * 
	 * @param b
	 */
	public void setRecommended(boolean b);

	/**
	 * Returns the offering this offering reference points to. The offering
	 * will usually be resolved against a repository.
	 * 
	 * @return offering
	 */
	public IOffering getOffering();

	/**
	 * @return a flag indicating whether this offering has an iam property
	 *         indicating this offering is acting like an update
	 */
	public boolean isUpdate();

	/**
	 * Unsets that identification that an offering in a reference is an update
	 */
	public void unsetUpdate();

	/**
	 * @return a full version string for the minimum offering this update can
	 *         apply to
	 */
	public String getBaseOfferingVersion();

	/**
	 * Sets the identification for the minimum offering this update can apply
	 * to
	 * 
	 * @param baseOfferingVersion
	 */
	public void setBaseOfferingVersion(String baseOfferingVersion);

	/**
	 * @return a string, usually a version to be displayed in the UI for the
	 *         minimum offering this update can apply to
	 */
	public String getBaseOfferingDisplayVersion();

	/**
	 * Sets the identification for the minimum offering this update can apply
	 * to
	 * 
	 * @param baseOfferingDisplayVersion
	 */
	public void setBaseOfferingDispalayVersion(
			String baseOfferingDisplayVersion);

	/**
	 * @return the identification for the minimum offering this update can apply
	 *         to, this can be used instead of the version string
	 */
	public String getBaseOfferingId();

	/**
	 * Sets the identification for the minimum offering this update can apply
	 * to, this can be used instead of the version string
	 * 
	 * @param baseOfferingId
	 */
	public void setBaseOfferingId(String baseOfferingId);

}
