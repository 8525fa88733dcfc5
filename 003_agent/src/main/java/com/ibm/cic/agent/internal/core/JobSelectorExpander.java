/*
 * Fills a profile-selector expander with the offerings and fixes of jobs that all target one
 * profile, and keeps the job array so callers can get it back.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.expander.ProfileSelectorExpander;

import java.util.List;

public class JobSelectorExpander extends ProfileSelectorExpander {
	private final AgentJob[] jobs;
	
	public JobSelectorExpander(Profile profile, List jobs) {
		// The list must hold only AgentJob elements, or toArray throws ArrayStoreException.
		this(profile, (AgentJob[]) jobs.toArray(new AgentJob[jobs.size()]));
	}
	
	public JobSelectorExpander(Profile profile, AgentJob[] jobs) {
		super(profile);
		this.jobs = jobs;
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			assert profile.equals(job.getProfile());
			AgentJob.AgentJobType type = job.getType();
			// Install, modify, update and rollback jobs add their offering with its features, or
			// their fix when they have no offering. Uninstall jobs add nothing. Any other type
			// fails the assertion when assertions are enabled.
			if (type.isInstall() || type.isModify() || type.isUpdate() || type.isRollback()) {
				if (job.getOffering() != null) {
					addOffering(job.getOffering(), job.getFeatures());
				} else {
					addFix(job.getFix());
				}
			} else if (type.isUninstall()) {
				// ignore
			} else {
				assert false : job;
			}
		}
	}
	
	public AgentJob[] getJobs() {
		return jobs;
	}
}
