/*
 * A rollback job that returns a profile to a given offering or fix and can also hold the offering
 * being rolled back from.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.RepositoryUtils;

public class RollbackJob extends AbstractJob {

	private IOffering rollbackFrom;

	public RollbackJob(Profile profile, IOfferingOrFix rollbackTo) {
		super(AgentJob.AgentJobType.ROLLBACK_JOB, profile, rollbackTo);
	}

	public RollbackJob(Profile profile, IOfferingOrFix rollbackTo, IOffering rollbackFrom) {
		super(AgentJob.AgentJobType.ROLLBACK_JOB, profile, rollbackTo);
		setRollbackFromOffering(rollbackFrom);
	}

	public IOffering getRollbackFromOffering() {
		return rollbackFrom;
	}

	public void setRollbackFromOffering(IOffering rollbackFrom) {
		this.rollbackFrom = rollbackFrom;
	}

	@Override
	public void unresolve() {
		super.unresolve();
		RepositoryUtils.unresolve(rollbackFrom);
	}
}
