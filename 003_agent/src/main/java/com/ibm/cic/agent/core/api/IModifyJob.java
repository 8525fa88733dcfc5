package com.ibm.cic.agent.core.api;

import java.util.List;

/**
 * A job that adds features to or removes features from an installed offering.
 */
public interface IModifyJob {

	/**
	 * Fills the two lists with the features the job adds and removes,
	 * compared with the features installed now.
	 */
	void determineFeaturesToAddRemove(IAgent agent, List featuresToAdd, List featuresToRemove);
}
