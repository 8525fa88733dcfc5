package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.expander.SelectorExpander;
import com.ibm.cic.common.core.model.utils.SelectorContext;

public class ProfileSelectorExpander extends SelectorExpander {
	private final Profile profile;

	public ProfileSelectorExpander(Profile profile) {
		this.profile = profile;
	}
	
	public Profile getProfile() {
		return profile;
	}
	
	protected SelectorContext createSelectorContext() {
		// The agent's context evaluates selectors against all of the profile's data, variable
		// selectors against the profile itself, and adapts to the profile.
		return new com.ibm.cic.agent.core.internal.expander.SelectorContext(profile);
	}
}
