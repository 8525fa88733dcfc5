/*
 * Describes a job that installs one offering or fix, optionally into a given profile and with
 * chosen features, and can carry an offering already installed that the new one relates to.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.RepositoryUtils;

public class InstallJob extends AbstractJob {

    /**
     * Stays null until set, so getExistingOffering returns null for jobs that never set it.
     */
    private IOffering existingOffering = null;
    
    public InstallJob(IOfferingOrFix offeringOrFix) {
        super(AgentJob.AgentJobType.INSTALL_JOB, offeringOrFix);
    }
    
    public InstallJob(Profile profile, IOfferingOrFix offeringOrFix) {
        super(AgentJob.AgentJobType.INSTALL_JOB, profile, offeringOrFix);
    }

	public InstallJob(Profile profile, IOfferingOrFix offeringOrFix,
			IFeature[] features) {
        super(AgentJob.AgentJobType.INSTALL_JOB, profile, offeringOrFix, features);
	}

	/**
	 * Lets subclasses pass their own job type instead of INSTALL_JOB.
	 */
	public InstallJob(AgentJob.AgentJobType type, Profile profile, IOfferingOrFix offeringOrFix) {
		super(type, profile, offeringOrFix);
	}


	public IOffering getExistingOffering() {
        return existingOffering;
    }
    
    public void setExistingOffering(IOffering existingOffering) {
        this.existingOffering = existingOffering;
    }
    
    /**
     * @return the job's offering when it is a PEK offering, else null
     */
    public IOffering getPEKOffering() {
        IOffering offering = getOffering();
        return LicenseUtils.isPEKOffering(offering) ? offering : null;
    }

    /**
     * The existing offering is unresolved along with the job's own state, so both must be resolved
     * again before reuse.
     */
    public void unresolve() {
        super.unresolve();
        RepositoryUtils.unresolve(existingOffering);
    }
}
