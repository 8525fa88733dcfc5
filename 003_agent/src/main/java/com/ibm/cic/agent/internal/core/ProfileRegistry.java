package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * The profiles of the install registry, by id, with the registry's own
 * properties.
 */
public interface ProfileRegistry {

	Profile getProfile(String id);

	void addProfile(Profile profile);

	void removeProfile(Profile profile);

	/**
	 * @return the profiles in the order they were added
	 */
	Profile[] getProfiles();

	/** @return the profile installed in the location, or null */
	Profile getProfileByInstallLocation(String installLocation);

	/** @return the profiles in which an offering or fix with the id is installed */
	List getProfilesByOfferingOrFixId(String offeringOrFixId);

	LinkedProperties getProperties();

	String getProperty(String key);

	IStatus setProperty(String key, String value);

	void removeProperty(String key);
}
