package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.core.Profile;

/**
 * Identifies a profile in the history index; two identities are equal when
 * their profile ids are.
 */
public class ProfileIdentity {

	private final String profileId;

	public ProfileIdentity(Profile profile) {
		this(profile.getProfileId());
	}

	public ProfileIdentity(String profileId) {
		this.profileId = profileId;
	}

	public String getProfileId() {
		return profileId;
	}

	public boolean equals(Object obj) {
		return obj instanceof ProfileIdentity && profileId.equals(((ProfileIdentity) obj).profileId);
	}

	public int hashCode() {
		return profileId.hashCode();
	}

	public String toString() {
		return profileId;
	}
}
