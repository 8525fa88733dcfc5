package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * Base class for agent jobs that can carry an install location.
 */
abstract public class AbstractJob extends AgentJob {

	private String installLocation;

	public AbstractJob(AgentJobType a_jobType, IOfferingOrFix offering) {
		this(a_jobType, null, offering);
	}

	/**
	 * Create a new job. If no profile is given, the agent profile is used.
	 * 
	 * @param a_jobType
	 * @param a_profile
	 * @param offering
	 */
	public AbstractJob(AgentJobType a_jobType, Profile a_profile, IOfferingOrFix offering) {
		// The profile passed up may be null here; it is replaced just below, so anything the
		// superclass constructor derives from the profile sees null.
		super(a_jobType, offering, a_profile);

		// fall back to the agent profile when none is given
		if (a_profile == null) {
			// After construction getProfile is never null for jobs built through this constructor
			// or the two-argument one.
			a_profile = Agent.getInstance().getNonNullAgentProfile();
			super.setProfile(a_profile);
		}
	}

	/**
	 * Create a new job for the given features.
	 * 
	 * @param a_jobType
	 * @param a_profile
	 * @param offering
	 * @param features
	 */
	public AbstractJob(AgentJobType a_jobType, Profile a_profile, IOfferingOrFix offering,
			IFeature[] features) {
		// Unlike the other constructor, a null profile is passed through unchanged here.
		super(a_jobType, offering, a_profile, features);
	}

	/**
	 * Get the install location for the offering.
	 * 
	 * @return the install location, or null if not set
	 */
	public String getInstallLocation() {
		return installLocation;
	}

	/**
	 * Set the install location.
	 */
	public void setInstallLocation(String a_installLocation) {
		this.installLocation = a_installLocation;
	}

}
