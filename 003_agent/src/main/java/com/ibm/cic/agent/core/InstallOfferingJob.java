/*
 * Install job that takes only a full offering, not a fix.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;

public class InstallOfferingJob extends InstallJob {

	public InstallOfferingJob(IOffering offering) {
		super(offering);
	}

	public InstallOfferingJob(AgentJob.AgentJobType type, Profile profile, IOffering offering) {
		super(type, profile, offering);
	}

}
