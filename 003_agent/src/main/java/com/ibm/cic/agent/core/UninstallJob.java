/*
 * Declares an AbstractJob of type UNINSTALL_JOB for one offering or fix on a profile, either for
 * the whole offering or for the given features only.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOfferingOrFix;

public class UninstallJob extends AbstractJob{

	public UninstallJob(Profile profile, IOfferingOrFix offeringOrFix) {
		super(AgentJob.AgentJobType.UNINSTALL_JOB, profile, offeringOrFix);
	}
	
	public UninstallJob(Profile profile, IOfferingOrFix offeringOrFix, IFeature[] features) {
		super(AgentJob.AgentJobType.UNINSTALL_JOB, profile, offeringOrFix, features);
	}
}
