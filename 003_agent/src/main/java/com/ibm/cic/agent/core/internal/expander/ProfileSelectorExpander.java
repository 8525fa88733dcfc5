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
		// Selectors are evaluated against all of the profile's data; the effect of the false flag
		// is defined by SelectorContext.
		return new SelectorContext(profile.getAllData(), false);
	}
}
