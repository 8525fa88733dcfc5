package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

/**
 * An AgentJob to install a fix, which keeps track of the updated offering.
 */
public class InstallFixJob extends InstallJob {
	private IOffering updatedOffering;
	
	public InstallFixJob(IFix fix) {
		super(fix);
	}
	
	public InstallFixJob(Profile profile, IFix fix) {
		super(profile, fix);
	}

	public IOffering getUpdatedOffering() {
		return updatedOffering;
	}
	
	public void setUpdatedOffering(IOffering updatedOffering) {
		this.updatedOffering = updatedOffering;
	}	
}
