/*
 * An InstallOfferingJob typed UPDATE_JOB that also holds a second offering, updatedOffering, which
 * unresolve releases too.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.RepositoryUtils;

public class UpdateOfferingJob extends InstallOfferingJob{

	private IOffering updatedOffering;

	
	public UpdateOfferingJob(Profile profile, IOffering offering, IOffering updatedOffering) {
		// Chains to the two-argument constructor so the job type is set in one place;
		// updatedOffering stays null unless it is assigned here or through the setter.
		this(profile, offering);
		
		this.updatedOffering = updatedOffering;
	}
	
	public UpdateOfferingJob(Profile profile, IOffering offering) {
		super(AgentJob.AgentJobType.UPDATE_JOB, profile, offering);
	}
	
	/**
	 * @return the updatedOffering
	 */
	public IOffering getUpdatedOffering() {
		return updatedOffering;
	}
	
	/**
	 * @param offering the updatedOffering to set
	 */
	public void setUpdatedOffering(IOffering offering) {
		updatedOffering = offering;
	}
	
	@Override
	public void unresolve() {
		// Superclass state is unresolved first, then the held updatedOffering.
		super.unresolve();
		RepositoryUtils.unresolve(updatedOffering);
	}
}
