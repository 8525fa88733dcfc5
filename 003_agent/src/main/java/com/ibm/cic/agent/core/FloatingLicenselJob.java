/*
 * Defines a floating-license agent job, passing null for both remaining superclass arguments.
 */
package com.ibm.cic.agent.core;

public class FloatingLicenselJob extends AbstractJob {
	public FloatingLicenselJob() {
		super(AgentJob.AgentJobType.FLOATINGLICENSE_JOB, null, null);
	}

}
