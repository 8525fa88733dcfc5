package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IInstallationContext;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to locate contexts that match given matching data. The matching data is in the
 * form of a context object.
 */
public class ContextLocator {

	/**
	 * Finds all contexts that match the passed in context matching data.
	 * @param contextData context data to use for searching
	 * @return a set of matching contexts, never <code>null</code>
	 */
	public Set findMatchingContexts(IInstallationContext contextData) {
		// The same HashSet is filled by every profile, so a context matched more than once appears
		// once.
		HashSet contexts = new HashSet(4);
		Profile[] profiles = Agent.getInstance().getProfiles();
		for (int index = 0; index < profiles.length; index++) {
			profiles[index].findMatchingContexts(contextData, contexts);
		}
		return contexts;
	}

	/**
	 * Finds all contexts that match the passed in context matching data for the specified profile.
	 * @param contextData context data to use for searching
	 * @param profile profile to search in
	 * @return a set of matching contexts, never <code>null</code>
	 */
	public Set findMatchingContexts(IInstallationContext contextData,
			Profile profile) {
		HashSet contexts = new HashSet(2);
		profile.findMatchingContexts(contextData, contexts);
		return contexts;
	}

}
