/*
 * Lets the user replace the install context's processed job with another job of the same offering
 * id at a different version. The choice stays local until save, which swaps the processed job in
 * the context's selection. Both save and cancel detach this selector from the context.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConDataCtxtInstPackageVersionSelector extends AConDataCtxt {

	ConDataCtxtInst m_installCtxt;
	InstallJob m_selectedJob = null;
	List<InstallJob> m_matchingJobs = null;
	List<String> versions = null;

	ConDataCtxtInstPackageVersionSelector(ConDataCtxtInst installCtxt) {
		m_installCtxt = installCtxt;
		// The current processed job is the initial choice, so saving without a change does nothing
		// when that job is already selected.
		m_selectedJob = m_installCtxt.getProcessedJob();
	}

	public List<InstallJob> getMatchingJobs(InstallJob job) {
		// Looked up once by the offering id; later calls return the cached list whatever job is
		// passed, and the result is null when the id has no entry.
		if (m_matchingJobs == null) {
			m_matchingJobs = (List) m_installCtxt.getAvailableOfferingJobs()
					.get(job.getOfferingOrFix().getIdentity().getId());
		}
		return m_matchingJobs;
	}

	/**
	 * The version strings of the matching jobs, in the order of the jobs; built once and cached
	 * like the jobs.
	 */
	public List<String> getMatchingJobsVersions(InstallJob job) {
		// When no jobs match, an empty list is built and cached.
		if (versions == null) {
			versions = new ArrayList<String>();
			List<InstallJob> jobs = getMatchingJobs(job);
			if (jobs != null) {
				for (InstallJob matchingJob : jobs) {
					versions.add(matchingJob.getOfferingOrFix().getVersion().toString());
				}
			}
		}
		return versions;
	}

	public InstallJob getSelectedJob() {
		return m_selectedJob;
	}

	public void selectJob(InstallJob job) {
		m_selectedJob = job;
	}

	/**
	 * Selects the matching job whose version string is the given one; an unknown version leaves
	 * the selection as it is.
	 */
	public void selectJob(String version) {
		// Version strings are compared exactly, and the first match wins.
		for (InstallJob job : getMatchingJobs(m_selectedJob)) {
			if (job.getOfferingOrFix().getVersion().toString().equals(version)) {
				m_selectedJob = job;
				return;
			}
		}
	}

	public boolean selectionChangedOrMade() {
		// Compares references: true when a different job object was chosen, or when the processed
		// job is not yet in the context's selection.
		return m_selectedJob != m_installCtxt.getProcessedJob() || !m_installCtxt.isProcessedJobSelected();
	}

	public void save() {
		if (selectionChangedOrMade()) {
			m_installCtxt.removeSelectedJob(m_installCtxt.getProcessedJob());
			m_installCtxt.setProcessedJob(m_selectedJob);
			m_installCtxt.addSelectedJob(m_installCtxt.getProcessedJob());
		}
		// Runs whether or not anything changed, so the context drops its reference to this
		// selector on every save.
		m_installCtxt.m_packageVersionSelector = null;
	}

	public void cancel() {
		m_installCtxt.m_packageVersionSelector = null;
	}

	public IStatus getJobStatus() {
		return m_installCtxt.getJobStatus(m_selectedJob);
	}

	public void showAllVersions() {
		m_installCtxt.searchOtherVersions();
	}

}
