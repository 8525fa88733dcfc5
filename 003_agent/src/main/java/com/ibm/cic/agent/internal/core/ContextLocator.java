/*
 * Collects the installation contexts that match the given data into one set, either across every
 * profile the agent knows or within one given profile. Each profile adds its matches to the shared
 * set, so a context that several profiles report appears once.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IInstallationContext;

import java.util.HashSet;
import java.util.Set;

public class ContextLocator {
	public Set findMatchingContexts(IInstallationContext contextData) {
		HashSet contexts = new HashSet(4);
		Profile[] profiles = Agent.getInstance().getProfiles();
		for (Profile profile : profiles) {
			profile.findMatchingContexts(contextData, contexts);
		}
		return contexts;
	}

	public Set findMatchingContexts(IInstallationContext contextData, Profile profile) {
		HashSet contexts = new HashSet(2);
		profile.findMatchingContexts(contextData, contexts);
		return contexts;
	}
}
