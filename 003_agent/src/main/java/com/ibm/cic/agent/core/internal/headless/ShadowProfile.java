package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.Iterator;
import java.util.Map;

/**
 * Profile object used during headless operations. It carries a copy of
 * the install location and data of an existing profile and keeps a
 * reference to that profile.
 */
public class ShadowProfile extends Profile {
	
	/** the live Profile this object represents */
	private Profile existingProfile = null;
	
	public ShadowProfile(Profile profile){
		// The kind is forced to "product" whatever the source profile's kind is.
		super(profile.getProfileId(), "product", profile.isDataPartitioned());
		
		setInstallLocation(profile.getInstallLocation());
		
		LinkedProperties allData = profile.getAllData();
		// Entries are copied one by one, so later changes here do not write into the source
		// profile's data.
		for (Iterator it = allData.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			setData((String) entry.getKey(), (String) entry.getValue());			
		}
	
		// Set last, only in this constructor; the other constructor leaves it null.
		existingProfile = profile;
	}

	/**
	 * Builds a profile with no existing counterpart, so getExistingProfile returns null.
	 */
	public ShadowProfile(String profileId, String location){
		super(profileId, "product");
		setInstallLocation(location);
	}

	/**
	 * The real profile this mock object represents
	 */
	public Profile getExistingProfile() {
		return existingProfile;
	}
	
}
